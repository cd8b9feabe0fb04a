/*
 * A drawing pad screen that hosts a TouchVG surface inside the notes container and returns the
 * saved drawing's path to its caller. onCreate wires the four buttons, keeps the incoming "path"
 * extra and picks a random ".vg" file name. Every onResume rebuilds the surface and reloads the
 * last known file. onPause and onBackPressed save to that same name under App.getSaveFolder().
 * Back also puts the resulting path into the RESULT_OK intent.
 */
package com.valdavio.littleant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.utils.PaintColorUtils;

import java.io.File;
import java.util.UUID;

import rhcad.touchvg.IViewHelper;
import rhcad.touchvg.ViewFactory;

public class SubjectClarityActivity extends BaseActivity implements View.OnClickListener{
	private ViewGroup mNotesContainer;
	/**
	 * Created once per activity instance; every drawing, save, undo and redo call goes through
	 * this helper.
	 */
	protected IViewHelper mHelper = ViewFactory.createHelper();
	private String mSavedSvgName;
	private String mSavedSvgFilePath;
	private static final String PATH = "/mnt/sdcard/LittleAnt/Notes/";
	private Bundle mSavedInstanceState;
	private ImageView chexiao,cancelChexiao,delete,back;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_caogao_layout);
		chexiao=(ImageView) findViewById(R.id.chexiao);
		cancelChexiao=(ImageView) findViewById(R.id.cancelChexiao);
		delete=(ImageView) findViewById(com.valdavio.littleant.student.R.id.delete);
		back=(ImageView)findViewById(com.valdavio.littleant.student.R.id.back);
		chexiao.setOnClickListener(this);
		back.setOnClickListener(this);
		cancelChexiao.setOnClickListener(this);
		delete.setOnClickListener(this);
		
		mSavedInstanceState = savedInstanceState;
		mSavedSvgFilePath = getIntent().getStringExtra("path");
		// Generated once, so repeated saves from onPause and onBackPressed overwrite one file
		// rather than creating a new one each time.
		mSavedSvgName = UUID.randomUUID().toString() + ".vg";
		mNotesContainer = (ViewGroup) findViewById(com.valdavio.littleant.student.R.id.notes_container);
		mHelper.setCommand("splines");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mHelper != null) {
			// onResume runs after every pause, so the old surface is closed and a fresh one is
			// built in the container each time.
			mHelper.close();
			mHelper.createSurfaceView(this, mNotesContainer, mSavedInstanceState);
			mHelper.setCommand("splines");
			mHelper.setZoomEnabled(false);
			mHelper.setLineColor(PaintColorUtils.getInstance(this).getNoteColor());
			mHelper.startUndoRecord(PATH + "/undo/");
			// The first resume loads the caller's file. After a pause, the field holds the file
			// onPause just saved, so the rebuilt surface shows the latest strokes. Clearing it
			// stops a later resume from reloading unless another save sets it again.
			if (mSavedSvgFilePath != null && !mSavedSvgFilePath.equals("")) {
				mHelper.loadFromFile(mSavedSvgFilePath);
				mSavedSvgFilePath = null;
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (mHelper != null) {
			String path = new File(App.getSaveFolder(), mSavedSvgName).getAbsolutePath();
			if (mHelper.saveToFile(path)) {
				mSavedSvgFilePath = path;
			}
		}
		Intent intent = new Intent();
		// If no save has succeeded yet, the caller gets back the path it passed in.
		intent.putExtra("path", mSavedSvgFilePath != null ? mSavedSvgFilePath : getIntent().getStringExtra("path"));
		setResult(RESULT_OK, intent);
		super.onBackPressed();
		overridePendingTransition(0, R.anim.subject_caogao_translate_af);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mHelper != null) {
			String path = new File(App.getSaveFolder(), mSavedSvgName).getAbsolutePath();
			if (mHelper.saveToFile(path)) {
				mSavedSvgFilePath = path;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// delete clears the surface, chexiao calls undo, cancelChexiao calls redo, and back saves
		// and finishes like the system back key.
		if(v==delete){
			if (mHelper != null) {
				mHelper.eraseView();
			}
		}else if(v==back){
			onBackPressed();
		}else if(v==cancelChexiao){
			if (mHelper != null) {
				mHelper.redo();
			}
		}else if(chexiao==v){
			if (mHelper != null) {
				mHelper.undo();
			}
		}
	}
}
