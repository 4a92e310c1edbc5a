/*
 * Shows one post in a circle list: author avatar and name, text, reply count, publish time, circle
 * name, an audio marker and an optional thumbnail. setData stores the post in mPiaoXin and rebinds
 * every view. The avatar tap handlers read mPiaoXin at tap time, so they follow the most recent
 * bind. The avatar is loaded into both a normal head and a manager head, and showCircleManager or
 * showNormalHead chooses which layout is visible. rebind repeats setData with the stored post.
 */
package com.torriren.ui.customview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class CirclePiaoMsgItem extends RelativeLayout {

	private AsyncImageView photo;
	private TextView userName;
	public TextView piaoContent;
	private TextView replyNumber;
	private TextView piaoTime;
	private TextView circleName;
	private AsyncImageView headView;
	private AsyncImageView managerHead;
	private RelativeLayout managerHeadLayout;
	private RelativeLayout normalHeadLayout;
	
	private LinearLayout layoutCircleName;
	private ImageView ivVoiceTag;
	
	/**
	 * Null until the first setData.
	 */
	public PiaoXin mPiaoXin;
	private Context mContext;
	private AsyncTaskFactory.IResultCallback thumbnailCallback;
	
	private ImageView managerHeadBg;
	private ImageView normalHeadBg;
	
	/**
	 * Used only to read the display width when sizing the text beside a thumbnail.
	 */
	private WindowManager mManager;

	private void initViews(Context context) {
		mContext = context;
		mManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.circle_piaomsg_item, this, true);
		photo = (AsyncImageView) this.findViewById(R.id.map_piao_photo);
		photo.setDefaultImageBitmap(GlobalField.defaultPhoto);
		userName = (TextView) this.findViewById(R.id.map_piao_username);
		piaoContent = (TextView) this.findViewById(R.id.map_piao_content);
		replyNumber = (TextView) this.findViewById(R.id.map_piao_reply);
		piaoTime = (TextView) this.findViewById(R.id.map_piao_time);
		headView = (AsyncImageView) findViewById(R.id.iv_head);
		circleName = (TextView) findViewById(R.id.tv_circle_name);
		layoutCircleName = (LinearLayout) findViewById(R.id.map_piao_circle);
		
		managerHead=(AsyncImageView) findViewById(R.id.iv_manager_head);
		
		ivVoiceTag = (ImageView)findViewById(R.id.iv_voice_tag);
		
		normalHeadLayout=(RelativeLayout) findViewById(R.id.normal_head);
		managerHeadLayout=(RelativeLayout) findViewById(R.id.manager_head);
		managerHeadBg=(ImageView) findViewById(R.id.iv_manager_head_bg);
		normalHeadBg=(ImageView) findViewById(R.id.iv_head_bg);
	}
	
	/**
	 * The two head layouts are toggled as a pair, so after either call exactly one is visible.
	 * Both already hold the avatar URL from setData.
	 */
	public void showCircleManager(){
		normalHeadLayout.setVisibility(View.GONE);
		managerHeadLayout.setVisibility(View.VISIBLE);
	}
	
	public void showNormalHead(){
		normalHeadLayout.setVisibility(View.VISIBLE);
		managerHeadLayout.setVisibility(View.GONE);
	}
	
	public CirclePiaoMsgItem(Context context, AttributeSet attribute) {
		super(context, attribute);
		initViews(context);
	}

	public CirclePiaoMsgItem(Context context) {
		super(context);
		initViews(context);
	}
	
	public void setCallback(AsyncTaskFactory.IResultCallback photo){
		thumbnailCallback = photo;
	}
	
	/**
	 * Rebinds every view for piaoXin. rebind calls this again with the stored post.
	 */
	public void setData(PiaoXin piaoXin) {
		refreshUI();
		
		mPiaoXin = piaoXin;
		
		// Listeners are replaced on every bind and read mPiaoXin when tapped, so they open the
		// home page of the current post's author.
		headView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UI_UserHomePage.class);
				intent.putExtra("USER_ID", mPiaoXin.authorUID);
				mContext.startActivity(intent);
			}
		});
		
		managerHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UI_UserHomePage.class);
				intent.putExtra("USER_ID", mPiaoXin.authorUID);
				mContext.startActivity(intent);
			}
		});
		userName.setText(piaoXin.authorNickName);
		piaoContent.setText(Utils.parsePiaoxinContent(piaoXin.retrieveTextContent()));
		// Appending to an empty string turns the count into text, so setText is not handed a
		// number; its int overload expects a resource id.
		replyNumber.setText(piaoXin.replies+"");
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
		String publish = df.format(new Date(piaoXin.publishDate));
		piaoTime.setText(publish);
		
		// A null or empty circle name hides the circle row.
		if (piaoXin.circle != null && piaoXin.circle.length() > 0) {
			layoutCircleName.setVisibility(VISIBLE);
			circleName.setText(piaoXin.circle);
		}else {
			layoutCircleName.setVisibility(GONE);
		}
		
		//设置语音标志
		if (piaoXin.hasAudio!=null && piaoXin.hasAudio) {
			ivVoiceTag.setVisibility(View.VISIBLE);
		}else {
			ivVoiceTag.setVisibility(View.GONE);
		}
		// With a thumbnail, the text is narrowed to sit beside it: 160 px when the display is
		// wider than 320 px, else 115 px. For example, a 480 px wide display gives 160.
		if(piaoXin.hasImage && piaoXin.retrieveThumbImageUrl() != null){
			RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) this.piaoContent.getLayoutParams();
			if(mManager.getDefaultDisplay().getWidth()>320){
				linearParams.width  = 160;
			}else{
				linearParams.width  = 115;
			}
			this.piaoContent.setLayoutParams(linearParams);
			photo.setVisibility(View.VISIBLE);
			photo.setUrl(new ImageBean (2, piaoXin.getPid(), piaoXin.retrieveThumbImageUrl()));
		}else{
			RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) this.piaoContent.getLayoutParams();
			// -1 is MATCH_PARENT, so the text takes the full width when no thumbnail is shown.
			linearParams.width  = -1;
			this.piaoContent.setLayoutParams(linearParams);
			photo.setVisibility(View.GONE);
		}
		headView.setUrl(new ImageBean (0, piaoXin.authorUID, piaoXin.authorAvatarURL));
		// The manager head gets the same avatar, so switching layouts later needs no new load.
		managerHead.setUrl(new ImageBean (0, piaoXin.authorUID, piaoXin.authorAvatarURL));

		//当前行数小于3时把他设置为3行的高度
		piaoContent.setMinLines(1);
		if (piaoContent.getLineCount()<3 && piaoXin.hasImage && piaoXin.retrieveThumbImageUrl() != null) {
			piaoContent.setMinLines(3);
		}
	}
	
	/**
	 * Reloads the card background and both head frames from PiaoaoApplication.resourceContext, so
	 * each bind or rebind uses that context's current drawables.
	 */
	private void refreshUI(){
		findViewById(R.id.map_piao_layout).setBackgroundDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.melrirel_bg));
		normalHeadBg.setImageDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.user_head_bg));
		managerHeadBg.setImageDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.circle_manager_head_bg));
	}

	public void setPhoto(Bitmap photo) {
		this.photo.setImageBitmap(photo);
	}

	public void setHeadView(Bitmap head) {
		headView.setImageBitmap(head);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	/**
	 * Throws if called before setData: mPiaoXin is then null, and setData reads its fields.
	 */
	public void rebind(){
		setData(mPiaoXin);
	}
}
