// Stands in for the floating action menu library's toggle: opens and closes its FloatingActionMenu.
package com.flask.floatingactionmenu;

import android.content.Context;
import android.util.AttributeSet;

public class FloatingActionToggleButton extends FloatingActionButton {
    private boolean on;

    public FloatingActionToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isToggleOn() {
        return on;
    }

    public void toggleOn() {
        setToggle(true);
    }

    public void toggleOff() {
        setToggle(false);
    }

    void setToggle(boolean on) {
        this.on = on;
        setSelected(on);
        if (getParent() instanceof FloatingActionMenu) ((FloatingActionMenu) getParent()).showItems(on);
    }
}
