/*
 * Shows a full-screen, swipeable gallery of images in an ImageViewPager with an "n/total" counter,
 * fed either by a list of URL strings or by a list of HandOut objects. The constructor used picks
 * the mode: only the HandOut constructor can set isHandout, and the others supply URLs plus,
 * optionally, the isPiGai flag or a user map. onCreateContentView finds the views.
 * onActivityPrepared then finds the index of the item to open, and bindImageViewPager attaches the
 * matching adapter and jumps to it. Tapping an image finishes the screen, and a long press outside
 * class opens a context menu whose download item onContextItemSelected handles.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.modle.HandOut;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.photoselector.image.ImageViewPager;
import com.utils.ExUploadImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class NotesPhotoFragment extends PagerItemFragment{
	private TextView count_notes;
	private ImageViewPager viewPager_notes;
	protected ViewGroup rootView;
	private List<HandOut> handouts = new ArrayList<HandOut>();
	private HandOut handOut;
    /**
     * Index of the page to open; it stays 0 when no entry matches the requested item.
     */
    private int currentPosition;
    /**
     * Selects the data source: true uses handouts with ImageHandoutAdapter, false uses urlList
     * with ImageSlideAdapter, and the counter text follows the same choice.
     */
    private boolean isHandout;
	protected ImageSlideAdapter slideadapter;
	private List<String> urlList;
	private String currentUrl;
	private boolean isPiGai;
	private Map<String, Users> maps;


	public NotesPhotoFragment(List<HandOut> handouts,
			HandOut handout,boolean isHandout) {
		this.handOut=handout;
		this.handouts = handouts;
		this.isHandout=isHandout;
	}

	public NotesPhotoFragment(List<String> urlList ,String currentUrl)
	{
		this.urlList=urlList;
		this.currentUrl=currentUrl;
	}

	public NotesPhotoFragment(List<String> urlList, String currentUrl, boolean isPiGai) {
		this.urlList=urlList;
		this.currentUrl=currentUrl;
		this.currentUrl=currentUrl;
		this.isPiGai=isPiGai;
	}

    public NotesPhotoFragment(List<String> urlList,Map<String, Users>maps, String currentUrl) {
        this.currentUrl=currentUrl;
        this.urlList=urlList;
		this.maps=maps;
    }

    @Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container) {
		rootView = (ViewGroup) inflater.inflate(R.layout.notes_photo_layout,
				container, false);
		viewPager_notes = (ImageViewPager) rootView.findViewById(R.id.viewPager_notes);
		count_notes = (TextView) rootView.findViewById(R.id.count_notes);
		// In isPiGai mode the pager's parent is told not to intercept touch events, so gestures
		// inside the pager stay with the pager.
		if(isPiGai){
			viewPager_notes.getParent().requestDisallowInterceptTouchEvent(true);
		}
		return rootView;
	}

	/**
	 * Reads the visible page's URL from slideadapter, which bindImageViewPager creates only in URL
	 * mode with a non-null urlList.
	 */
	@TargetApi(Build.VERSION_CODES.DONUT)
	public String getPagerCurrentUrl() {
		return slideadapter.getData().get(viewPager_notes.getCurrentItem());
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		// Each loop scans the whole list and keeps the last matching index, so duplicates open at
		// the later one; for urls [a, b, a] and currentUrl a, currentPosition becomes 2.
		if (isHandout) {
			if(handouts!=null)
			{
				for (int i = 0; i < handouts.size(); i++) {
					if (handouts.get(i).equals(handOut)) {
						currentPosition = i;
					}
				}
			}
		} else {
			if(urlList!=null)
			{
				for (int i = 0; i < urlList.size(); i++) {
					if (urlList.get(i).equals(currentUrl)) {
						currentPosition = i;
					}
				}
			}
		}
		// Binding must come after the scan, because it jumps to and labels currentPosition.
		bindImageViewPager();

	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}
	@TargetApi(Build.VERSION_CODES.DONUT)
	private void bindImageViewPager() {
		// Keeps the counter in step with swiping; position is 0-based and the integer addition
		// runs before string concatenation, so position 2 in a list of 5 gives 3 and the text 3/5.
		viewPager_notes.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				if (!isHandout) {
					count_notes.setText(position + 1 + "/" + urlList.size());
				} else {
					count_notes
							.setText(position + 1 + "/" + handouts.size());
				}
			}

		});
		if (!isHandout) {
			if(urlList!=null)
			{
				slideadapter = new ImageSlideAdapter(urlList,
						getActivity());
				viewPager_notes.setAdapter(slideadapter);
			}
		} else {
           ImageHandoutAdapter imageHandoutAdapter=new ImageHandoutAdapter(handouts,getActivity());
			viewPager_notes.setAdapter(imageHandoutAdapter);
		}

		// Jumps to the start page without animation and writes its counter once here; later pages
		// update the counter through onPageSelected.
		viewPager_notes.setCurrentItem(currentPosition, false);
		if (!isHandout) {
			count_notes.setText(currentPosition + 1 + "/" + urlList.size());
		} else {
			count_notes.setText(currentPosition + 1 + "/" + handouts.size());
		}
	}

	/**
	 * 显示笔记的ViewPager适配器
	 */
	public class ImageSlideAdapter extends PagerAdapter {
		private List<String> resources;
		/**
		 * Pool of page views taken off the pager in destroyItem and reused by instantiateItem, so
		 * a new layout is inflated only when the pool is empty; add appends at the tail and pop
		 * takes from the head.
		 */
		private LinkedList<View> useViews = new LinkedList<View>();
		private Context context;

		public List<String> getData() {
			return resources;
		}

		ImageSlideAdapter(List<String> resources, Context context) {
			this.resources = resources;
			this.context = context;
		}

		@Override
		public int getCount() {
			return resources.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object arg1) {
			// instantiateItem returns the page view itself as the key object, so identity
			// comparison is enough.
			return view == arg1;
		}

		/**
		 * Detaches the page and returns it to the pool; the view keeps its old listeners and image
		 * until the next instantiateItem rebinds them.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
			synchronized (useViews) {
				useViews.add((View) object);
			}
		}

		@SuppressLint("NewApi")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View contentView;
			synchronized (useViews) {
				if (useViews.size() <= 0) {
					contentView = initView();
				} else {
					contentView = useViews.pop();
				}
			}

			// base is captured per call, so the long-press menu carries this page's URL and not
			// the URL a recycled view showed before.
			final String base = resources.get(position);
			PhotoView image = (PhotoView) contentView.findViewById(R.id.touchimage);
            // A single tap anywhere on the image closes the screen.
            image.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float v, float v1) {
                    finish();
                }
            });

			// Loading is asynchronous; success shows the image, and failure hides it while keeping
			// its layout space.
			ExUploadImageUtils.getInstance(getActivity()).display(base,
					image, new ExUploadImageUtils.OnImageLoadListener() {

						@Override
						public void success() {
							image.setVisibility(View.VISIBLE);
						}

						@Override
						public void failed() {

							image.setVisibility(View.INVISIBLE);
						}

						@Override
						public void successForResult(Bitmap bitmap) {

						}
					});
			image.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// The menu is offered only when App reports not in class; in class the long
					// press is still consumed because true is returned.
					if (!App.getInstance(getActivity())
							.isInclass()) {
						// The context-menu listener is set on each long press and then opened at
						// once; the download item carries the page URL as the url extra of an
						// otherwise empty Intent, which onContextItemSelected reads back.
						image.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
							@Override
							public void onCreateContextMenu(ContextMenu menu1,
									View v,
									android.view.ContextMenu.ContextMenuInfo menuInfo) {
								MenuInflater flater = new MenuInflater(
										getActivity());
								flater.inflate(R.menu.menu_image, menu1);
								MenuItem item = menu1
										.findItem(R.id.menu_download);
								Intent intent=new Intent();
								intent.putExtra("url", base);
								item.setIntent(intent);
							}
						});
						image.showContextMenu();
					}
					return true;
				}
			});
			container.addView(contentView);
			return contentView;
		}

		@SuppressLint("NewApi")
		private View initView() {
			View contentView = LayoutInflater.from(context).inflate(
					R.layout.notes_image, viewPager_notes, false);
			return contentView;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and re-instantiate every page on
			// notifyDataSetChanged instead of keeping existing views.
			return POSITION_NONE;
		}
	}

	public class ImageHandoutAdapter extends PagerAdapter {
		/**
		 * Suffix stripped from handout paths before loading, so a path like
		 * img/p1.jpg?size=300x300 loads as img/p1.jpg.
		 */
		private static final String THUMBNAIL_PATH = "?size=300x300";
		private List<HandOut> resources;
		/**
		 * Separate view pool for this adapter, filled and drained the same way as in
		 * ImageSlideAdapter.
		 */
		private LinkedList<View> useViews = new LinkedList<View>();
		Context context;

		public List<HandOut> getData() {
			return resources;
		}

		ImageHandoutAdapter(List<HandOut> resources, Context context) {
			this.resources = resources;
			this.context = context;
		}

		@Override
		public int getCount() {
			return resources.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object arg1) {
			return view == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
			synchronized (useViews) {
				useViews.add((View) object);
			}
		}

		@SuppressLint("NewApi")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View contentView;
			synchronized (useViews) {
				if (useViews.size() <= 0) {
					contentView = initView();
				} else {
					contentView = useViews.pop();
				}
			}

			final HandOut handOut = resources.get(position);
			PhotoView photoView = (PhotoView) contentView.findViewById(R.id.touchimage);
			final LinearLayout redImage = (LinearLayout) contentView.findViewById(R.id.redImage);
			final LinearLayout blueImage = (LinearLayout) contentView.findViewById(R.id.blueImage);
			// Both markers get a visibility on every bind, including the no-notes branch, because
			// a recycled view may still show the markers of the handout it held before.
			if(handOut.getNotes()!=null&&handOut.getNotes().size()!=0)
			{
				if(handOut.hasKongBai()){
					blueImage.setVisibility(View.VISIBLE);
				}else{
					blueImage.setVisibility(View.GONE);
				}
				if(handOut.hasDangqian())
				{
					redImage.setVisibility(View.VISIBLE);
				}else{
					redImage.setVisibility(View.GONE);
				}
			}else {
				redImage.setVisibility(View.GONE);
				blueImage.setVisibility(View.GONE);
			}
			// Builds, at click time, the paths of the notes whose type is 1 and opens them in a
			// nested NotesPhotoFragment in URL mode, with an action bar and a fixed title,
			// starting at the first path.
			redImage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					List<String> dangqianUrls=new ArrayList<String>();
					for(int i=0;i<handOut.getNotes().size();i++)
					{
						if(handOut.getNotes().get(i).getType()==1)
						{
							dangqianUrls.add(handOut.getNotes().get(i).getPath());
						}
					}
					startFragment(new NotesPhotoFragment(dangqianUrls,dangqianUrls.get(0)){
						@Override
						protected boolean hasActionBar() {
							return true;
						}

						@Override
						public String getTitle(Context context) {
							return "当前疑问";
						}
					});
				}
			});
			// Same as the red marker, but collects notes of type 0 and uses its own title.
			blueImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					List<String> kongbaiUrls=new ArrayList<String>();
					for(int i=0;i<handOut.getNotes().size();i++)
					{
						if(handOut.getNotes().get(i).getType()==0)
						{
							kongbaiUrls.add(handOut.getNotes().get(i).getPath());
						}
					}
					startFragment(new NotesPhotoFragment(kongbaiUrls,kongbaiUrls.get(0)) {
						@Override
						protected boolean hasActionBar() {
							return true;
						}

						@Override
						public String getTitle(Context context) {
							return "当前笔记";
						}
					});
				}
			});
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float v, float v1) {
					finish();
				}
			});
			final String path;
			// The path changes only when the suffix occurs, and replace removes every occurrence
			// of it.
			if(handOut.getPath().contains(THUMBNAIL_PATH)){
				path=handOut.getPath().replace(THUMBNAIL_PATH,"");

			}else{
				path=handOut.getPath();
			}
			ExUploadImageUtils.getInstance(getActivity()).display(
					path, photoView,
					new ExUploadImageUtils.OnImageLoadListener() {

						@Override
						public void success() {
							photoView.setVisibility(View.VISIBLE);
						}

						@Override
						public void failed() {

							photoView.setVisibility(View.INVISIBLE);
						}

						@Override
						public void successForResult(Bitmap bitmap) {
						}
					});
			container.addView(contentView);
			return contentView;
		}

		@SuppressLint("NewApi")
		private View initView() {
			View contentView = LayoutInflater.from(context).inflate(
					R.layout.notes_image, viewPager_notes, false);
			return contentView;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * Handles the download item: the URL comes from the Intent attached while the menu was built,
	 * and the file goes into App's save folder under a random UUID name ending in .webp, so
	 * repeated saves of one image get distinct names.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if(item.getItemId()==R.id.menu_download){
			
			String url=item.getIntent().getStringExtra("url");
			HttpUtils http=new HttpUtils();
			File file=new File(App.getSaveImagesFolder(),UUID.randomUUID().toString()+".webp");
			// The content resolver is taken from the application context before the download
			// starts, so the MediaStore insert in onSuccess does not depend on the fragment still
			// being attached; only the toasts check getActivity.
			final ContentResolver localContentResolver = getActivity().getApplicationContext().getContentResolver();
			http.download(url, file.getAbsolutePath(),true,true,new RequestCallBack<File>(){

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					if (getActivity() != null) {
						ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.save_success));
					}
				        ContentValues localContentValues = new ContentValues(1);
				        // Registers the saved file with MediaStore by its _data path so gallery
				        // apps can list it.
				        localContentValues.put("_data", responseInfo.result.getAbsolutePath());
				        localContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues);
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					if (getActivity() != null) {
						ToastUtils.getInstance(getActivity()).show(NotesPhotoFragment.this.getString(R.string.save_failed));
					}
				}
				
			});
		}
		// Returns true for every item, so the selection is reported as consumed.
		return true;
	}

}
