/*
 * Shows the static protocol layout and does nothing else.
 */
package com.torriren.ui;

import android.os.Bundle;

import com.torriren.R;
import com.torriren.logic.MelriRelActivity;

public class ProtocolActivity extends MelriRelActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.piaoao_protocol);
	}
}
