/*
 * A RecyclerView that lets go of its adapter each time it is detached from a window. The
 * constructors only pass their arguments to the framework constructors.
 */
package com.mivorio.dev230101.app306838;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(final Context context) {
        super(context);
    }

    public DetachingRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        // The framework detach runs first. Passing true to swapAdapter also removes and recycles
        // the current child views.
        super.onDetachedFromWindow();
        // drop the adapter once the view leaves the window
        swapAdapter(null, true);
    }

}
