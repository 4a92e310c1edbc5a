/*
 * Renders one chat message sent by the user (nickname, avatar and a body that is text, image,
 * audio or location) and turns clicks on its parts into listener callbacks or activity launches.
 * initViews inflates the layout and wires click handlers once; setData then fills the views for
 * one IMMessage and can be called again when the row is reused. Clicks read the message and the
 * ChatFriendItem.IMListener stored by setData and setIMListener, so both must be set first.
 * Location rows with no cached address hand thumbnailCallback to AsyncTaskFactory, so that
 * callback must also be set for them.
 */
package com.torriren.ui.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrirel.common.enums.IMContentType;
import com.torriren.service.image.ImageType;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.service.gps.Geo;
import com.torriren.service.image.AsyncImageView;
import com.torriren.service.image.ImageBean;
import com.torriren.ui.MapPiaoXinPositionActivity;
import com.torriren.ui.UI_PiaotuPreview;
import com.torriren.ui.UI_UserHomePage;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.Utils;
import com.melrirel.common.msg.IMMessage;

/**
 * Chat row for a message the user sent. Every click handler dereferences listener and imessage, so
 * setIMListener (or the three-argument constructor) and setData must both run before the row can be
 * clicked.
 */
public class MyIMView extends RelativeLayout implements View.OnClickListener {

	private AsyncImageView headView;
	private TextView nickName;
	private TextView imContent;
	private RelativeLayout layout;
	private RelativeLayout textLayout;
	private AsyncImageView photo;
	private ImageView soundImg;
	private ImageView positionIcon;
	private Context mContext;
	/**
	 * Used only by the location branch of setData, where it is passed to addLocationTask; set it
	 * through the three-argument constructor or setCallback.
	 */
	private AsyncTaskFactory.IResultCallback thumbnailCallback;
	private ChatFriendItem.IMListener listener;
	private LinearLayout soundLayout;
	private RelativeLayout playingLayout;
	private MyProgress progress;
	private TextView soundTime;
	IMMessage imessage;
	private long uid;

	/**
	 * Runs from every constructor, so the child views exist before any setter runs. The row and
	 * each clickable child use this object as their click listener.
	 */
	private void initViews(Context context) {

		mContext = context;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.im_myself_item, this, true);

		headView = (AsyncImageView) findViewById(R.id.iv_head);
		headView.setOnClickListener(this);
		nickName = (TextView) findViewById(R.id.im_nickName);
		nickName.setOnClickListener(this);
		imContent = (TextView) findViewById(R.id.im_content);
		layout = (RelativeLayout) findViewById(R.id.news_system_layout);
		textLayout = (RelativeLayout) findViewById(R.id.news_content_layout);
		positionIcon = (ImageView) findViewById(R.id.im_position_icon);
		positionIcon.setOnClickListener(this);
		soundLayout = (LinearLayout) findViewById(R.id.im_sound_layout);
		soundLayout.setOnClickListener(this);

		soundTime = (TextView) findViewById(R.id.sound_time);

		playingLayout = (RelativeLayout) findViewById(R.id.layout_playing);
		progress = (MyProgress) findViewById(R.id.progress);
		// The playing indicator always shows this fixed caption; setData only changes its
		// percentage.
		progress.setSecondText("播放中，点击停止");
		progress.setOnClickListener(this);

		photo = (AsyncImageView) findViewById(R.id.im_img);
		soundImg = (ImageView) findViewById(R.id.im_sound);
		soundImg.setOnClickListener(this);

