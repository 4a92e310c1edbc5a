package com.torriren.ui.customview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torriren.R;

/**
 * Setting row with a title, an explanation and a check box; a tap on the row toggles the box.
 */
public class SystemSettingItemCheck extends LinearLayout {

	private TextView mTitle;
	private TextView mContent;
	private CheckBox mCheck;

	public SystemSettingItemCheck(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.system_setting_item_check, this, true);
		mTitle = (TextView) findViewById(R.id.tv_setting_title);
		mContent = (TextView) findViewById(R.id.tv_setting_content);
		mCheck = (CheckBox) findViewById(R.id.btn_setting);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCheck.toggle();
			}
		});
	}

	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	public void setContent(String content) {
		mContent.setText(content);
	}

	public void setAutologin(boolean autoLogin) {
		mCheck.setChecked(autoLogin);
	}

	public boolean getAutoLogin() {
		return mCheck.isChecked();
	}

	/**
	 * Re-skins the title and the check box from the theme's resources.
	 */
	public void refreshUI(Resources res) {
		mTitle.setTextColor(res.getColor(R.color.white));
		mCheck.setButtonDrawable(res.getDrawable(R.drawable.btn_check));
	}
}
