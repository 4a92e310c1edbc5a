/*
 * News list row. It inflates dahe_news_item into itself and keeps references to its child views;
 * setData then fills them from one PiaoXin. The thumbnail is loaded asynchronously by the
 * AsyncImageView, keyed by PHOTO_LIST and the pid.
 */
package com.torriren.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torriren.service.image.ImageType;
import com.torriren.R;
import com.torriren.service.image.AsyncImageView;
import com.torriren.service.image.ImageBean;
import com.torriren.util.Utils;
import com.melrirel.common.msg.PiaoXin;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DaheNewsItem extends RelativeLayout{

	/**
	 * Created once per row in initViews and reused by every setData call.
	 */
	private SimpleDateFormat format;
	
	AsyncImageView head;
	TextView subject,content,replyNum,publishDate;
	
	public DaheNewsItem(Context context, AttributeSet attributeSet) {  
		super(context, attributeSet);  
		initViews(context);   
	}  

	public DaheNewsItem(Context context) {  
		super(context);   
		initViews(context);   
	}
	
	private void initViews(Context context) {
		format = new SimpleDateFormat("yyyy-MM-dd");
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.dahe_news_item, this, true);
		
		head = (AsyncImageView)findViewById(R.id.iv_news_head);
		subject = (TextView)findViewById(R.id.tv_subject);
		content = (TextView)findViewById(R.id.tv_content);
		replyNum = (TextView)findViewById(R.id.tv_replies);
		publishDate = (TextView)findViewById(R.id.tv_time);
	}
	
	public void setData(PiaoXin piaoXin){
		// pid is unboxed here, so a null pid throws before any text is set.
		head.setUrl(new ImageBean(ImageType.PHOTO_LIST,piaoXin.pid.longValue(),piaoXin.retrieveThumbImageUrl()));
		subject.setText(piaoXin.getSubject());
		content.setText(Utils.parsePiaoxinContent(piaoXin.retrieveTextContent()));
		// The reply count is concatenated into a String with a fixed suffix, so it is shown as
		// text.
		replyNum.setText(piaoXin.getReplies()+"回复");
		// publishDate is taken as epoch milliseconds and shown as year-month-day with hyphens.
		publishDate.setText(format.format(new Date(piaoXin.getPublishDate().longValue())));
	}
	
}
