/*
 * Changes a student's password, or resets it when isFoundPassword is set and an account is
 * supplied, and it needs a verification photo first. Tapping either photo area starts the camera,
 * which writes to a time-named file under DCIM/Camera. onActivityResult decodes that file, rotates
 * it on phones in one screen state, compresses it on a background task and uploads it. The
 * server's reply string is kept in path and shown in select_image. Submit checks the photo, the
 * account or old password and the new-password rules in a fixed order, then sends the account, new
 * password, path and device UUID. On success it drops the message connection, stops MsgService,
 * closes the activity and opens LoginActivity.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.context.service.MsgService;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.NotificationUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

public class StudentChangePasswordFragment extends BaseFragment implements
		View.OnClickListener {
	private EditText oldPassword;
	private EditText newPassword;
	private EditText repeatPassword;
	private TextView submit;
	private ImageView image_old_password;
	private LinearLayout add_fengmian_layout;
	private LinearLayout camera_layout;
	private ImageView select_image;
	private RelativeLayout select_layout;
	/**
	 * Absolute path the camera is told to write to; it is set before the camera launches and read
	 * again in onActivityResult.
	 */
	private String pathFile;
	private static final int REQUEST_CAMERA = 1;

	/**
	 * Reply string from a successful upload; it stays null until the first upload succeeds.
	 */
	private String path;
	private boolean isFoundPassword;
	private String account;

	public StudentChangePasswordFragment(boolean isFoundPassword, String account) {
		this.isFoundPassword = isFoundPassword;
		this.account = account;
	}

	@TargetApi(3)
	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container) {

		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.student_change_password_layout, container, false);
		oldPassword = (EditText) root.findViewById(R.id.old_password);
		newPassword = (EditText) root.findViewById(R.id.new_password);
		image_old_password = (ImageView) root
				.findViewById(R.id.image_old_password);
		add_fengmian_layout = (LinearLayout) root
				.findViewById(R.id.add_fengmian_layout);
		camera_layout = (LinearLayout) root.findViewById(R.id.camera_layout);
		select_image = (ImageView) root.findViewById(R.id.select_image);
		repeatPassword = (EditText) root.findViewById(R.id.repeat_password);
		submit = (TextView) root.findViewById(R.id.submit);
		select_layout = (RelativeLayout) root.findViewById(R.id.select_layout);
		submit.setOnClickListener(this);
		add_fengmian_layout.setOnClickListener(this);
		camera_layout.setOnClickListener(this);
		// In found-password mode the first field holds the account as plain text instead of the
		// old password.
		if (isFoundPassword) {
			oldPassword.setHint(ResUtils.getString(R.string.enter_account));
			image_old_password
					.setImageResource(R.drawable.icon_accent_change_password);
			oldPassword.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			oldPassword.setHint(ResUtils
					.getString(R.string.Please_enter_the_original_password));
			image_old_password
					.setImageResource(R.drawable.icon_lock_old_password);
		}
		return root;
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		refreshLayoutParams();
		// The account is prefilled and made non-focusable, so the account sent is the one given to
		// the constructor.
		if (isFoundPassword) {
			oldPassword.setText(account);
			oldPassword.setFocusable(false);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshLayoutParams();
	}

	/**
	 * Only tablets get new top margins, and isScreenChange chooses the smaller pair (dp_20/dp_10)
	 * or the larger one (dp_50/dp_35_40). The casts need both views to sit inside LinearLayouts.
	 */
	public void refreshLayoutParams() {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) select_layout
				.getLayoutParams();
		LinearLayout.LayoutParams submitLayoutParams = (LinearLayout.LayoutParams) submit
				.getLayoutParams();
		if (App.isTablet(getActivity())) {
			if (isScreenChange()) {
				layoutParams.topMargin = getResources().getDimensionPixelSize(
						R.dimen.dp_20);
				submitLayoutParams.topMargin = getResources()
						.getDimensionPixelSize(R.dimen.dp_10);
				select_layout.setLayoutParams(layoutParams);
				submit.setLayoutParams(submitLayoutParams);
			} else {
				layoutParams.topMargin = getResources().getDimensionPixelSize(
						R.dimen.dp_50);
				submitLayoutParams.topMargin = getResources()
						.getDimensionPixelSize(R.dimen.dp_35_40);
				select_layout.setLayoutParams(layoutParams);
				submit.setLayoutParams(submitLayoutParams);
			}
		}
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected boolean hasBackLogo() {
		return false;
	}

	@Override
	protected boolean hasCreateNotes() {
		return false;
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.change_password);
	}

	@SuppressLint("WrongConstant")
	@Override
	public void onClick(View v) {
		if (v == submit) {
			// add_fengmian_layout is hidden only in the upload's onSuccess, so while it is visible
			// no photo has been accepted.
			if (add_fengmian_layout.getVisibility() == View.VISIBLE) {
				ToastUtils.getInstance(getActivity()).show(
						ResUtils.getString(R.string.Please_take_photos_for_verification));
			} else {
				if ("".equals(path)) {
					ToastUtils.getInstance(getActivity()).show(
							ResUtils.getString(R.string.Please_take_photos_for_verification));
				} else {
					if (isFoundPassword) {
						String zhanghaoText = oldPassword.getText().toString()
								.trim();

						// Student accounts must contain "st" in any letter case
						if ("".equals(zhanghaoText)
								|| (!zhanghaoText.contains("st")
										&& !zhanghaoText.contains("ST")
										&& !zhanghaoText.contains("St") && !zhanghaoText
										.contains("sT"))) {
							ToastUtils
									.getInstance(getActivity())
									.show(getString(R.string.Please_enter_account));
							return;
						}
					} else {
						// The entered old password is compared with the password stored on the
						// cached login user, and a mismatch stops before any request.
						String oldPasswordText = oldPassword.getText()
								.toString().trim();
						if ("".equals(oldPasswordText)) {
							ToastUtils
									.getInstance(getActivity())
									.show(getString(R.string.password_can_be_empty));
							return;
						}
						if (!oldPasswordText.equals(App.getInstance(
								getActivity()).getLoginUsers().getColPasswd())) {
							ToastUtils
									.getInstance(getActivity())
									.show(getString(R.string.the_original_password_is_incorrect));
							return;
						}
					}
					// Checks run in this order and only the first failure is shown. For example,
					// "abc1234" fails the length check (7 characters after trimming) and
					// "abcdefgh" fails the letters-and-numbers check. The repeat comparison is
					// made before trimming, so "abc12345 " against "abc12345" is reported as
					// inconsistent.
					if (newPassword.getText().toString().equals("")) {
						ToastUtils.getInstance(getActivity()).show(
								getString(R.string.password_can_be_empty));
					} else if (repeatPassword.getText().toString().equals("")) {

						ToastUtils.getInstance(getActivity()).show(
								getString(R.string.password_can_be_empty));

					} else if (!repeatPassword
							.getText()
							.toString()
							.equals(newPassword.getText().toString().toString())) {
						ToastUtils
								.getInstance(getActivity())
								.show(getString(R.string.two_passwords_are_inconsistent));

					} else if (newPassword.getText().toString().trim()
							.length() < 8) {
						ToastUtils
								.getInstance(getActivity())
								.show(getString(R.string.password_is_too_short));
					} else if (!hasNumberAndCharacter(newPassword.getText()
							.toString().trim())) {
						ToastUtils
								.getInstance(getActivity())
								.show(getString(R.string.passwords_should_have_both_letters_and_numbers));
					} else if (newPassword.getText().toString().trim()
							.equals(oldPassword.getText().toString().trim())) {
						ToastUtils
								.getInstance(getActivity())
								.show(ResUtils
										.getString(R.string.The_new_password_and_the_original_password));
					} else {
						// In found-password mode the account comes from the first field, otherwise
						// from the logged-in user; path is the uploaded photo's reply string.
						WebService.getInsance(getActivity())
								.requestChangePassword(
										new ObjectRequest<Boolean, QXResponse<Boolean>>() {

											@Override
											public void onRequestStart() {
												super.onRequestStart();
												showLoadingDialog();
											}

											@Override
											public void onErrorResponse(
													VolleyError error) {
												super.onErrorResponse(error);
												dismissLoadingDialog();
												ToastUtils.getInstance(
														getActivity()).show(
														error.getMessage());

											}

											@Override
											public void onResponse(
													QXResponse<Boolean> response) {
												super.onResponse(response);
												dismissLoadingDialog();

												if (response.getResult()) {
													ToastUtils
															.getInstance(
																	getActivity())
															.show(ResUtils
																	.getString(R.string.Reset_success));
															// On success the message connection and MsgService
															// are stopped, and the current login user is saved
															// again before the activity closes.
															MsgConnection.getInstance(getActivity()).disconnect();
															Intent it = new Intent(
															getActivity(),
															MsgService.class);
													getActivity()
															.stopService(it);
													App.getInstance(getActivity())
															.saveLoginUsers(
																	App.getInstance(
																			getActivity())
																			.getLoginUsers());
													finishActivity();

													Intent intent = null;
													// LoginActivity is loaded by name, so the intent
													// stays null if that class cannot be found.
													try {
														intent = new Intent(
																getActivity(),
																Class
																		.forName("com.valdavio.littleant.LoginActivity"));
													} catch (ClassNotFoundException e) {
														e.printStackTrace();
													}
													NotificationUtils
															.clearAllNotifications(getActivity());
													startActivity(intent);
												}
											}
										},
										(isFoundPassword ? oldPassword.getText()
												.toString().trim() : App
												.getInstance(getActivity())
												.getLoginUsers().getColAccount()),
										newPassword.getText().toString().trim(),
										path, App.getInstance().getDeviceUUID(getActivity()));
					}
				}
			}
		} else if (v == add_fengmian_layout) {
			catchPicture();
		} else if (v == camera_layout) {
			catchPicture();
		}
	}

	/**
	 * Creates DCIM/Camera on external storage when it is missing; the result of mkdirs is not
	 * checked.
	 */
	private File getCameraFilder() {
		File folder = (new File(new File(
				Environment.getExternalStorageDirectory(), "DCIM"), "Camera"));
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}

	private void catchPicture() {
		App.getInstance(getActivity()).finishApplication();
		// The file name is the current time, formatted to the second with the China locale, plus
		// ".jpg".
		String name = DateFormat.format("yyyyMMddhhmmss", Calendar
				.getInstance(Locale.CHINA))
				+ ".jpg";
		pathFile = new File(getCameraFilder(), name).getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				pathFile)));
		intent.putExtra("camerasensortype", 2);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture, another request code or a missing pathFile leaves path and the
		// layouts unchanged.
		if (requestCode != REQUEST_CAMERA || resultCode != Activity.RESULT_OK
				|| pathFile == null) {
			return;
		}

		Bitmap bmp = BitmapFactory.decodeFile(new File(pathFile)
				.getAbsolutePath());
		Matrix matrix = new Matrix();
		// The -90 rotation is used only on phones; tablets upload the bitmap as it was decoded,
		// and savePictureToHandout ignores a null bitmap.
		if (!isScreenChange()) {
			matrix.setRotate(-90);
		}
		if (App.isTablet(getActivity())) {
			savePictureToHandout(bmp);
		} else {
			if (bmp != null) {
				Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), matrix, true);
				savePictureToHandout(bitmap);
			}
		}
	}

	private void savePictureToHandout(final Bitmap bitmap) {
		if (bitmap != null) {
			ExAsyncTask<RequestParams> exAsyncTask = new ExAsyncTask<RequestParams>() {

				@Override
				public void onPreExecute() {
					showLoading();
				}

				@Override
				public RequestParams doInBackground() {
					RequestParams params = new RequestParams();
					try {
						// From API 14 the image is compressed to WEBP at quality 10, otherwise
						// through the two-argument ImageUtils overload at quality 50. It goes into
						// the "file" part with a fixed file name. Any exception is printed, and
						// the params are returned anyway, possibly without a file.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							InputStream in = ImageUtils.bitmap2InputStream(
									bitmap, Bitmap.CompressFormat.WEBP, 10);
							params.addBodyParameter("file", in, in
									.available(), "123.webp");
							params.addBodyParameter("fileFileName", "123.webp");
						} else {
							InputStream in = ImageUtils.bitmap2InputStream(
									bitmap, 50);
							params.addBodyParameter("file", in, in
									.available(), "123.jpg");
							params.addBodyParameter("fileFileName", "123.jpg");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return params;
				}

				@Override
				public void onPostExecute(RequestParams params) {
					HttpUtils http = new HttpUtils();
					// The upload runs through xUtils' HttpUtils as a POST to App.UPLOAD_URL_NEW; a
					// failure only hides the loading view and shows the message.
					http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW,
							params, new RequestCallBack<String>() {
								@Override
								public void onFailure(HttpException erro,
										String message) {
									dismissLoading();
									ToastUtils.getInstance(getActivity()).show(
											message);
								}

								@SuppressLint("WrongConstant")
								@Override
								public void onSuccess(ResponseInfo<String> res) {
									// The response body becomes path and is shown through
									// BitmapUtils. The capture prompt is hidden and the camera
									// area shown, which lets submit go past the photo check.
									path = res.result;
									dismissLoading();
									App.getInstance(getActivity())
											.getBitmapUtils().display(
													select_image, res.result);
									add_fengmian_layout.setVisibility(View.GONE);
									camera_layout.setVisibility(View.VISIBLE);

								}
							});
				}
			};
			exAsyncTask.execute();
		}
	}

	/**
	 * Returns true only when the string has at least one digit and at least one letter.
	 * Character.isLetter also counts non-Latin letters, so "abc12345" passes and "12345678" fails.
	 */
	private boolean hasNumberAndCharacter(String str) {
		boolean hasNumber = false;
		boolean hasCharacter = false;
		for (int i = 0; i < str.length(); i++) {
			if (Character.isDigit(str.charAt(i))) {
				hasNumber = true;
			}
			if (Character.isLetter(str.charAt(i))) {
				hasCharacter = true;
			}
		}
		if (!hasNumber || !hasCharacter) {
			return false;
		} else {
			return true;
		}
	}

	public void onBackPressed() {

	}
}
