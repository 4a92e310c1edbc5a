/*
 * Notice banner. It inflates event_layout and shows a Notice's content with HTML markup stripped.
 * A click on the content area hides the banner, removes the notice from the shared
 * GlobalField.notices list and starts an activity chosen by the notice's jumpType. The delete
 * button only hides and removes. After either action, once the shared list is empty, the
 * notice-event broadcast is sent. setData must run before a click, or notice stays null and no
 * jump is attempted.
 */
package com.torriren.ui.customview;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.ui.ChatFriendActivity;
import com.torriren.ui.MessageActivity;
import com.torriren.ui.UI_CircleDetail;
import com.torriren.ui.UI_DetailInfoEdit;
import com.torriren.ui.UI_MutiLayerPiao;
import com.torriren.ui.UI_PiaomsgDetail;
import com.torriren.ui.UI_PublishPiao;
import com.torriren.ui.UI_TopFrame;
import com.torriren.ui.UI_UserHomePage;
import com.melrirel.common.notice.Notice;

/**
 * 
 *提示消息类
 */
public class EventLayout extends RelativeLayout implements View.OnClickListener {

	private TextView content;
	private LinearLayout delBtn;
	private  RelativeLayout layout;

	/**
	 * Set by setData; it is both the key removed from GlobalField.notices and the source of the
	 * jump target.
	 */
	private Notice notice;

	private Context mContext;
	/**
	 * Both the delete button and the content layout report to this view's onClick, which tells
	 * them apart by view id.
	 */
	private void initViews(Context context) {
		mContext = context;
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.event_layout, this, true);

		content = (TextView) findViewById(R.id.event_content_tv);
		delBtn = (LinearLayout) findViewById(R.id.event_del_iv);
		delBtn.setOnClickListener(this);
		
		layout = (RelativeLayout)findViewById(R.id.event_content_layout);
		layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.event_content_layout:
			// Hiding and removal happen before the jump and regardless of jumpType, so an unknown
			// type still dismisses the notice.
			setVisibility(View.GONE);
			GlobalField.notices.remove(notice);
			if (notice!=null&&notice.getJumpTo()!=null) {
			switch (notice.getJumpTo().jumpType) {
			case 1:			
				intent = new Intent(mContext,UI_PiaomsgDetail.class);
				// jumpVal must parse as a long for types 1, 2, 7 and 9, and as an int for type 5.
				// Otherwise the parse throws before the empty-list broadcast check runs.
				intent.putExtra("currentPID", Long.parseLong(notice.getJumpTo().jumpVal));
				intent.putExtra("clickHandle", notice.getJumpTo().clickHandle);            
	            mContext.startActivity(intent);
				break;
			case 2:
				intent =  new Intent(mContext,UI_UserHomePage.class);
				intent.putExtra("USER_ID", Long.parseLong(notice.getJumpTo().jumpVal));
				intent.putExtra("clickHandle", notice.getJumpTo().clickHandle);      
				mContext.startActivity(intent);
				break;
			// The circle name is passed as the raw jumpVal string, without parsing.
			case 3:
				intent = new Intent(mContext,UI_CircleDetail.class);
	            intent.putExtra("circlename", notice.getJumpTo().jumpVal);
	            intent.putExtra("clickHandle", notice.getJumpTo().clickHandle);            
	            mContext.startActivity(intent);
				break;
			case 4:
				intent = new Intent(mContext,UI_DetailInfoEdit.class);
				intent.putExtra("clickHandle", notice.getJumpTo().clickHandle);            
	            mContext.startActivity(intent);
				break;
			// The global tab index is fixed at 3 and the news index is taken from jumpVal, both
			// before the activity starts. CLEAR_TOP with SINGLE_TOP lets an existing UI_TopFrame
			// receive the intent instead of a new one being stacked.
			case 5:
				intent =  new Intent(mContext,UI_TopFrame.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				GlobalField.currentTabIndex = 3;
				if(notice.getJumpTo().jumpVal!=null){
					GlobalField.currentNewsIndex = Integer.parseInt(notice.getJumpTo().jumpVal);
				}
				intent.putExtra("Index",GlobalField.currentTabIndex);
				intent.putExtra("clickHandle", notice.getJumpTo().clickHandle);
				mContext.startActivity(intent);
				break;
			case 6:
				intent = new Intent(mContext, UI_PublishPiao.class);
				intent.putExtra("clickHandle", notice.getJumpTo().clickHandle);            
	            mContext.startActivity(intent);
	            break;
			// A null jumpVal starts nothing, though the notice has already been removed and
			// hidden.
			case 7:
				if(notice.getJumpTo().jumpVal!=null){
					Intent i = new Intent();
				    i.putExtra("IM_UID", Long.parseLong(notice.getJumpTo().jumpVal));
				    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				    i.putExtra("clickHandle", notice.getJumpTo().clickHandle);            
				    i.setClass(mContext, MessageActivity.class);
				    mContext.startActivity(i);
				}
				break;
			case 8:
				intent = new Intent(mContext,ChatFriendActivity.class);
                intent.putExtra("clickHandle", notice.getJumpTo().clickHandle); 
                mContext.startActivity(intent);
				break;
			case 9:
				if(notice.getJumpTo().jumpVal!=null){
					Intent i = new Intent(mContext, UI_MutiLayerPiao.class);
			        i.putExtra("currentPid", Long.parseLong(notice.getJumpTo().jumpVal));
			        i.putExtra("clickHandle", notice.getJumpTo().clickHandle);            
			        mContext.startActivity(i);
				}
				break;
			default:
				break;
			}
			}
			// With two notices queued, the first click leaves one and sends nothing; the second
			// leaves zero and sends the broadcast.
			if (GlobalField.notices.size() == 0) {
				// no notices left
				mContext.sendBroadcast(new Intent("com.piaoao.notice.event"));
			}
			break;
		case R.id.event_del_iv:
			setVisibility(View.GONE);
			GlobalField.notices.remove(notice);
			if (GlobalField.notices.size() == 0) {
				// no notices left
				mContext.sendBroadcast(new Intent("com.piaoao.notice.event"));
			}
			break;
		default:
			break;
		}
	}

	public EventLayout(Context context, AttributeSet attribute) {
		super(context, attribute);
		initViews(context);
	}

	public EventLayout(Context context) {
		super(context);
		initViews(context);
	}

	public void setData(Notice notice) {
		this.notice = notice;
		// Html.fromHtml(...).toString() keeps only the text, dropping tags and styling.
		content.setText(Html.fromHtml(notice.getContent()).toString());
	}

	/**
	 * Toggles only the inner content layout; this view's own visibility, which onClick sets to
	 * GONE, is left unchanged.
	 */
	public void showNotice(boolean isShow){
		if (isShow) {
			layout.setVisibility(View.VISIBLE);
		}else {
			layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Pairs a Notice with a show flag that defaults to true. As a non-static inner class, it needs
	 * an enclosing EventLayout instance to be created.
	 */
	public class NoticeData{
		public boolean isShow = true;
		public Notice notice;
		
		public NoticeData() {
		}

		public NoticeData(Notice notice) {
			this.notice = notice;
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}



	/**
	 * Callback type that receives an inbox message id when deletion is requested.
	 */
	public interface IMListener {
		public void onDeleteBtnClick(Long inboxmessageId);
	}

}
