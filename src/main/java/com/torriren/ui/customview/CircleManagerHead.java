/*
 * Draws a manager's avatar as a rounded, scaled bitmap set inside a fixed frame image. The size
 * follows global screen flags. Big screens get 73 px with a 10 px corner radius, screenAttitude 2
 * gets 50 px with 10 px, and the rest get 37 px with ImageUtil's default rounding. The
 * two-argument constructor and setImageBitmap apply that scaling. onDraw paints the stored bitmap,
 * or the default head when none is stored, then the frame on top.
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

public class CircleManagerHead extends ImageView{
	
	/**
	 * Leaves bitmap null, so onDraw shows the default head until setImageBitmap supplies one.
	 */
	public CircleManagerHead(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bg=BitmapFactory.decodeResource(getResources(), R.drawable.circle_manager_head_bg);
	}

	public CircleManagerHead(Context context, AttributeSet attrs) {
		// This constructor sets paint, bg and bitmap. The one-argument constructor delegates
		// here; the three-argument constructor sets only bg.
		super(context, attrs, 0);
	
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		bg=BitmapFactory.decodeResource(getResources(), R.drawable.circle_manager_head_bg);
		
		// A src from the layout attributes is used when present, and it must be a BitmapDrawable
		// for this cast to succeed.
		if(getDrawable()==null)
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.default_head);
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
	
	public CircleManagerHead(Context context) {
		this(context,null);
	}

	private Bitmap bg;
	private Bitmap bitmap;
	private Paint paint;
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// A null argument clears the stored bitmap so onDraw falls back to the default head, while
		// the ImageView's own drawable keeps its previous value.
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
				canvas.drawBitmap(bitmap, 2.8f,8.8f, paint);
			else
				canvas.drawBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.default_head)).getBitmap(), 2.8f, 8.8f, paint);
			canvas.drawBitmap(bg,0f,0f,paint);
		} else{
			if(bitmap!=null)
				canvas.drawBitmap(bitmap, 2.8f,8.8f, paint);
			else
				canvas.drawBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.default_head)).getBitmap(), 2.8f, 8.8f, paint);
			
			canvas.drawBitmap(bg,0f,0f,paint);
		}
	}		
}
