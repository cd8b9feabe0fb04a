package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a paged screen, inside an ExSwipeRefreshLayout: RequestFragment reloads page 1 on a
 * pull and asks the next page of its Pagination when the list is scrolled to its end.
 */
public class RefreshListView extends ListView {
    public RefreshListView(Context context) {
        super(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
