/*
 * Web page shown after homework is submitted, which turns Back into a check for recommended extra
 * exercises. With no subject ids, Back just closes the screen. Otherwise it asks the server how
 * many exercises to recommend for those ids, and a positive count opens a bottom popup. Confirming
 * opens an exercise screen that closes this one when it is destroyed, and cancelling closes this
 * one directly. A configuration change dismisses any open popup.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;

public class HomeworkCommitWebViewFragment extends WebViewFragment implements OnClickListener {
    private PopupWindow window;
    /**
     * Null or empty means there is nothing to check, and Back closes the screen without a request.
     */
    private String sids;

    public HomeworkCommitWebViewFragment(String url) {
        super(url);
    }

    public HomeworkCommitWebViewFragment(byte[] data) {
        super(data);
    }

    public HomeworkCommitWebViewFragment(byte[] data, String sids) {
        super(data);
        this.sids = sids;
    }

    @Override
    public boolean back() {
        String ident = App.getInstance(getActivity()).getIdent();
        if (sids == null || sids.equals("")) {
            finish();
        } else {
            // The request sends the user's ident together with the submitted subject ids, and a
            // loading indicator covers the call. On a network error only the indicator is
            // dismissed and the screen stays open.
            WebService.getInsance(getActivity()).recommendSubjects(new ObjectRequest<Integer, QXResponse<Integer>>() {

                @Override
                public void onRequestStart() {
                    super.onRequestStart();
                    showLoading();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    dismissLoading();
                }

                @Override
                public void onResponse(QXResponse<Integer> response) {
                    super.onResponse(response);
                    dismissLoading();
                    // A count of 0 or less closes the screen, and any positive count shows the
                    // offer.
                    if (response.getResult() > 0) {
                        showPopupWindow(response.getResult());
                    } else {
                        finish();
                    }
                }
            }, ident, sids);
        }
        // Back is reported as handled in every path, so the screen only closes through the finish
        // calls above.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup's height comes from the view height at show time, so it is dismissed rather
        // than kept at a stale size.
        dismissPopwindow();
    }

    public void showPopupWindow(int num) {
        View popupView = LayoutInflater.from(getActivity()).inflate(com.valdavio.littleant.student.R.layout.popup_homework, null);
        TextView num_text = (TextView) popupView.findViewById(com.valdavio.littleant.student.R.id.num_text);
        TextView ensure = (TextView) popupView.findViewById(com.valdavio.littleant.student.R.id.ensure);
        num_text.setText("系统推荐" + num + "道习题，完成的话赚取积分，放弃没有积分，也不扣除积分!");
        TextView cancel = (TextView) popupView.findViewById(com.valdavio.littleant.student.R.id.cancel);
        cancel.setOnClickListener(this);
        ensure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopwindow();
                // The exercise screen finishes this fragment when it is destroyed, so leaving it
                // does not come back to the submission page.
                DoSubjectFragment duelsFragment = new DoSubjectFragment() {
                    @Override
                    protected boolean hasActionBar() {
                        return true;
                    }

                    @Override
                    public String getTitle(Context context) {
                        return "自主做题";
                    }

                    @Override
                    public void onDestroy() {
                        super.onDestroy();
                        HomeworkCommitWebViewFragment.this.finish();
                    }
                };
                duelsFragment.setFirstBiaoshi(true);
                startFragment(duelsFragment);
            }
        });
        // The height is a share of the fragment view's height: 10/35 on a portrait phone, 10/16 on
        // a landscape phone, 10/30 on a tablet. With a view 1400 px high that gives 400, 875 and
        // 466 px, since multiplying first keeps the integer division exact to the pixel.
        if (!App.isTablet(getActivity())) {
            if (!isScreenChange()) {
                window = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, getView().getHeight() * 10 / 35);
            } else {
                window = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, getView().getHeight() * 10 / 16);
            }
        } else {
            window = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, getView().getHeight() * 10 / 30);
        }
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(com.valdavio.littleant.student.R.style.pop_anim_style);

        window.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        // Dims the activity to half opacity while the popup shows, and the dismiss listener
        // restores full opacity.
        setWindowAlpha(0.5f);
        window.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

    }

    private void dismissPopwindow() {
        // The window only exists once showPopupWindow has run, so this is a no-op before that or
        // when the popup is already closed.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    @Override
    public boolean isScreenChange() {
        Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
        int ori = mConfiguration.orientation; // 获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is wired to this listener, and it closes both the popup and the
        // screen.
        if (v.getId() == com.valdavio.littleant.student.R.id.cancel) {
            dismissPopwindow();
            finish();
        }
    }
}
