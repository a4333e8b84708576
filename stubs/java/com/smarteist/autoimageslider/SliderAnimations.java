/*
 * Stand-in for the image-slider library (com.smarteist:autoimageslider), which no registry here serves: the page
 * transformation a SliderView is given. The stand-in's pager slides its pages plainly whatever is chosen.
 */
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
