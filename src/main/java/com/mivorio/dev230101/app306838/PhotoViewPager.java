/*
 * A ViewPager with both standard constructors, so it can be built in code or inflated from XML by
 * class name.
 */
package com.mivorio.dev230101.app306838;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The viewer's pager.
 */
public class PhotoViewPager extends ViewPager {

    /**
     * Cleared by the viewer whenever a page is selected.
     */
    Object d;

    public PhotoViewPager(Context context) {
        super(context);
    }

    /**
     * The constructor layout inflation uses; it passes the XML attributes.
     */
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
