package com.torriren.ui.customview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torriren.R;

/**
 * Setting row with a title, the current choice and an arrow. The row itself takes the click.
 */
public class SystemSettingItemSelect extends LinearLayout {

	private TextView mTitle;
	private TextView mContent;

	public SystemSettingItemSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.system_setting_item_select, this, true);
		mTitle = (TextView) findViewById(R.id.tv_setting_title);
		mContent = (TextView) findViewById(R.id.tv_setting_content);
	}

	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	public void setContent(String content) {
		mContent.setText(content);
	}

	/**
	 * Re-skins the title and the arrow from the theme's resources.
	 */
	public void refreshUI(Resources res) {
		mTitle.setTextColor(res.getColor(R.color.white));
		((ImageView) findViewById(R.id.iv_setting_flag)).setImageDrawable(res.getDrawable(R.drawable.setting_flag));
	}
}
