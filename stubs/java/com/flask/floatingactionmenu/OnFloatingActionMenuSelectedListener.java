// Stands in for the floating action menu library's selection listener.
package com.flask.floatingactionmenu;

public interface OnFloatingActionMenuSelectedListener {
    void onFloatingActionMenuSelected(FloatingActionButton fab);
}
