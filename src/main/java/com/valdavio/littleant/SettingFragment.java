/*
 * Runs the settings screen. onCreateContentView binds each settings row to one onClick, which
 * picks an action by comparing view identity. onActivityPrepared fills in the user's name,
 * version, avatar and a reset row that depends on user type, and onResume re-reads the note color
 * and text size each time the screen returns. Changing the avatar runs through the photo picker,
 * onActivityResult, and updateAvatar's upload and server update. It then writes the new avatar to
 * local storage, the in-memory user and the view, and broadcasts it over MsgConnection. Switching
 * user stops the message connection and MsgService before the account change and the return to
 * login.
 */
package com.valdavio.littleant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.context.service.MsgService;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.FontScaleUtils;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.PaintColorUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.utils.Updater;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    private View wallet;
    private View findNew;
    private View changeUser;
    private View changePassword;
    private TextView userName;
    private TextView version;
    private View changeTextSize;
    private TextView sizeStyle;
    private CircleImageView avatarView;
    private View changeAvatar;
    private View noteColor;
    private TextView notePaint;
    private TextView resetPasswordText;
    private View resetUserPassword;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.setting_layout, container, false);
        wallet = rootView.findViewById(R.id.tab_wallet);
        findNew = rootView.findViewById(R.id.tab_find_new);
        changeUser = rootView.findViewById(R.id.tab_change_user);
        changePassword = rootView.findViewById(R.id.tab_change_password);
        changeTextSize = rootView.findViewById(R.id.tab_change_textsize);
        noteColor = rootView.findViewById(R.id.tab_change_noteColor);
        notePaint = (TextView) rootView.findViewById(R.id.noteColor);
        userName = (TextView) rootView.findViewById(R.id.user_name);
        version = (TextView) rootView.findViewById(R.id.version);
        sizeStyle = (TextView) rootView.findViewById(R.id.sizeStyle);
        changeAvatar = rootView.findViewById(R.id.tab_change_avatar);
        avatarView = (CircleImageView) rootView.findViewById(R.id.avatar);
        resetUserPassword = rootView.findViewById(R.id.tab_reset_password);
        resetPasswordText = (TextView) rootView.findViewById(R.id.reset_password_text);

        resetUserPassword.setOnClickListener(this);
        findNew.setOnClickListener(this);
        changeUser.setOnClickListener(this);
        changePassword.setOnClickListener(this);
        changeAvatar.setOnClickListener(this);
        changeTextSize.setOnClickListener(this);
        noteColor.setOnClickListener(this);
        wallet.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These are re-read on every resume, so changes made on SettingTextSizeFragment or in the
        // color dialog show when the user comes back.
        notePaint.setBackgroundColor(PaintColorUtils.getInstance(getActivity()).getNoteColor());
        sizeStyle.setText(FontScaleUtils.getInstance(getActivity()).getSizeStyle());
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The logged-in user and its type must be non-null here, because equals is called on the
        // type string.
        Users loginUser = App.getInstance(getActivity()).getLoginUsers();
        // Only the TEAC and EADM types see the reset row, each with its own label. Every other
        // type has the row hidden.
        if (loginUser.getColUtype().equals("TEAC")) {
            resetUserPassword.setVisibility(View.VISIBLE);
            resetPasswordText.setText("帮学生找回密码");
        } else if (loginUser.getColUtype().equals("EADM")) {
            resetUserPassword.setVisibility(View.VISIBLE);
            resetPasswordText.setText("帮本校用户找回密码");
        } else {
            resetUserPassword.setVisibility(View.GONE);
        }
        userName.setText(loginUser.getName());
        version.setText(getVersion());
        App.getInstance(getActivity()).getBitmapUtils().display(avatarView, loginUser.getAvatar());
    }

    /**
     * Returns versionName from the PackageManager. If the lookup throws for any reason, it returns
     * the preset "v1.0" instead.
     */
    public String getVersion() {
        String version = "v1.0";
        try {
            PackageManager manager = getActivity().getPackageManager();
            // A flags value of 0 asks for the basic package info only, which is enough to read
            // versionName.
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName;

        } catch (Exception e) {

        }
        return version;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "设置";
    }

    @Override
    public void onClick(View v) {
        if (v == findNew) {
            // The listener shows loading at start and dismisses it on the result. It shows a toast
            // only when no update exists; when an update is found, this listener does nothing
            // more.
            Updater.checkForUpdate(getActivity(), 2, new Updater.UpdaterListner() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onResult(boolean has) {
                    dismissLoading();
                    if (!has) {
                        ToastUtils.getInstance(getActivity()).show("已经是最新版本");
                    }
                }
            });
        } else if (v == changeUser) {
            // 切换用户默认退出当前账号
            MsgConnection.getInstance(getActivity()).disconnect();

            Intent it = new Intent(getActivity(), MsgService.class);
            getActivity().stopService(it);

            App.getInstance(getActivity()).changeUsers();
            // The current activity is finished first, and getActivity() is still used afterwards
            // in this same call to start LoginActivity.
            finishActivity();
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        } else if (v == changePassword) {
            // The same screens LittleAntActivity opens for a too simple password.
            startFragment("TEAC".equals(App.getInstance(getActivity()).getLoginUsers().getColUtype())
                    ? new TeacherChangePassWordFragment() : new StudentChangePasswordFragment(false, ""));
        } else if (v == changeAvatar) {
            Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
            // key_max 1 limits the picker to one photo, which is why onActivityResult reads only
            // the first entry.
            intent.putExtra("key_max", 1);
            startActivityForResult(intent, 0);
        } else if (v == changeTextSize) {
            startFragment(new SettingTextSizeFragment());
        } else if (v == noteColor) {
            // The dialog opens at the stored note color and shows an alpha slider, so the color
            // picked can include transparency. The listener both updates the swatch and saves the
            // color.
            final ColorPickerDialog mDialog = new ColorPickerDialog(getActivity(), PaintColorUtils.getInstance(getActivity()).getNoteColor());
            mDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                @Override
                public void onColorChanged(int color) {
                    notePaint.setBackgroundColor(color);
                    PaintColorUtils.getInstance(getActivity()).setNoteColor(color);
                }
            });
            mDialog.setAlphaSliderVisible(true);
            mDialog.show();

        } else if (v == wallet) {
            // The URL is PHONE_SERVICE_ROOT plus a fixed path plus the logged-in user's uid. The
            // wallet opens in NoActionWebViewFragment, while the reset row below uses
            // WebViewFragment.
            startFragment(new NoActionWebViewFragment(App.PHONE_SERVICE_ROOT + "/user/getUserWallet/" + App.getInstance(
                    getActivity()).getLoginUsers().getColUid()));
        } else if (v == resetUserPassword) {
            startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/user/resetPassword/" + App.getInstance(getActivity())
                    .getLoginUsers().getColUid()));
        }
    }

    @Override
    protected boolean hasCreateNotes() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and requestCode is not checked. Any OK result must carry a
        // "photos" extra with at least one PhotoModel, whose original path becomes the new avatar
        // source.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<PhotoModel> list = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
            PhotoModel photoModel = list.get(0);
            updateAvatar(photoModel.getOriginalPath());
        }
    }

    /**
     * Runs in two steps: it uploads the image scaled by parseBitmap with bounds 200 and 200, then
     * hands the upload's response string to upadteAvatar as the new avatar. The loading dialog
     * opens at upload start and closes on either failure, or when the second request answers. If
     * the result is false, the dialog closes without a toast. An exception before send is printed
     * and reported with a failure toast.
     */
    private void updateAvatar(String avatar) {
        final RequestParams params = new RequestParams();
        try {
            Bitmap bitmap = ImageUtils.parseBitmap(avatar, 200, 200);
            InputStream in = ImageUtils.bitmap2InputStream(bitmap);
            // The stream's available() count is sent as the part length, under the form field
            // "file".
            params.addBodyParameter("file", in, in.available(), "123.jpg");
            HttpUtils http = new HttpUtils();
            // The request is sent asynchronously, and the callbacks below run when it starts,
            // fails or succeeds.
            http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException erro, String smg) {
                    dismissLoadingDialog();
                    ToastUtils.getInstance(getActivity()).show("头像修改失败!");
                }

                @Override
                public void onStart() {
                    showLoadingDialog();
                }

                @Override
                public void onSuccess(final ResponseInfo<String> res) {
                    // res.result, the upload's response string, is passed along with the app's
                    // ident and is later stored as the avatar.
                    WebService.getInsance(getActivity()).upadteAvatar(
                            new ObjectRequest<Boolean, QXResponse<Boolean>>() {

                                @Override
                                public void onRequestStart() {
                                }

                                @Override
                                public void onResponse(QXResponse<Boolean> response) {
                                    dismissLoadingDialog();
                                    // On true, the same string goes to the stored user record, the
                                    // in-memory login user, the avatar view and the broadcast, in
                                    // that order.
                                    if (response.getResult()) {
                                        ToastUtils.getInstance(getActivity()).show("头像修改成功!");
                                        BusinessService.getInstance(getActivity()).updateUserAvatar(
                                                App.getInstance(getActivity()).getLoginUsers().getColUid(), res.result);
                                        App.getInstance(getActivity()).getLoginUsers().setAvatar(res.result);
                                        App.getInstance(getActivity()).getBitmapUtils().display(avatarView, res.result);
                                        broadcastOtherUsersAvatarChanged(res.result);
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    dismissLoadingDialog();
                                    ToastUtils.getInstance(getActivity()).show("头像修改失败!");
                                }
                            }, App.getInstance(getActivity()).getIdent(), res.result);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.getInstance(getActivity()).show("头像修改失败!");
        }

    }

    /**
     * Builds a Message with the userChangeAvatar command, the new avatar as its content, the
     * current time, the logged-in user as sender, state 0, a random UUID and target id and type 1.
     * It wraps the Message in a MessageProtocol under the key "message" and sends it through
     * MsgConnection.
     */
    private void broadcastOtherUsersAvatarChanged(String newAvatar) {
        Message message = new Message();
        message.setCommand("userChangeAvatar");
        message.setContent(newAvatar);
        message.setCreateTime(new Date(System.currentTimeMillis()));
        message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
        message.setState(0);
        message.setUuid(UUID.randomUUID().toString());
        message.setToId(1L);
        message.setToType(1);
        MessageProtocol protocol = new MessageProtocol(message.getCommand());
        protocol.put("message", message);
        MsgConnection.getInstance(getActivity()).send(protocol);
    }
}
