/*
 * Shows one picture downloaded from the "Url" intent extra and lets the user zoom it in fixed
 * steps or save it as a JPEG on external storage. onCreate wires the views, then initData starts
 * GetPhotoTask, whose onPostExecute stores the result in the static oriBitmap and in loadedBitmap.
 * zoomIn and zoomOut move zoomLevel within -2..2 and build resizeBitmap as a scaled copy of
 * oriBitmap. updateControlBar disables the button at each end of the range. onDestroy recycles
 * both bitmaps, oriBitmap only when this screen loaded it.
 */
package com.torriren.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.torriren.R;
import com.torriren.logic.MelriRelActivity;
import com.torriren.ui.customview.MyView;
import com.torriren.util.DialogUtil;
import com.torriren.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class UI_PiaotuPreview extends	MelriRelActivity implements View.OnClickListener{

	private static final int PHOTO_FRAME_WIDTH = 12;
	
	private static final int BOTTOM_TOOL_BAR_HEIGHT = 42;
	
	private static final int TOP_BAR_HEIGHT = 25;
	
	// 元图片
	private static Bitmap oriBitmap;
	// 缩放/还原
	private ImageView mBtnZoomIn,mBtnZoomout;
	// 当前图片的缩放与还原状态
	private int zoomLevel = 0;
	// 保存此图片
	private ImageView mBtnSave;
	
	/**
	 * Receives the preview size through initScreen and shows either the original or the scaled
	 * bitmap.
	 */
	private MyView mImagePreview;
	
	/**
	 * Holds the progress dialog that is shown while the picture downloads.
	 */
	private DialogUtil dialogUtil;
	
	/**
	 * Event name sent to MobclickAgent each time the screen is created.
	 */
	private static final String VIEW_TAG= "飘图的大图浏览页面";
	/**
	 * 缩放/还原比例
	 */
	private Matrix matrix;
	/**
	 * Scaled copy of oriBitmap for the current zoomLevel; every zoom step recycles it and builds a
	 * new one.
	 */
	private Bitmap resizeBitmap;
	/**
	 * Height of the zoom-in button image, kept so the preview area leaves room for the toolbar,
	 * also after rotation.
	 */
	private int bottomBarHeight;
	// The bitmap this screen stored in oriBitmap, if any.
	private Bitmap loadedBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.piaotu_preview);
	    // initView must run first: initData uses mImagePreview, and the task's onPreExecute uses
	    // dialogUtil.
	    this.initView();
	    this.initData();
	    	MobclickAgent.onEvent(this, VIEW_TAG);
	}
	
	
	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras no download starts and nothing is shown, but the preview area is still
		// sized below.
		if(null != bundle){
			
			String photoUrl = bundle.getString("Url");
			
			GetPhotoTask task = new GetPhotoTask();
			// execute shows the progress dialog on the UI thread, downloads in the background,
			// then hands the bitmap to onPostExecute on the UI thread.
			task.execute(new String[] { photoUrl });
		}
		
		// The drawable is decoded only to read its height.
		bottomBarHeight =BitmapFactory.decodeResource(getResources(), R.drawable.btn_zoom_in_up).getHeight();
		// The preview gets the full display width and the height minus the toolbar; for example, a
		// 480×800 display with a 42-pixel button gives 480×758.
		mImagePreview.initScreen(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight()-bottomBarHeight);
		
	}


	private void initView() {
		mImagePreview =  (MyView) findViewById(R.id.iv_preview);
		
		mBtnZoomIn = (ImageView) findViewById(R.id.btn_zoom_in);
		mBtnZoomout = (ImageView) findViewById(R.id.btn_zoom_out);
		mBtnSave = (ImageView) findViewById(R.id.btn_save);
		
		mBtnZoomIn.setOnClickListener(this);
		mBtnZoomout.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// oriBitmap is static, so every instance of this screen shares it. It is recycled and
		// nulled here, only when this screen loaded it, so it is not kept alive after the screen closes.
		if(null != oriBitmap && oriBitmap == loadedBitmap && !oriBitmap.isRecycled()){
			oriBitmap.recycle();
			oriBitmap = null;
			}
		
		// resizeBitmap belongs to this instance, so it is always released here.
		if(null != resizeBitmap && !resizeBitmap.isRecycled()){
			resizeBitmap.recycle();
			resizeBitmap = null;
		}
		
		
	}
	
	/**
	 * Downloads the picture off the UI thread and installs it as the shared original when the
	 * download succeeds.
	 */
	class GetPhotoTask extends	AsyncTask<String, Integer, Bitmap> {
		
		@Override
		protected void onPreExecute() {
			dialogUtil.showProgressDialog();
			super.onPreExecute();
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			return downloadImage(params[0]);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {

			// On a null result oriBitmap is not set by this screen, so zoom and save do nothing.
			if(null == result) {
				dialogUtil.closeProgressDialog();
				Toast.makeText(getBaseContext(), R.string.original_pic_not_exit,
						Toast.LENGTH_SHORT).show();
			} else {
				dialogUtil.closeProgressDialog();
				oriBitmap = result;
				loadedBitmap = result;
				mImagePreview.setImageBitmap(oriBitmap);
				// zoomLevel is still 0 here, so both zoom buttons are enabled.
				updateControlBar();
				Animation am = AnimationUtils.loadAnimation(UI_PiaotuPreview.this, R.anim.scale_anim);
				mImagePreview.startAnimation(am);
			}
			super.onPostExecute(result);
		}

	}


	/**
	 * 缩小
	 */
	private void zoomOut() {
		float sx = 0, sy = 0;
		
		// The previous scaled copy is freed before a new one is made, so at most one is alive.
		if(null != resizeBitmap && !resizeBitmap.isRecycled()){
			resizeBitmap.recycle();
			resizeBitmap = null;
			System.gc();
		}
		
		// The level drops before the switch, so the case picks the new level; for example, from 0
		// it becomes -1 and the scale is 2/3. At -2 the method does nothing.
		if(null != oriBitmap && zoomLevel>-2)
		{
			zoomLevel--;
			updateControlBar();
			
			switch(zoomLevel){
			case -2: sx = sy = 1.0f/2; break;
			case -1: sx = sy = 2.0f/3; break;
			case 0:sx = sy = 1.0f; break;
			case 1:sx = sy = 4.0f/3; break;
				}
			
			matrix = new Matrix();
			matrix.postScale(sx, sy);
			// Scaling always starts from oriBitmap, never from the last copy, so steps do not
			// compound. The source starts at y=1 with height−1, which drops the top pixel row. For
			// example, 600×400 at 2/3 gives about 400×266.
			resizeBitmap = Bitmap.createBitmap(oriBitmap, 0, 1, oriBitmap.getWidth(), oriBitmap.getHeight()-1, matrix, true);
			
			
			mImagePreview.setImageBitmap(resizeBitmap);
		}
		
			
	}

	/**
	 * 放大
	 * 
	 */
	private void zoomIn() {
		float sx = 0, sy = 0;
		
		if(null != resizeBitmap && !resizeBitmap.isRecycled()){
			resizeBitmap.recycle();
			resizeBitmap = null;
			System.gc();
		}
		
		// This mirrors zoomOut: at 2 it does nothing, and from 1 it becomes 2 with scale 3/2.
		if (null != oriBitmap && zoomLevel < 2) {
			zoomLevel++;
			updateControlBar(); // update ControlBar status
			switch (zoomLevel) {
			case -1:
				sx = sy = 2.0f / 3;
				break;
			case 0:
				sx = sy = 1.0f;
				break;
			case 1:
				sx = sy = 4.0f / 3;
				break;
			case 2:
				sx = sy = 3.0f / 2;
				break;
			}
			
			matrix = new Matrix();
			matrix.postScale(sx, sy);
			resizeBitmap = Bitmap.createBitmap(oriBitmap, 0, 1, oriBitmap.getWidth(), oriBitmap.getHeight()-1, matrix, true);
			
			
			mImagePreview.setImageBitmap(resizeBitmap);
			
		}
		
	}
	
	
    /**
     * 保存图片
     */
	private void savePhoto() {
		// Saves the original, unscaled picture whatever the zoom, and only once a download has
		// succeeded.
		if(null != oriBitmap){
			Long time = Calendar.getInstance().getTimeInMillis();
			// The file name is the current time in milliseconds.
			File savephoto = new File(Environment.getExternalStorageDirectory()+"/melrirel/downloadphoto/"+time+".jpg");
			File fileDir = new File(Environment.getExternalStorageDirectory()+"/melrirel/downloadphoto");
			
			try {
				// If the directory cannot be made, opening the stream throws
				// FileNotFoundException, which the catch turns into the error toast.
				if(!fileDir.exists()){
					fileDir.mkdirs();
				}
				if(!savephoto.exists()){
					savephoto.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(savephoto);
				try {
					// JPEG at quality 100; the finally block closes the stream even when compress
					// or flush throws.
					oriBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			} catch(FileNotFoundException e){
				e.printStackTrace();
				Toast.makeText(this, R.string.save_photo_error, Toast.LENGTH_SHORT).show();
				// Returning here skips the success toast below.
				return;
			}catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.save_photo_error, Toast.LENGTH_SHORT).show();
				return;
			}
			
			Toast.makeText(this, getResources().getString(R.string.save_photo_to)+savephoto.getAbsolutePath(), Toast.LENGTH_LONG).show();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_zoom_in:
			zoomIn();
			break;
		case R.id.btn_zoom_out:
			zoomOut();
			break;
		case R.id.btn_save:
			savePhoto();
			break;
		default:
			
		}
		
	}

	private Bitmap downloadImage(String url) {

		return Utils.downloadImage(url);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// After rotation the preview is resized to the new display size, its coordinates are reset
		// and it is redrawn.
		mImagePreview.initScreen(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight()-bottomBarHeight);
		mImagePreview.initCoord();
		mImagePreview.invalidate();
		
	}

	
	/**
	 * At levels -1..1 both buttons are enabled; at 2 zoom-in is disabled, and at -2 zoom-out is
	 * disabled. It runs after each level change, before scaling.
	 */
	private void updateControlBar() {
		if(zoomLevel!=2 && zoomLevel!=-2){
			mBtnZoomIn.setClickable(true);
			mBtnZoomout.setClickable(true);
		}
		
		if(zoomLevel==2){
			mBtnZoomIn.setClickable(false);
		}
		if(zoomLevel==-2){
			mBtnZoomout.setClickable(false);
		}
		
	}
}
