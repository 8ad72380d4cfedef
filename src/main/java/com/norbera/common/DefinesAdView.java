package com.norbera.common;

/**
 * Ad banner view type (the working ad cell is NorbeRaViewFactory.CreateAdCell).
 */
public class DefinesAdView extends DefinesView {
}
