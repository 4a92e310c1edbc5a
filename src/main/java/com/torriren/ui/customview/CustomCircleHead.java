/*
 * Draws a circle's icon as a rounded, scaled bitmap inside a fixed frame image, falling back to
 * the default circle icon when no bitmap is stored. The two-argument constructor and
 * setImageBitmap scale the bitmap by global screen flags. Big screens get 73 px with a 10 px
 * corner radius, screenAttitude 2 gets 50 px with 10 px, and the rest get 37 px with ImageUtil's
 * default rounding. onDraw skips ImageView's own drawing and paints the icon, then the frame over
 * it.
 */
package com.torriren.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.util.ImageUtil;

public class CustomCircleHead extends ImageView {

	/**
	 * Leaves bitmap null, so onDraw shows the default circle icon until setImageBitmap is called.
	 */
	public CustomCircleHead(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		bg=BitmapFactory.decodeResource(getResources(), R.drawable.circle_head_bg);
	}

	/**
	 * This constructor sets paint, bg and bitmap. The one-argument constructor delegates here;
	 * the three-argument constructor sets only paint and bg.
	 */
	public CustomCircleHead(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		bg=BitmapFactory.decodeResource(getResources(), R.drawable.circle_head_bg);
		
		// A src from the layout attributes is used when present, and it must be a BitmapDrawable
		// for this cast.
		if(getDrawable()==null)
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.default_circle_icon);
		else
			bitmap=((BitmapDrawable)getDrawable()).getBitmap();
		
		if(GlobalField.isBigScreen)
		{
			bitmap=Bitmap.createScaledBitmap(bitmap, 73, 73, true);
			bitmap=ImageUtil.getRoundedCornerBitmap(bitmap,10.0f);
		}
		else if(GlobalField.screenAttitude==2){
			bitmap=Bitmap.createScaledBitmap(bitmap, 50, 50, true);
			bitmap=ImageUtil.getRoundedCornerBitmap(bitmap,10.0f);
					
		}else
		{
			bitmap=Bitmap.createScaledBitmap(bitmap, 37, 37, true);
			bitmap=ImageUtil.getRoundedCornerBitmap(bitmap);
		}
	}
	
	public CustomCircleHead(Context context) {
		this(context,null);
	}

	private Bitmap bg;
	private Bitmap bitmap;
	private Paint paint; 
	@Override
	public void setImageBitmap(Bitmap bm) {
		// A null argument clears the stored icon so onDraw shows the default one, while the
		// ImageView's own drawable keeps its previous value.
		bitmap=bm;
		if(bitmap!=null)
		{
			if(GlobalField.isBigScreen)
			{
				bitmap=Bitmap.createScaledBitmap(bitmap, 73, 73, true);
				bitmap=ImageUtil.getRoundedCornerBitmap(bitmap,10.0f);
			}
			else if(GlobalField.screenAttitude==2){
				bitmap=Bitmap.createScaledBitmap(bitmap, 50, 50, true);	
				bitmap=ImageUtil.getRoundedCornerBitmap(bitmap,10.0f);
			}else{
				bitmap=Bitmap.createScaledBitmap(bitmap, 37, 37, true);
				bitmap=ImageUtil.getRoundedCornerBitmap(bitmap);
			}	
			super.setImageBitmap(bitmap);
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		if(GlobalField.isBigScreen)
		{
			if(bitmap!=null)
				canvas.drawBitmap(bitmap, 2.0f,14.0f, paint);
			else
				canvas.drawBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.default_circle_icon)).getBitmap(), 2.0f, 14.0f, paint);
			canvas.drawBitmap(bg,0f,0f,paint);
		} else{
			if(bitmap!=null)
				canvas.drawBitmap(bitmap, 2.0f,11.0f, paint);
			else
				canvas.drawBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.default_circle_icon)).getBitmap(), 2.0f, 11.0f, paint);
			canvas.drawBitmap(bg,0f,0f,paint);
		}
	}	
}
