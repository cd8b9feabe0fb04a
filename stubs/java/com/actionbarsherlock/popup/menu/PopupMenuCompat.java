// Stands in for ActionBarSherlock's PopupMenuCompat: the platform PopupMenu.
package com.actionbarsherlock.popup.menu;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

public class PopupMenuCompat extends PopupMenu {

    public interface OnMenuItemClickListener extends PopupMenu.OnMenuItemClickListener {
    }

    private PopupMenuCompat(Context context, View anchor) {
        super(context, anchor);
    }

    public static PopupMenuCompat newInstance(Context context, View anchor) {
        return new PopupMenuCompat(context, anchor);
    }
}
