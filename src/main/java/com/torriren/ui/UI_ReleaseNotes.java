/*
 * Shows the release notes layout; a tap on its experience image closes the screen and returns to
 * whatever started it.
 */
package com.torriren.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.torriren.R;
import com.torriren.logic.MelriRelActivity;

public class UI_ReleaseNotes extends MelriRelActivity {
	ImageView btnExperience;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_release_notes);

		btnExperience = (ImageView) findViewById(R.id.btn_experience);
		btnExperience.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
