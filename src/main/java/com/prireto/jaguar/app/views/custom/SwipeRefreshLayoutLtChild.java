package com.prireto.jaguar.app.views.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull to refresh over a scrolling child that need not be its direct child: the refresh starts
 * only when that child is scrolled to its top.
 */
public class SwipeRefreshLayoutLtChild extends SwipeRefreshLayout {

    private View childScrollView;

    public SwipeRefreshLayoutLtChild(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildScrollView(View childScrollView) {
        this.childScrollView = childScrollView;
    }

    @Override
    public boolean canChildScrollUp() {
        return childScrollView != null ? childScrollView.canScrollVertically(-1) : super.canChildScrollUp();
    }
}
