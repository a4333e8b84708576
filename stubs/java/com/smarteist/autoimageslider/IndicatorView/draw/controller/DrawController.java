/*
 * Stand-in for the image-slider library (com.smarteist:autoimageslider), which no registry here serves: holds the
 * listener a SliderView calls when a dot of its page indicator is tapped.
 */
package com.smarteist.autoimageslider.IndicatorView.draw.controller;

public class DrawController {

    public interface ClickListener {
        void onIndicatorClicked(int position);
    }
}
