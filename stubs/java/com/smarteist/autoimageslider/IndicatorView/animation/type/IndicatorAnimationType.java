/*
 * Stand-in for the image-slider library (com.smarteist:autoimageslider), which no registry here serves: the
 * animation of the page indicator. The stand-in's indicator recolours its dots without animating.
 */
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    WORM
}
