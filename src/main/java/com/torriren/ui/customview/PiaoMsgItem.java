/*
 * Builds one post row by inflating its layout into itself and binding a PiaoXin to its views
 * through setData. The avatar and the photo load through AsyncImageView from ImageBeans built from
 * the author uid and the post id. A tap on the avatar opens UI_UserHomePage for the author. Both
 * that tap and rebind read the post stored by the last setData, so setData must run before either.
 */
package com.torriren.ui.customview;

import android.content.Context;
import android.content.Intent;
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
 * One post row: avatar, name, text, optional photo and voice tag, reply count and time. On the
 * map (setMapBar) the same row is shown as a bubble.
 */
public class PiaoMsgItem extends RelativeLayout {

	private AsyncImageView headView;
	private AsyncImageView photo;
	private TextView userName;
	private TextView piaoContent;
	private TextView replyNumber;
	private TextView piaoTime;
	private ImageView ivVoiceTag;

	public PiaoXin mPiaoXin;
	private Context mContext;
	private AsyncTaskFactory.IResultCallback thumbnailCallback;

	/**
	 * Both constructors call this. Inflating with attachToRoot true puts the layout's views under
	 * this row, so findViewById on the row finds them.
	 */
	private void initViews(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.piaomsg_item, this, true);
		headView = (AsyncImageView) findViewById(R.id.iv_head);
		photo = (AsyncImageView) findViewById(R.id.iv_image);
		// The photo shows this shared bitmap until its download ends. The avatar keeps the src
		// from the layout.
		photo.setDefaultImageBitmap(GlobalField.defaultPhoto);
		userName = (TextView) findViewById(R.id.tv_user_name);
		piaoContent = (TextView) findViewById(R.id.tv_content);
		replyNumber = (TextView) findViewById(R.id.tv_reply_num);
		piaoTime = (TextView) findViewById(R.id.tv_time);
		ivVoiceTag = (ImageView) findViewById(R.id.iv_voice_tag);
		// The click reads mPiaoXin when tapped, so it follows the latest setData.
		headView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UI_UserHomePage.class);
				intent.putExtra("USER_ID", mPiaoXin.authorUID);
				mContext.startActivity(intent);
			}
		});
	}

	public PiaoMsgItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public PiaoMsgItem(Context context) {
		super(context);
		initViews(context);
	}

	public void setCallback(AsyncTaskFactory.IResultCallback callback) {
		thumbnailCallback = callback;
	}

	/**
	 * Every optional view is shown or hidden on each call, since rows are reused.
	 */
	public void setData(PiaoXin piaoXin) {
		mPiaoXin = piaoXin;
		((ImageView) findViewById(R.id.iv_head_bg)).setImageDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.user_head_bg));
		userName.setText(piaoXin.authorNickName);
		piaoContent.setText(Utils.parsePiaoxinContent(piaoXin.retrieveTextContent()));
		replyNumber.setText(piaoXin.replies + "");
		// publishDate is read as epoch milliseconds. The pattern drops the year, so only month,
		// day, hour and minute show.
		piaoTime.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(piaoXin.publishDate.longValue())));
		// hasAudio is a Boolean, so a null value hides the tag just as false does.
		ivVoiceTag.setVisibility(piaoXin.hasAudio != null && piaoXin.hasAudio ? View.VISIBLE : View.GONE);
		if (piaoXin.retrieveThumbImageUrl() != null) {
			photo.setVisibility(View.VISIBLE);
			// The bean is built from the post id, which keeps a photo apart from an avatar built
			// from a uid.
			photo.setUrl(new ImageBean(ImageType.PHOTO_ON_PIAO_ITEM, piaoXin.pid.longValue(), piaoXin.retrieveThumbImageUrl()));
		} else {
			photo.setVisibility(View.GONE);
		}
		headView.setUrl(new ImageBean(ImageType.USER_HEAD, piaoXin.authorUID.longValue(), piaoXin.authorAvatarURL));
	}

	/**
	 * Gives the row the bubble background it has on the map.
	 */
	public void setMapBar() {
		findViewById(R.id.main_layout).setBackgroundDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.melrirel_bg));
	}

	/**
	 * Binds the stored post again, which requests both images once more. Images already in the
	 * memory cache show at once.
	 */
	public void rebind() {
		setData(mPiaoXin);
	}
}