		// A tap on the row background outside any child is sent to the listener as
		// onDeleteBtnClick with the message id.
		this.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				listener.onDeleteBtnClick(imessage.mid);
			}
		});
		photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photo.setOnClickListener(this);
	}

	/**
	 * Called at the start of each setData so a reused row gets the head background drawable again,
	 * loaded through PiaoaoApplication.resourceContext.
	 */
	private void refreshUI() {

		ImageView iv_head_bg = (ImageView) findViewById(R.id.iv_head_bg);
		iv_head_bg.setImageDrawable(PiaoaoApplication.resourceContext
				.getResources().getDrawable(R.drawable.user_head_bg));
	}

	/**
	 * Dispatches by the clicked view's id. Every branch except the image and head cases may reach
	 * listener, and all of them read imessage, so the row must not be clicked before setData.
	 */
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.news_system_layout:
			listener.onDeleteBtnClick(imessage.mid);
			break;
		case R.id.del_btn:
			listener.onDeleteBtnClick(imessage.mid);
			break;
		case R.id.im_position_icon:
			if (imessage.position != null) {
				intent = new Intent(mContext, MapPiaoXinPositionActivity.class);
				intent.putExtra("latitudeE6", imessage.position.latitudeE6);
				intent.putExtra("longitudeE6", imessage.position.longitudeE6);
				mContext.startActivity(intent);
			} else {
				// no position: treated like a click on the message body
				listener.onDeleteBtnClick(imessage.mid);
			}
			break;
		// The audio views switch to the playing state at once, before the listener starts
		// playback; a later setData recomputes them from playStatus.
		case R.id.im_sound_layout:
			//play sound
			soundLayout.setVisibility(GONE);
			playingLayout.setVisibility(VISIBLE);
			listener.onPlayAudio(imessage);
			break;
		case R.id.im_sound:
			soundLayout.setVisibility(GONE);
			playingLayout.setVisibility(VISIBLE);
			listener.onPlayAudio(imessage);
			break;
		case R.id.progress:
			listener.onStopAudio(imessage);
			break;
		case R.id.im_img:
			if (imessage.rscUrl != null) {
				photoPreview();
			}
			break;
		case R.id.iv_head:
			intent = new Intent(mContext, UI_UserHomePage.class);
			intent.putExtra("USER_ID", imessage.fromUID);
			mContext.startActivity(intent);
			break;
		}
	}

	/**
	 * Off Wi-Fi with bandwidthMode 1, the user must confirm in a dialog before the full image
	 * opens. In every other case UI_PiaotuPreview opens at once with the image URL in the "Url"
	 * extra. Cancel does nothing beyond the dialog's default dismiss.
	 */
	private void photoPreview() {
		if (!Utils.connectWifi()) {
			if (PiaoaoApplication.personalSetting.bandwidthMode == 1) {
				new AlertDialog.Builder(mContext).setMessage(
						R.string.view_big_photo_alert).setPositiveButton(
						R.string.ok, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								intent.setClass(mContext,
										UI_PiaotuPreview.class);
								bundle.putString("Url", imessage.rscUrl);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
							}
						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create().show();

			} else {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.setClass(mContext, UI_PiaotuPreview.class);
				bundle.putString("Url", imessage.rscUrl);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		} else {

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.setClass(mContext, UI_PiaotuPreview.class);
			bundle.putString("Url", imessage.rscUrl);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	}

	public void setIMListener(ChatFriendItem.IMListener listener) {
		this.listener = listener;
	}

	public MyIMView(Context context, AttributeSet attribute) {
		super(context, attribute);
		initViews(context);
	}

	public MyIMView(Context context) {
		super(context);
		initViews(context);
	}

	public MyIMView(Context context, AsyncTaskFactory.IResultCallback Photocallback,
			ChatFriendItem.IMListener listener) {
		super(context);
		initViews(context);
		this.thumbnailCallback = Photocallback;
		this.listener = listener;
	}

	public void setCallback(AsyncTaskFactory.IResultCallback callback) {
		this.thumbnailCallback = callback;
	}

	/**
	 * Binds one message to the row. isShowDel picks between two background drawables. Each
	 * content-type branch sets the visibility of all five body views, so no state from a previous
	 * message survives when the row is reused. playStatus 1 together with a playURL equal to the
	 * message's rscUrl marks this message as the one playing, and percent is then shown on the
	 * progress view.
	 */
	public void setData(IMMessage message, boolean isShowDel, String playURL,
			int playStatus, int percent) {
		this.refreshUI();
		imessage = message;
		if (isShowDel) {
			layout.setBackgroundResource(R.drawable.my_im_bg_del);
		} else {
			layout.setBackgroundResource(R.drawable.my_im_bg);
		}

		nickName.setText(message.fromNickName);

		headView.setUrl(new ImageBean(ImageType.USER_HEAD,
				message.fromUID, message.fromAvatarURL));
		// Text set here is kept only by the default branch. Image and audio hide the text area,
		// and location overwrites it.
		imContent.setText(Utils.parsePiaoxinContent(message.content));

		switch (imessage.contentType) {
		case IMContentType.IMAGE:
			textLayout.setVisibility(GONE);
			positionIcon.setVisibility(GONE);
			soundLayout.setVisibility(GONE);
			playingLayout.setVisibility(GONE);
			photo.setVisibility(VISIBLE);
			photo.setUrl(new ImageBean(ImageType.PHOTO_IM,
					message.mid, message.getMiddleUrl()));
			break;
		case IMContentType.AUDIO:
			textLayout.setVisibility(GONE);
			positionIcon.setVisibility(GONE);

			if (message.content != null) {
				soundTime.setText(message.content);
			}
			// playURL is read only when playStatus is 1, so it must be non-null in that case.
			if (playStatus == 1 && playURL.equals(message.rscUrl)) {
				soundLayout.setVisibility(GONE);
				playingLayout.setVisibility(VISIBLE);
				progress.setProgress(percent);
			} else {
				soundLayout.setVisibility(VISIBLE);
				playingLayout.setVisibility(GONE);
			}

			photo.setVisibility(GONE);
			break;
		case IMContentType.LOCATION:
			textLayout.setVisibility(VISIBLE);
			positionIcon.setVisibility(VISIBLE);
			soundLayout.setVisibility(GONE);
			playingLayout.setVisibility(GONE);

			photo.setVisibility(GONE);

			// Non-empty content is shown as the address. Otherwise the address is looked up from
			// the position in E6 units, divided by 1000000 to get degrees; for example 39904200
			// becomes 39.9042.
			if (message.content != null && message.content.length() > 0) {
				imContent.setText("我的位置:" + message.content);
			} else {
				String url = AsyncTaskFactory
						.getGpsToLocationURL((double) message.position.latitudeE6 / 1000000,
										(double) message.position.longitudeE6 / 1000000);
				String address = Utils.getlocationData(url);
				// When no address comes back, the row shows the distance from
				// PiaoaoApplication.myPosition instead and queues a location task with the same
				// URL and coordinates. thumbnailCallback is passed along to that task.
				if (address == null) {
					imContent.setText("距离:"
							+ Utils.getDistanceDisc(mContext,
									Geo.GetDistance(
											PiaoaoApplication.myPosition,imessage.position)));
					AsyncTaskFactory.getInstance()
					.addLocationTask(this.thumbnailCallback,url,
							String.valueOf((double) message.position.latitudeE6 / 1000000),
							String.valueOf((double) message.position.longitudeE6 / 1000000));
				} else {
					imContent.setText("我的位置:" + Utils.getlocationData(url));
				}
			}
			break;
		default:
			textLayout.setVisibility(VISIBLE);
			positionIcon.setVisibility(GONE);
			soundLayout.setVisibility(GONE);
			playingLayout.setVisibility(GONE);
			photo.setVisibility(GONE);

			imContent.setText(Utils.parsePiaoxinContent(message.content));
			break;
		}
	}

	public void setHeadView(Bitmap head) {
		headView.setImageBitmap(head);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

}
