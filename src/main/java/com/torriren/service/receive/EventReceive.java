/*
 * Forwards every broadcast it receives to the MelriRelActivity given at construction by calling
 * its handlerEvent, ignoring the context and intent.
 */
package com.torriren.service.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torriren.logic.MelriRelActivity;

public class EventReceive extends BroadcastReceiver{
	private MelriRelActivity activity = null;
	
	public EventReceive(MelriRelActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.handlerEvent();
	}
}
