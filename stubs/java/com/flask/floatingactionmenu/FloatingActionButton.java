// Stands in for the floating action menu library's button: an image button inside a FloatingActionMenu.
package com.flask.floatingactionmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
