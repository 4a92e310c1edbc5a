/*
 * Main-screen list row for one PiaoXin. initViews inflates piaoxin_piao_bar and wires two click
 * handlers: delete forwards mPiaoXin to the PiaoDelListener, and the head opens UI_UserHomePage
 * for the author. setData refreshes the backgrounds, fills text, date, circle and voice tag, and
 * starts async loads for the head and the optional photo. The photo also narrows the content text,
 * using a width chosen by screen class.
 */
package com.torriren.ui.customview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torriren.service.image.ImageType;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.service.image.AsyncImageView;
import com.torriren.service.image.ImageBean;
import com.torriren.ui.UI_UserHomePage;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.Utils;
import com.melrirel.common.msg.PiaoXin;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 主界面列表类
 */
public class HomePiaoMsgItem extends RelativeLayout {
	/**
	 * Shows GlobalField.defaultPhoto until the async load replaces it.
	 */
	private AsyncImageView photo;

	private TextView userName;

	public TextView piaoContent;

	private TextView replyNumber;

	private TextView piaoTime;

	private AsyncImageView headView;

	private TextView circleName;

	private ImageView deleteBtn;

	private ImageView ivVoiceTag;
	private PiaoDelListener listener;

	private Context mContext;
	/**
	 * The item from the last setData call; both click handlers read it at click time, not when
	 * they were registered.
	 */
	public PiaoXin mPiaoXin;
	/**
	 * Stored by setCallback.
	 */
	private AsyncTaskFactory.IResultCallback thumbnailCallback;

	

	/**
	 * The delete click calls listener without a check, so setIMListener must be called before the
	 * button is shown. The head click needs setData to have set mPiaoXin.
	 */
	private void initViews(Context context) {
		mContext = context;
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.piaoxin_piao_bar, this, true);

		photo = (AsyncImageView) findViewById(R.id.map_piao_photo);
		photo.setDefaultImageBitmap(GlobalField.defaultPhoto);
		userName = (TextView) findViewById(R.id.map_piao_username);
		piaoContent = (TextView) findViewById(R.id.map_piao_content);
		replyNumber = (TextView) findViewById(R.id.map_piao_reply);
		piaoTime = (TextView) findViewById(R.id.map_piao_time);
		headView = (AsyncImageView) findViewById(R.id.iv_head);
		circleName = (TextView) findViewById(R.id.tv_circle_name);
		deleteBtn = (ImageView) findViewById(R.id.del_btn);
		ivVoiceTag= (ImageView) findViewById(R.id.iv_voice_tag);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDeleteBtnClick(mPiaoXin);

			}
		});

		headView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UI_UserHomePage.class);
				intent.putExtra("USER_ID", mPiaoXin.authorUID);
				mContext.startActivity(intent);
			}
		});

	}
	/**
	 * Runs on every setData, reloading the head frame and row background drawables from
	 * PiaoaoApplication.resourceContext.
	 */
	private void refreshUI() {
		((ImageView)findViewById(R.id.iv_head_bg)).setImageDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.user_head_bg));
		findViewById(R.id.map_piao_layout).setBackgroundDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.melrirel_bg));
	}

	public HomePiaoMsgItem(Context context, AttributeSet attribute) {
		super(context, attribute);
		initViews(context);
	}

	public HomePiaoMsgItem(Context context) {
		super(context);
		initViews(context);
	}
	
	public void setCallback(AsyncTaskFactory.IResultCallback photo) {
		this.thumbnailCallback = photo;
	}

	public void setData(PiaoXin msg, boolean isShowDel) {
		refreshUI();
		if (isShowDel) {
			deleteBtn.setVisibility(View.VISIBLE);
		} else {
			deleteBtn.setVisibility(View.GONE);
		}
		mPiaoXin = msg;
		
		// hasAudio is a boxed Boolean. Checking for null first avoids an unboxing exception and
		// treats null as no audio.
		if(msg.hasAudio !=null && msg.hasAudio){
			ivVoiceTag.setVisibility(View.VISIBLE);
		}else{
			ivVoiceTag.setVisibility(View.GONE);
		}

		userName.setText(msg.authorNickName);

		piaoContent.setText(Utils.parsePiaoxinContent(msg
				.retrieveTextContent()));

		// Concatenating with an empty string passes a CharSequence; setText with a bare int would
		// be looked up as a resource id.
		replyNumber.setText(msg.replies + "");
		// The pattern has no year, only month-day and hour:minute, built fresh on each call.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		Date d = new Date(msg.publishDate.longValue());
		String date =format.format(d);
		piaoTime.setText(date);

		if (msg.circle != null && msg.circle.length() > 0) {
			circleName.setVisibility(View.VISIBLE);
			circleName.setText(msg.circle);
		} else {
			circleName.setVisibility(View.GONE);
		}

		// The photo appears only when hasImage is set and a thumbnail URL exists. Then the content
		// width is 160 on a big screen, 115 when screenAttitude is 2, or 90 otherwise; with no
		// photo it fills the parent.
		if (msg.hasImage && msg.retrieveThumbImageUrl() != null) {
			LayoutParams params = (LayoutParams) piaoContent.getLayoutParams();
			if (GlobalField.isBigScreen) {
				params.width = 160;
			}else if (GlobalField.screenAttitude == 2) {
				params.width = 115;
			} else {
				params.width = 90;
			}

			piaoContent.setLayoutParams(params);
			photo.setVisibility(View.VISIBLE);
			photo.setUrl(new ImageBean(ImageType.PHOTO_ON_PIAO_ITEM,msg.pid.longValue(),msg.retrieveThumbImageUrl()));
		} else {
			LayoutParams params = (LayoutParams) piaoContent.getLayoutParams();
			params.width = LayoutParams.FILL_PARENT;
			piaoContent.setLayoutParams(params);
			photo.setVisibility(View.GONE);
		}
		// The author's head is requested on every call, keyed by USER_HEAD and authorUID; a null
		// authorUID throws on unboxing.
		headView.setUrl(new ImageBean(ImageType.USER_HEAD,msg.authorUID.longValue(),msg.authorAvatarURL));
		// Resetting to one line first keeps a reused row from holding on to the three-line
		// minimum. The row is padded to three lines only when a photo is shown and the text is
		// shorter.
		piaoContent.setMinLines(1);
		if(piaoContent.getLineCount()<3&&msg.hasImage&&msg.retrieveThumbImageUrl() != null){
			piaoContent.setMinLines(3);
		}
	}

	/**
	 * Sets the bitmap directly on the AsyncImageView, without an ImageBean.
	 */
	public void setPhoto(Bitmap bitmap) {
		photo.setImageBitmap(bitmap);
	}

	public void setHeadView(Bitmap bitmap) {
		headView.setImageBitmap(bitmap);
	}

	public void setIMListener(PiaoDelListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Receives the item whose delete button was clicked.
	 */
	public interface PiaoDelListener {
		public void onDeleteBtnClick(PiaoXin p);
	}
}
