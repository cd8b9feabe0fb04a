/*
 * Shows one handout image in a zoomable PhotoView and offers two buttons that snapshot the image
 * and open ClassEditPPTFragment on the copy. The view and button listeners are built in
 * onCreateContentView. The url is then loaded in onActivityPrepared, and the pending load is
 * cancelled again in onDetach.
 */
package com.valdavio.littleant;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.photoselector.util.ExImageLoader;

import java.util.UUID;

import uk.co.senab.photoview.PhotoView;

public class HandoutPagerItemFragment extends PagerItemFragment implements
		View.OnClickListener {
	private PhotoView image;
	private String url;
	private LinearLayout image_blue;
	private LinearLayout image_red;
	private long handoutId;
	private final static String THUMBNAIL_PATH = "?size=100x100";

	/**
	 * Only the fields are set here; the views and listeners come later in onCreateContentView.
	 */
	public HandoutPagerItemFragment(String url, long handoutId) {
		this.url = url;
		this.handoutId = handoutId;
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		// Drops any load still pending for this view before starting the new one.
		ExImageLoader.getInstance().cancelImageTask(image);
		ExImageLoader.getInstance().displayImage(url, image);
		Log.e("xgw2", "url:::" + url + THUMBNAIL_PATH);

	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.e("xgw2", "handoutPagerItem onDetach");
		ExImageLoader.getInstance().cancelImageTask(image);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e("xgw2", "handoutPagerItem onAttach");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.e("xgw2", "hidden :: " + hidden);
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container) {
		View rootView = inflater.inflate(
				com.valdavio.littleant.student.R.layout.class_handout_item_layout, container, false);
		image = (PhotoView) rootView.findViewById(org.webrtc.R.id.image);
		image_blue = (LinearLayout)rootView.findViewById(com.valdavio.littleant.student.R.id.blueImage);
		image_red = (LinearLayout)rootView.findViewById(com.valdavio.littleant.student.R.id.redImage);
		image_red.setOnClickListener(this);
		image_blue.setOnClickListener(this);
		Log.e("xgw2", "handoutPagerItem  onCreateContentView");
		return rootView;
	}

	/**
	 * Red and blue follow the same steps and differ only in the fourth ClassEditPPTFragment
	 * argument, which is false for red and true for blue. The same random uuid goes to saveBitmap
	 * and to the editor, tying the two calls together. If the view yields no bitmap, nothing is
	 * saved and no fragment opens.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == com.valdavio.littleant.student.R.id.redImage)
		{
			String uuid = UUID.randomUUID().toString();
			Bitmap bitmap = createViewBitmap(image);
			if(bitmap != null){
				saveBitmap(bitmap, uuid);
			}else {
				return;
			}
			startFragment(new ClassEditPPTFragment(uuid,0,false, false,handoutId));

		}else if(v.getId() == com.valdavio.littleant.student.R.id.blueImage){
			String uuid = UUID.randomUUID().toString();
			Bitmap bitmap = createViewBitmap(image);
			if(bitmap != null){
				saveBitmap(bitmap, uuid);
			}else {
				return;
			}
			startFragment(new ClassEditPPTFragment(uuid,0,false, true,handoutId));

		}
	}


}
