/*
 * A pager page where a student answers one subject. It shows the subject in a web view and offers
 * a floating menu that adds answers to a grid. The answer kinds are handwriting over a snapshot of
 * the page, handwriting on a blank page, a voice recording, a picture, or opening
 * SubjectQuizedFragment. Each answer is an ItemData held by SelectDataAdapter. fileMap links
 * handwriting files to their rendered images, so tapping an image reopens its drawing. The adapter
 * exists only after onActivityPrepared. getPicAnswer and getAudioAnswer split its entries by
 * App.isImageType for the caller. Audio playback goes through the shared AudioPlayer, with a
 * per-item playing flag driving the animation.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.base.ExImageSlideActivity;
import com.valdavio.littleant.modle.PushSubject;
import com.valdavio.littleant.quiz.SubjectQuizedFragment;
import com.valdavio.littleant.student.R;
import com.valdavio.littleant.ui.adapter.EXBaseAdapter;
import com.valdavio.littleant.utils.AudioPlayer;
import com.valdavio.littleant.widget.WrapcontentWebView;
import com.flask.floatingactionmenu.FadingBackgroundView;
import com.flask.floatingactionmenu.FloatingActionButton;
import com.flask.floatingactionmenu.FloatingActionMenu;
import com.flask.floatingactionmenu.FloatingActionToggleButton;
import com.flask.floatingactionmenu.OnFloatingActionMenuSelectedListener;
import com.lantavel.widget.RecordButton;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressLint("ValidFragment")
public class SubjectDoingFragmentForAnswerType extends PagerItemFragment implements View.OnClickListener, RecordButton.OnFinishedRecordListener {
	private PushSubject mSubject;

	@ViewInject(R.id.selected_image_grid)
	private GridView mSelectedImagesGrid;

	@ViewInject(R.id.webview)
	private WrapcontentWebView mWebView;
	@ViewInject(R.id.swipetonext)
	private ImageView mSwipe;
	private SelectDataAdapter mAdapter;

	/**
	 * Filled from the "map" bundles returned by the handwriting fragments. populateImage matches
	 * an item's path against the values and passes the matching key to the change fragment as its
	 * SVG path. Insertion order is kept.
	 */
	private LinkedHashMap<File, File> fileMap = new LinkedHashMap<File, File>();

	@ViewInject(R.id.fab_toggle)
	private FloatingActionToggleButton toggleButton;
	@ViewInject(R.id.fading)
	private FadingBackgroundView fadingBackgroundView;
	@ViewInject(R.id.fam)
	private FloatingActionMenu floatingActionMenu;
	private ViewGroup rootView;
	@ViewInject(R.id.control_container)
	private View mControlContainer;
	/**
	 * Set from the constructor; when true, the animated swipe hint is hidden.
	 */
	private boolean toHide = false;

	public SubjectDoingFragmentForAnswerType(PushSubject subject, boolean isCurrentErrorSub) {
		mSubject = subject;
		toHide = isCurrentErrorSub;
	}

	@Override
	public void onResume() {
		super.onResume();
		mControlContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public String getTitle(Context context) {

		return mSubject.getTypeName();
	}

	public SubjectDoingFragmentForAnswerType(PushSubject subject) {
		this(subject, false);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		rootView = (ViewGroup) inflater.inflate(R.layout.ex_homework_doing_answer_layout, container, false);
		ViewUtils.inject(this, rootView);

		// The hint's drawable must be an AnimationDrawable. It is started whether or not toHide
		// later hides the view.
		AnimationDrawable drawable = (AnimationDrawable) mSwipe.getDrawable();
		drawable.start();
		if (toHide) {
			mSwipe.setVisibility(View.GONE);
		} else {
			mSwipe.setVisibility(View.VISIBLE);
		}
		mWebView.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.main_bg_color));
		return rootView;
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		initFloatingMenu();
		// Page address is the root plus the subject id, e.g. id 42 gives ".../subjectShow?sid=42".
		mWebView.loadUrl(App.VALDAVIO_FOR_EDUCATION_ROOT + "/subjectsdo/subjectsDo!subjectShow?sid=" + mSubject.getId());
		// Created here rather than in onCreateContentView. Until this runs, getPicAnswer and
		// getAudioAnswer return null, and the add calls in the result callbacks need it to exist.
		mAdapter = new SelectDataAdapter();
		mSelectedImagesGrid.setAdapter(mAdapter);

	}

	private void initFloatingMenu() {

		floatingActionMenu.setFadingBackgroundView(fadingBackgroundView);
		floatingActionMenu.setOnFloatingActionMenuSelectedListener(new OnFloatingActionMenuSelectedListener() {
			@Override
			public void onFloatingActionMenuSelected(FloatingActionButton fab) {
				// A tap on the toggle itself does nothing; any other button closes the menu before
				// its action runs.
				if (fab.getId() == R.id.fab_toggle) {
				} else {
					toggleButton.toggleOff();
					if (fab.getId() == R.id.dangqianye_shouxie_zuoda) {
						// The snapshot is taken 350 ms after the menu is toggled off rather than
						// immediately.
						postDelayed(new Runnable() {

							@Override
							public void run() {
								// snapshot the current page, then handwrite on top of it
								final String uuid = UUID.randomUUID().toString();
								// The same uuid names the snapshot, is handed to the handwriting
								// fragment and is stored in each resulting ItemData.
								// isCurrentShouXie later reuses it so the drawing can be reopened
								// over the same snapshot.
								saveBitmap(createViewBitmap(rootView), uuid);
								startFragment(new HomeworkHandsWriteFragment(uuid, mSubject.getId(), false) {
									@Override
									protected void finishForResult(Bundle bundle) {
										super.finishForResult(bundle);
										LinkedHashMap<File, File> map = (LinkedHashMap<File, File>) bundle.getSerializable("map");
										fileMap.putAll(map);
										if (map != null && map.size() > 0) {
											for (Map.Entry<File, File> entries : map.entrySet()) {
												File value = entries.getValue();
												// Only the rendered images are listed; they are
												// flagged true with the uuid so re-editing keeps the
												// page snapshot.
												mAdapter.add(new ItemData(value.getAbsolutePath(), true, uuid));
											}
										}
									}
								});
							}
						}, 350);
					} else if (fab.getId() == R.id.kongbaiye_shouxie_zuoda) {

						startFragment(new HomeworkHandsWriteFragment(UUID.randomUUID().toString(), mSubject.getId(), true) {
							@Override
							protected void finishForResult(Bundle bundle) {
								super.finishForResult(bundle);

								LinkedHashMap<File, File> map = (LinkedHashMap<File, File>) bundle.getSerializable("map");
								fileMap.putAll(map);
								if (map != null && map.size() > 0) {
									for (Map.Entry<File, File> entries : map.entrySet()) {
										File value = entries.getValue();
										// Blank-page items carry no uuid and a false flag, so
										// re-editing them gets a fresh random uuid and the
										// blank-page mode.
										mAdapter.add(new ItemData(value.getAbsolutePath()));
									}
								}
							}
						});

					} else if (fab.getId() == R.id.yuyin_zuoda) {
						Intent intent = new Intent(getActivity(), RecordActivity.class);
						// The request code is 0, but onActivityResult checks only the result code.
						startActivityForResult(intent, 0);
					} else if (fab.getId() == R.id.tupian_zuoda) {
						selectPictureAnswer();
					} else if (fab.getId() == R.id.bangzhu_zuoda) {
						startFragment(new SubjectQuizedFragment(App.getInstance(getActivity()).getLoginUsers().getColUid(), mSubject.getId()));
					}

				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// result of a finished recording in RecordActivity
		if (resultCode == 25) {
			String path = data.getStringExtra("audio");
			String audioTime = data.getStringExtra("audioTime");
			mAdapter.add(new ItemData(path, audioTime));
		}
	}

	private void selectPictureAnswer() {
		startFragment(new ImageCuttingFragment() {
			@Override
			public void finishForResult(Bundle bundle) {
				super.finishForResult(bundle);
				// A picture is added only if the fragment returned a "pic_path" that exists on
				// disk.
				if (bundle != null && bundle.containsKey("pic_path")) {
					String path = bundle.getString("pic_path");
					File file = new File(path);
					if (file.exists()) {
						mAdapter.add(new ItemData(path));
					}
				}
			}
		});
	}

	/**
	 * Returns true when the press was used to close an open floating menu, letting the host skip
	 * its own back handling; otherwise false.
	 */
	public boolean back() {
		boolean isBack = false;
		if (toggleButton.isToggleOn()) {
			toggleButton.toggleOff();
			return true;
		}
		return isBack;
	}

	/**
	 * Image-type entries whose files still exist, in grid order. Returns null if called before the
	 * adapter exists.
	 */
	public List<File> getPicAnswer() {
		if (mAdapter == null)
			return null;
		List<File> files = new ArrayList<File>();
		for (ItemData data : mAdapter.getDatas()) {
			if (App.isImageType(data.getPath())) {
				File file = new File(data.getPath());
				if (file.exists()) {
					files.add(file);
				}
			}
		}
		return files;
	}

	/**
	 * Everything App.isImageType rejects is treated as audio, again skipping files no longer on
	 * disk.
	 */
	public List<File> getAudioAnswer() {
		if (mAdapter == null)
			return null;
		List<File> files = new ArrayList<File>();
		for (ItemData data : mAdapter.getDatas()) {
			if (!App.isImageType(data.getPath())) {
				File file = new File(data.getPath());
				if (file.exists()) {
					files.add(file);
				}
			}
		}
		return files;
	}

	public long getWorkId() {
		// Returns 0 when no subject was given.
		return (mSubject) != null ? mSubject.getId() : 0;
	}

	public PushSubject getSubject() {
		return mSubject;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onFinishedRecord(String audioPath) {
		mAdapter.add(new ItemData(audioPath));
	}

	/**
	 * Stops the shared player and clears every item's flag, so no row keeps animating after
	 * playback ends.
	 */
	private void stopAllAudioPlaying() {
		AudioPlayer.getInstance().stopPlay();
		List<ItemData> ats = mAdapter.getDatas();
		for (ItemData data : ats) {
			data.setPlaying(false);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Tapping the item that is playing stops it. Tapping another item while something plays stops
	 * all and starts the new one. For example, with A playing, tapping B stops A and starts B,
	 * while tapping A again only stops it. A null path does nothing.
	 */
	private void startOrStopAudioPlaying(final ItemData data) {
		final String audio = data.getPath();
		if (audio == null) {
			return;
		}
		if (AudioPlayer.getInstance().isPlaying()) {
			stopAllAudioPlaying();
			if (!AudioPlayer.getInstance().getPlayUrl().equals(audio)) {
				AudioPlayer.getInstance().startPlay(audio, new AudioPlayer.AudioPlayListener() {
					public void onStart() {
						data.setPlaying(true);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onError() {
						stopAllAudioPlaying();
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onComplete() {
						stopAllAudioPlaying();
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		} else {
			AudioPlayer.getInstance().startPlay(audio, new AudioPlayer.AudioPlayListener() {
				@Override
				public void onStart() {
					data.setPlaying(true);
					mAdapter.notifyDataSetChanged();
				}

				@Override
				public void onError() {
					stopAllAudioPlaying();
					mAdapter.notifyDataSetChanged();
				}

				@Override
				public void onComplete() {
					stopAllAudioPlaying();
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@SuppressLint("DefaultLocale") private class SelectDataAdapter extends EXBaseAdapter<SubjectDoingFragmentForAnswerType.ItemData> {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each of the two view types inflates its own layout. A recycled convertView always
			// matches the position's type because getViewTypeCount reports 2.
			ViewHolder holder = null;
			if (getItemViewType(position) == 0) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_select_image_item_layout, parent, false);
					holder = new ViewHolder();
					holder.image = (ImageView) convertView.findViewById(R.id.image);
					holder.cancel = (ImageView) convertView.findViewById(R.id.image_cancel);
					convertView.setTag(holder);
				}
			} else if (getItemViewType(position) == 1) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_homework_item_layout, parent, false);
					holder = new ViewHolder();
					holder.image_ = (ImageView) convertView.findViewById(R.id.image);
					holder.cancel = (ImageView) convertView.findViewById(R.id.image_cancel);
					holder.imageContainer = convertView.findViewById(R.id.image_container);
					convertView.setTag(holder);
				}
			}

			holder = (ViewHolder) convertView.getTag();
			// Rebound on every call, since a recycled view may now show a different position.
			holder.cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SelectDataAdapter.this.remove(getItem(position));
				}
			});
			if (getItemViewType(position) == 0) {
				populateImage(holder, getItem(position));
			} else if (getItemViewType(position) == 1) {
				populateAudio(holder, getItem(position));
			}

			return convertView;
		}

		@SuppressLint("WrongConstant")
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Every data change goes through here, so the grid shows only while there is at least
			// one answer.
			if (getDatas().size() > 0) {
				mSelectedImagesGrid.setVisibility(View.VISIBLE);

			} else {

				mSelectedImagesGrid.setVisibility(View.GONE);
			}
		}

		private void populateImage(ViewHolder holder, final SubjectDoingFragmentForAnswerType.ItemData data) {

			App.getInstance(getActivity()).getBitmapUtils().display(holder.image, data.getPath());
			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (App.isImageType(data.getPath())) {
						// An image found among fileMap's values is a handwritten answer and
						// reopens the editor. Any other image opens the slide viewer.
						if (fileMap.values().contains(new File(data.getPath()))) {
							// handwritten answer: reopen its drawing for editing
							for (Map.Entry<File, File> entries : fileMap.entrySet()) {
								if (entries.getValue().getAbsolutePath().equals(data.getPath())) {
									// Snapshot items reuse their stored uuid, and the editor gets
									// false for its third argument. Blank-page items get a new
									// uuid and true.
									final String uuid = isCurrentShouXie(data, data.getCurrentShouxie());
									HomeworkChangeHandWriteFragment homeworkChangeHandwriteFragment = new HomeworkChangeHandWriteFragment(uuid, mSubject.getId(), !data.getCurrentShouxie()) {
										@Override
										protected void finishForResult(android.os.Bundle bundle) {
											super.finishForResult(bundle);
											String filePath = bundle.getString("filePath");
											if (filePath == null || filePath.equals("")) {
												return;
											} else {
												// The new image replaces the old one under the same
												// drawing key, so the next tap matches the updated
												// path.
												data.setPath(filePath);
												App.getInstance(getActivity()).getBitmapUtils().display(holder.image, data.getPath());
												fileMap.put(entries.getKey(), new File(filePath));
												SelectDataAdapter.this.notifyDataSetChanged();
											}
										}
									};
									homeworkChangeHandwriteFragment.setSvgFilePath(entries.getKey().getAbsolutePath());
									startFragment(homeworkChangeHandwriteFragment);
								}
							}
						} else {
							// The viewer receives every image path in grid order and starts at the
							// tapped one; audio entries are left out.
							Intent intent = new Intent(getActivity(), ExImageSlideActivity.class);
							ArrayList<String> datas = new ArrayList<String>();
							for (SubjectDoingFragmentForAnswerType.ItemData data : getDatas()) {
								if (App.isImageType(data.getPath())) {
									datas.add(data.getPath());
								}
							}
							intent.putExtra("datas", datas);
							intent.putExtra("currentData", data.getPath());
							startActivity(intent);
						}
					}
				}
			});
		}

		private void populateAudio(ViewHolder holder, final SubjectDoingFragmentForAnswerType.ItemData data) {
			// Keeps the row's animation in step with the item's playing flag. Stopping resets to
			// frame 0 so an idle row shows its first frame.
			AnimationDrawable dr = (AnimationDrawable) holder.image_.getDrawable();
			if (data.isPlaying()) {
				if (!dr.isRunning()) {
					dr.start();
				}
			} else {
				if (dr.isRunning()) {
					dr.stop();
					dr.selectDrawable(0);
				}
			}
			if (holder.audioText != null) {
				if (data.getAudioTime() != null && !data.getAudioTime().equals("")) {
					holder.audioText.setText(data.getAudioTime());
				}
			}

			holder.imageContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startOrStopAudioPlaying(data);
				}
			});
		}

		private class ViewHolder {
			public ImageView image;
			public ImageView cancel;
			public ImageView image_;
			public View imageContainer;
			public TextView audioText;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// 0 selects the image layout; any other path, treated as audio, selects 1.
			return App.isImageType(getItem(position).getPath()) ? 0 : 1;
		}
	}

	/**
	 * Returns the item's own uuid when the flag is true, otherwise a new random one.
	 */
	private String isCurrentShouXie(final SubjectDoingFragmentForAnswerType.ItemData data, boolean isCurrentShouXie) {
		return (isCurrentShouXie) ? data.getUuid() : UUID.randomUUID().toString();
	}

	/**
	 * One answer entry: a file path plus optional audio duration text, playing state, and for
	 * page-snapshot handwriting the flag and uuid used to reopen it. Which constructor was used
	 * decides which fields are set.
	 */
	public static class ItemData {
		private String path;
		private String uuid;
		private String audioTime;

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public boolean isPlaying() {
			return playing;
		}

		public void setPlaying(boolean playing) {
			this.playing = playing;
		}

		private boolean playing;

		public String getUuid() {
			return uuid;
		}

		public boolean getCurrentShouxie() {
			return isCurrentShouXie;
		}

		/**
		 * True only for items built by the three-argument constructor with true, i.e. handwriting
		 * over a page snapshot.
		 */
		private boolean isCurrentShouXie;

		public ItemData(String path) {
			this.path = path;
		}

		public ItemData(String path, String audioTime) {
			this.path = path;
			this.audioTime = audioTime;
		}

		public String getAudioTime() {
			return audioTime;
		}

		public void setAudioTime(String audioTime) {
			this.audioTime = audioTime;
		}

		public ItemData(String path, boolean isCurrentShouXie, String uuid) {
			this.path = path;
			this.isCurrentShouXie = isCurrentShouXie;
			this.uuid = uuid;
		}
	}
}
