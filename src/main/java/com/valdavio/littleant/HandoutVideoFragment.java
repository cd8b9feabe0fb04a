/*
 * Shows a handout as a still image, lets the student send a short on-screen comment (danmu) over
 * ClazzConnection, and drives a touchvg drawing board on boardLink. While the comment dialog is
 * open, the send button and the tab widget (through a hideTabWidget broadcast) are hidden, and the
 * dialog's dismiss listener restores both. The board is rebuilt through helper with close,
 * createGraphView on boardLink and setLineColor with the class colour. setJsonContent then loads
 * GZIP-compressed drawing content into it.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.valdavio.littleant.utils.GZIP;
import com.valdavio.littleant.utils.PaintColorUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.lantavel.utils.Utils;

import rhcad.touchvg.IViewHelper;
import rhcad.touchvg.ViewFactory;

public class HandoutVideoFragment extends HandoutFragment implements
        View.OnClickListener {
    private AlertDialog dialog;
    private EditText dialog_edit;
    private IViewHelper helper = ViewFactory.createHelper();
    private Handler handler = new Handler();
    private boolean isCatch;

    /**
     * Clickability is the inverse of the flag, so true disables sending. Any open dialog is
     * dismissed, and its dismiss listener then shows the button again and broadcasts
     * showTabWidget.
     */
    public void setIsShowPublishButton(boolean isShowPublishButton) {
        sendDanMu.setClickable(isShowPublishButton ? false : true);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The board starts visible and the send button hidden; bringToFront keeps the button drawn
        // above the board once it is shown.
        boardLink.setVisibility(View.VISIBLE);
        sendDanMu.setVisibility(View.GONE);
        sendDanMu.setOnClickListener(this);
        sendDanMu.bringToFront();
        mImageView.setVisibility(View.VISIBLE);
        fragment_layout.setVisibility(View.GONE);
    }

    /**
     * Only path is used: it is loaded into mImageView, which is shown in place of fragment_layout.
     */
    @Override
    public void showHandsout(String path, long handoutId,
                             boolean isVideoClass) {
        App.getInstance(getActivity()).getBitmapUtils()
                .display(mImageView, path);
        android.util.Log.d("xgw2", "====" + path);
        mImageView.setVisibility(View.VISIBLE);
        fragment_layout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == sendDanMu) {
            sendDanMu.setVisibility(View.GONE);
            JsonProtocol protocol = new JsonProtocol("hideTabWidget");
            sendBroadcast(protocol);
            getActivity().overridePendingTransition(0, 0);
            showEditDialog();
        }
    }

    @Override
    public void showEditDialog() {
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        dialog = build.create();
        View dialogView = LayoutInflater.from(getActivity()).inflate(
                R.layout.edit_dialog_danmu_layout, null);
        dialog.setView(dialogView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        dialog_edit = (EditText) dialogView.findViewById(com.valdavio.littleant.student.R.id.edit_message);
        // The keyboard is opened from a 50 ms delayed post because dialog.show() runs only at the
        // end of this method, so the edit field is not on screen yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.openSoftKeyboard(dialog_edit);
            }
        }, 50);
        TextWatcher mTextWatcher = new TextWatcher() {
            private CharSequence temp;// 监听前的文本
            private int editStart;// 光标开始位置
            private int editEnd;// 光标结束位置

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = dialog_edit.getSelectionStart();
                editEnd = dialog_edit.getSelectionEnd();
                // 判断是否超出限制字数

                if (temp.length() > 20) {
                    ToastUtils.getInstance(getActivity()).show(
                            "您输入的超过了限制!!");
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    dialog_edit.setText(s);
                    dialog_edit.setSelection(tempSelection);
                }
            }
        };
        dialog_edit.addTextChangedListener(mTextWatcher);
        dialogView.findViewById(com.valdavio.littleant.student.R.id.edit_sure).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing first fires the dismiss listener, which restores the button
                        // and tab widget whether or not anything is sent. The text is trimmed, so
                        // whitespace-only input counts as empty and gets a toast instead of a
                        // simpleClassDanmu message.
                        dialog.dismiss();
                        String fenshu = dialog_edit.getText().toString().trim();
                        if (!fenshu.equals("")) {

                            JsonProtocol jsonProtocol = new JsonProtocol(
                                    "simpleClassDanmu");
                            jsonProtocol.put("content", fenshu);
                            ClazzConnection.getInstance(getActivity()).send(
                                    jsonProtocol);
                        } else {
                            ToastUtils.getInstance(getActivity()).show(
                                    "请输入您想说的话!");
                        }
                    }
                });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                sendDanMu.setVisibility(View.VISIBLE);
                JsonProtocol protocol = new JsonProtocol("showTabWidget");
                sendBroadcast(protocol);
            }
        });
        dialog.show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * When isShowNotes is true, the send button is unclickable while notes are being taken. View
     * changes are posted to handler, which is bound to the thread that created the fragment, while
     * the helper calls below run at once on the caller's thread.
     */
    public void eraseView(boolean isEraseView, final boolean isShowNotes) {

        //记录笔记，禁止发弹幕
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendDanMu.setClickable(isShowNotes ? false : true);
            }
        });


        // True shows the board and rebuilds it blank with the class colour; false erases the
        // drawing and hides the board.
        if (isEraseView) {
            //显示组件
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (boardLink != null) {
                        boardLink.setVisibility(View.VISIBLE);
                    }
                }
            });

            if (helper != null && boardLink != null) {
                helper.close();
                helper.createGraphView(getActivity(), boardLink, new Bundle());
                helper.setLineColor(PaintColorUtils.getInstance(getActivity())
                        .getClassColor());
            }
        } else {
            helper.eraseView();
            //隐藏组件
            boardLink.setVisibility(View.GONE);
        }
    }

    public void setJsonContent(String jsonContent, boolean isDraw) {
        // Without isDraw, the board is rebuilt only when the helper has lost its view, graph view
        // or context, so an existing drawing is kept. With isDraw, it is always rebuilt before
        // loading.
        if (!isDraw) {
            if (helper.getView() == null || helper.getGraphView() == null
                    || helper.getContext() == null) {
                if (helper != null && boardLink != null) {
                    helper.close();
                    helper.createGraphView(getActivity(), boardLink,
                            new Bundle());
                    helper.setLineColor(PaintColorUtils.getInstance(
                            getActivity()).getClassColor());
                }
            }
        } else {

            if (helper != null && boardLink != null) {
                helper.close();
                helper.createGraphView(getActivity(), boardLink, new Bundle());
                helper.setLineColor(PaintColorUtils.getInstance(getActivity())
                        .getClassColor());
            }

        }

        // Null content leaves the board as it is, and an empty string erases it. Anything else is
        // GZIP-decompressed and loaded; a decompression or load failure is printed and ignored.
        if (jsonContent != null) {
            try {
                if (!"".equals(jsonContent)) {
                    String GZIPcontent = GZIP.unCompress(jsonContent);
                    helper.setContent(GZIPcontent);
                } else {
                    helper.eraseView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Releases the board; eraseView with true, or setJsonContent with isDraw true, rebuilds it.
     */
    public void setClose() {
        helper.close();
    }


    /**
     * A flag held for callers; nothing in this class reads or sets it.
     */
    public boolean isCatch() {
        return isCatch;
    }

    public void setCatch(boolean aCatch) {
        isCatch = aCatch;
    }
}
