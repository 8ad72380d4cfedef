package com.norbera.common;

/**
 * Media cell view type (the working media cell is NorbeRaViewFactory.CreateMediaCell).
 */
public class DefinesStandardMediaView extends DefinesView {
}
