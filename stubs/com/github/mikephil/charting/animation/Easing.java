package com.github.mikephil.charting.animation;

/**
 * Replacement for MPAndroidChart (see README), which no registry here serves: the easing of an
 * animation.
 */
public enum Easing {
    EaseInOutQuad
}
