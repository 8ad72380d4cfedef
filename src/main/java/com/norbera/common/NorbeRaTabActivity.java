package com.norbera.common;

/**
 * Host of a layout item that has no activity and several sub-layouts (NorbeRaActivity.CreateSegmentIntent,
 * extra "layoutIndex"): the same segmented screen as NorbeRaSegmentActivity, which it is under another name.
 */
public class NorbeRaTabActivity extends NorbeRaSegmentActivity
{
}
