/*
 * Shows an about screen whose only control is a back image that finishes the activity. refreshUI
 * reapplies the backgrounds, title colour and back icon from whatever Resources it is given.
 */
package com.torriren.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriren.R;
import com.torriren.logic.MelriRelActivity;

public class UI_AboutUs extends MelriRelActivity {

	ImageView btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_about_melrirel);
		
		btnBack = (ImageView) findViewById(R.id.btn_back);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Called last, after btnBack is assigned, because refreshUI dereferences btnBack and would
		// throw if it ran before this point.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void refreshUI(Resources resources) {
		findViewById(R.id.layout_main).setBackgroundDrawable(resources.getDrawable(R.drawable.home_background));
		findViewById(R.id.layout_title).setBackgroundDrawable(resources.getDrawable(R.drawable.global_bg));
		
		((TextView) findViewById(R.id.tv_title)).setTextColor(resources.getColor(R.color.title_color));
		btnBack.setImageDrawable(resources.getDrawable(R.drawable.btn_back_selector));
	}

}
