// Stands in for the floating action menu library's backdrop: a dim layer shown while the menu is open.
package com.flask.floatingactionmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FadingBackgroundView extends View {
    public FadingBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x99000000);
        setVisibility(GONE);
    }
}
