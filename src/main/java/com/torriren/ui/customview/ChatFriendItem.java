/*
 * Shows one conversation row with the other talker's name and avatar, the last message text, its
 * time, an optional place name and a new-message badge. setData decides which side of an
 * IMMessageTalker is the other party. It does this by comparing both UIDs with the signed-in
 * user's id, then fills every view from that choice. Taps on the delete button, the avatar and the
 * row itself all go to onClick. onClick either reports a delete to the IMListener or starts an
 * activity for the chosen uid. The callback stored by setCallback is read on each setData call and
 * handed to the location lookup.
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
import com.torriren.service.image.AsyncImageView;
import com.torriren.service.image.ImageBean;
import com.torriren.ui.MessageActivity;
import com.torriren.ui.UI_UserHomePage;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.Utils;
import com.melrirel.common.msg.IMMessage;
import com.melrirel.common.msg.IMMessageTalker;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatFriendItem extends RelativeLayout implements android.view.View.OnClickListener{
	Context mContext;
	private IMListener listener;
	private AsyncImageView headView;
	private TextView nickName;
	private TextView userLocation;
	private TextView lastMsg;
	private TextView publishTime;
	private ImageView deleteBtn;
	private ImageView newTag;
	private IMMessageTalker iMessage;
	private long uid;
	private AsyncTaskFactory.IResultCallback thumbnailCallback;//addLocationTask
	
	/**
	 * Inflates the row layout into this view itself (attach set to true), so the findViewById
	 * lookups below search that layout. All three click listeners point at onClick.
	 */
	private void initViews(Context context){
		mContext = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.chat_friend_item, this, true);
		headView = (AsyncImageView) this.findViewById(R.id.iv_head);
		
		headView.setOnClickListener(this);
		nickName = (TextView) this.findViewById(R.id.tv_user_nick_name);
		userLocation = (TextView) this.findViewById(R.id.tv_user_location);
		lastMsg = (TextView) this.findViewById(R.id.tv_sign_word);
		publishTime = (TextView) this.findViewById(R.id.tv_publish_time);
		deleteBtn = (ImageView) this.findViewById(R.id.del_btn);
		deleteBtn.setOnClickListener(this);
		newTag = (ImageView)this.findViewById(R.id.new_tag);
		// Row taps reach onClick's default branch, which opens the conversation.
		setOnClickListener(this);
	}
	
	

	@Override
	public void onClick(View v) {
		// Built on every click but used only by the default branch.
		Intent i = new Intent();
		switch(v.getId()){
			case R.id.del_btn :
				// listener is not null-checked, so setIMListener must be called before the delete
				// button can be tapped.
				listener.onDeleteBtnClick(uid);
				break;
			case R.id.iv_head:
				 Intent intent = new Intent(mContext, UI_UserHomePage.class);
				 intent.putExtra("USER_ID", uid);
				 mContext.startActivity(intent);
				break;
			default:
				// Opens the chat with the uid stored by setData and the name currently shown.
				// SINGLE_TOP lets an instance already at the top of the task receive the intent
				// instead of a new one being stacked.
				i.putExtra("IM_UID", uid);
				i.putExtra("name", nickName.getText().toString());
			    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.setClass(mContext, MessageActivity.class);
				mContext.startActivity(i);
				break;
		}
	}

	/**
	 * Within this class, onClick invokes only onDeleteBtnClick, passing the other talker's uid.
	 */
	public interface IMListener {

		void onPlayAudio(IMMessage message);

		void onStopAudio(IMMessage message);

		void onDeleteBtnClick(Long uid);
	}

	public void setIMListener(IMListener listener){
		this.listener = listener;
	}
	
	public ChatFriendItem(Context context, AttributeSet attribute) {
		super(context, attribute);
		initViews(context);
	}

	public ChatFriendItem(Context context) {
		super(context);
		initViews(context);
	}
	
	public void setCallback(AsyncTaskFactory.IResultCallback photo){
		thumbnailCallback = photo;
	}
	
	/**
	 * Reloads the avatar frame and row background from PiaoaoApplication.resourceContext on each
	 * setData, so the row uses whatever drawables that context supplies at the time.
	 */
	private void refreshUI(){
		((ImageView) this.findViewById(R.id.iv_head_bg)).setImageDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.user_head_bg));
		findViewById(R.id.circle_item).setBackgroundDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.circle_item_bg));
	}
	
	/**
	 * isShowDel sets the delete button's visibility, but a chosen uid of 1 hides it regardless.
	 */
	public void setData(IMMessageTalker iMessage,boolean isShowDel){
		refreshUI();
		this.iMessage = iMessage;
		if(isShowDel){
			deleteBtn.setVisibility(View.VISIBLE);
		}else{
			deleteBtn.setVisibility(View.GONE);
		}
		// Picks the other party: the recipient if the user sent the message, the sender if the
		// user received it, and otherwise the sender unless that UID is null. Example: with own id
		// 5, from 5 and to 9 give uid 9 and toNickName; from 7 and to 9 give uid 7 and
		// fromNickName.
		Long ownUID = PiaoaoApplication.getInstance().getUserId_2();
		Long uid;
		if(ownUID.equals(iMessage.getFromUID())){
			uid = iMessage.getToUID();
			nickName.setText(iMessage.toNickName);
		}else if(ownUID.equals(iMessage.getToUID())){
			uid = iMessage.getFromUID();
			nickName.setText(iMessage.fromNickName);
		}else{
			if(iMessage.getFromUID() == null){
				uid = iMessage.getToUID();
				nickName.setText(iMessage.toNickName);
			}else{
				uid = iMessage.getFromUID();
				nickName.setText(iMessage.fromNickName);
			}
		}
		
		// Unboxes uid, so a null UID on the chosen side throws a NullPointerException here.
		if(uid==1)
		{
			deleteBtn.setVisibility(View.GONE);
		}
		this.uid = uid;
		// Any non-zero count from the data store shows the badge; zero hides it, so a badge from
		// an earlier bind does not stay.
		int newTagCount =  PiaoaoApplication.getInstance().ds.getNewTagById(this.uid);
		if(newTagCount != 0){
			newTag.setVisibility(View.VISIBLE);
		}else{
			newTag.setVisibility(View.GONE);
		}
		
		// Reads lastTime as epoch milliseconds and formats it in the device's default time zone as
		// month-day and 24-hour time, with no year.
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
		String publish = df.format(new Date(iMessage.lastTime));
		publishTime.setText(publish);
		// The avatar follows the same talker that was chosen for the name above.
		if (ownUID.equals(iMessage.fromUID))
			headView.setUrl(new ImageBean(ImageType.USER_HEAD, uid, iMessage.toAvatarURL));
		else if (ownUID.equals(iMessage.toUID))
			headView.setUrl(new ImageBean(ImageType.USER_HEAD, uid, iMessage.fromAvatarURL));
		else
			headView.setUrl(new ImageBean(ImageType.USER_HEAD, uid, iMessage.getFromUID() == null ? iMessage.toAvatarURL : iMessage.fromAvatarURL));
		
		if(iMessage.lastMessage!=null)
		{
			lastMsg.setText(Utils.parsePiaoxinContent(iMessage.lastMessage.content));
			if (iMessage.lastMessage.position != null) {
				// Positions are stored as integer microdegrees, and dividing by 1000000.0 gives
				// degrees, e.g. 39904200 becomes 39.9042. The resulting URL is also the key passed
				// to getlocationData.
				String url = AsyncTaskFactory.getGpsToLocationURL(
						iMessage.lastMessage.position.latitudeE6/1000000.0, iMessage.lastMessage.position.longitudeE6/1000000.0);
				// With no stored place yet, the field is blanked so text from an earlier bind does
				// not linger. A lookup is then queued with thumbnailCallback and the same URL and
				// coordinates.
				if (Utils.getlocationData(url)==null) {
					
					userLocation.setText("");
					
					AsyncTaskFactory.getInstance().addLocationTask(thumbnailCallback, url, 
							String.valueOf(iMessage.lastMessage.position.latitudeE6/1000000.0),
							String.valueOf(iMessage.lastMessage.position.longitudeE6/1000000.0));

				} else {
					userLocation.setText(Utils.getlocationData(url));
				}
			}else {
				userLocation.setText("");
			}
		}else
		{
			// Without a last message, an empty string is still run through parsePiaoxinContent.
			lastMsg.setText(Utils.parsePiaoxinContent(""));
			userLocation.setText("");
		}
		
	}

	/**
	 * Puts a ready bitmap on the avatar view directly rather than through a URL.
	 */
	public void setHeadView(Bitmap head) {
		headView.setImageBitmap(head);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

}
