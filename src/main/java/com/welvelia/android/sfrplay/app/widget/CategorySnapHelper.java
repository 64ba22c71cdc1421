package com.welvelia.android.sfrplay.app.widget;

import android.support.v7.widget.LinearSnapHelper;

/**
 * Snaps a category row so that a fling ends on a whole item.
 */
public class CategorySnapHelper extends LinearSnapHelper {
}
