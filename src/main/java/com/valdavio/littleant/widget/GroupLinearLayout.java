package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One class group: its name and a "更改组名" link on top, its members in a grid, and a dividing
 * line below that can be hidden.
 */
public class GroupLinearLayout extends LinearLayout {
    private final TextView groupName, changeName;
    private final WrapContentGridView gridView;
    private final View line;

    public GroupLinearLayout(Context context) {
        this(context, null);
    }

    public GroupLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float d = getResources().getDisplayMetrics().density;
        int pad = (int) (10 * d);
        LinearLayout head = new LinearLayout(context);
        head.setPadding(pad, pad, pad, 0);
        groupName = new TextView(context);
        groupName.setTextColor(0xff333333);
        head.addView(groupName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        changeName = new TextView(context);
        changeName.setText("更改组名");
        changeName.setTextColor(0xff3a9bf0);
        changeName.setVisibility(GONE);
        head.addView(changeName);
        addView(head);
        gridView = new WrapContentGridView(context);
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setColumnWidth((int) (70 * d));
        gridView.setPadding(pad, pad, pad, pad);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        line = new View(context);
        line.setBackgroundColor(0xffdddddd);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) d)));
    }

    public WrapContentGridView getmGridView() {
        return gridView;
    }

    public TextView getGroupName() {
        return groupName;
    }

    public TextView getChangeName() {
        return changeName;
    }

    public void showLine() {
        line.setVisibility(VISIBLE);
    }

    public void hideLine() {
        line.setVisibility(GONE);
    }
}
