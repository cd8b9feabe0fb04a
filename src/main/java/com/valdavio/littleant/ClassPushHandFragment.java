/*
 * Shows a single push-hand button inflated from the student module's layout and forwards its
 * clicks to clickPushHand, a hook that is empty here.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valdavio.littleant.base.BaseFragment;

public class ClassPushHandFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout pushHand;
    private boolean canPushHand;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // The layout and the id come from the student module's R class.
        View ll = inflater.inflate(com.valdavio.littleant.student.R.layout.push_hand_layout, container, false);
        pushHand = (LinearLayout) ll.findViewById(com.valdavio.littleant.student.R.id.pushHand);
        pushHand.setOnClickListener(this);
        return ll;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {

    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    public void isCanPushHand(boolean isCan) {
        canPushHand = isCan;
    }

    /**
     * Does nothing here; subclasses supply what a tap does.
     */
    protected void clickPushHand() {

    }

    @Override
    public void onClick(View view) {
        if (view == this.pushHand) {
            clickPushHand();
        }
    }
}
