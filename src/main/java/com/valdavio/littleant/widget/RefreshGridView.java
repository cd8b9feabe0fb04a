package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of a paged screen, inside an ExSwipeRefreshLayout: RequestFragment reloads page 1 on a
 * pull and asks the next page of its Pagination when the grid is scrolled to its end.
 */
public class RefreshGridView extends GridView {
    public RefreshGridView(Context context) {
        super(context);
    }

    public RefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
