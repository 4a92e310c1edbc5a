/*
 * Framed avatar view. The constructor and setImageBitmap both scale the head image to a fixed
 * square chosen by GlobalField screen flags, round its corners and keep the result in bitmap.
 * onDraw then paints that bitmap with the user_head_bg frame on top. onDraw never calls
 * super.onDraw, so the ImageView's own drawable is not painted by this class.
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

import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.util.ImageUtil;
import com.torriren.util.ThumbnailUtils;

public class CustomHead extends ImageView {
	private Paint paint;
	/**
	 * Scaled, rounded head image that onDraw paints; while it is null, onDraw decodes default_head
	 * on every draw instead.
	 */
	private Bitmap bitmap;
	/**
	 * Frame drawn last at (0,0), over the head image. It is decoded from
	 * PiaoaoApplication.resourceContext, not from this view's context.
	 */
	private Bitmap bg;

	public CustomHead(Context context) {
		this(context, null);
	}

	public CustomHead(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		bg = BitmapFactory.decodeResource(PiaoaoApplication.resourceContext
				.getResources(), R.drawable.user_head_bg);
		// An image given in the layout XML is used when present; otherwise default_head is the
		// starting image.
		if (getDrawable() == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_head);
		} else {
			bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
		}
		// Big screen gives 73x73 and screenAttitude 2 gives 50x50, both with corner radius 10; any
		// other case gives 37x37 with the one-argument rounding.
		if (GlobalField.isBigScreen) {
			bitmap = Bitmap.createScaledBitmap(bitmap, 73, 73, true);
			bitmap = ImageUtil.getRoundedCornerBitmap(bitmap, 10);
		} else if(GlobalField.screenAttitude == 2){
			bitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
			bitmap = ImageUtil.getRoundedCornerBitmap(bitmap, 10);
		} else {
			bitmap = Bitmap.createScaledBitmap(bitmap, 37, 37, true);
			bitmap = ImageUtil.getRoundedCornerBitmap(bitmap);
		}
	}

	public CustomHead(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bg = BitmapFactory.decodeResource(PiaoaoApplication.resourceContext
				.getResources(), R.drawable.user_head_bg);
	}

	public void setImageBitmap(Bitmap bm) {

		// The old bitmap is recycled before it is replaced. A null bm leaves bitmap null, skips
		// super.setImageBitmap and makes onDraw fall back to default_head.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = bm;
		if (bitmap != null) {
			if (GlobalField.isBigScreen) {
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, 73, 73);
				bitmap = ImageUtil.getRoundedCornerBitmap(bitmap, 10);
			} else if(GlobalField.screenAttitude == 2){
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, 50, 50);
				bitmap = ImageUtil.getRoundedCornerBitmap(bitmap, 10);
			} else {
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, 37, 37);
				bitmap = ImageUtil.getRoundedCornerBitmap(bitmap);
			}
			super.setImageBitmap(bitmap);
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {

		// A 73x73 head drawn at (2,3) spans x 2 to 75 and y 3 to 76 under the frame; the 50 and 37
		// sizes share the (1,2) offset.
		if (GlobalField.isBigScreen) {
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, 2, 3, paint);
			} else {
				canvas.drawBitmap(((BitmapDrawable) getResources().getDrawable(
						R.drawable.default_head)).getBitmap(), 2, 3, paint);
			}
			canvas.drawBitmap(bg, 0, 0, paint);
		} else {
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, 1, 2, paint);
			} else {
				canvas.drawBitmap(((BitmapDrawable) getResources().getDrawable(
						R.drawable.default_head)).getBitmap(), 1, 2, paint);
			}
			canvas.drawBitmap(bg, 0, 0, paint);
		}

	}
}
