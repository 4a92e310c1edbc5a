/*
 * Base activity that loads UI resources from a theme package named in the "Skin" preferences and
 * drives a notice overlay shared across screens. onCreate builds the resource context and listens
 * for theme changes; onStart finds the overlay views, wires the toggle icon and registers a
 * broadcast receiver; onResume redraws the overlay and then calls the refreshUI hook. Overlay
 * state lives in static GlobalField values (notices, currentType, isShowNoticeContent,
 * isShowSingleNotice), so each subclass screen shows the same notices, and a delayed task hides a
 * lone notice after six seconds.
 */
package com.torriren.logic;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobclick.android.MobclickAgent;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.service.receive.EventReceive;
import com.torriren.ui.customview.EventLayout;

public class MelriRelActivity extends Activity implements
        OnSharedPreferenceChangeListener {

    /**
     * Values stored in GlobalField.currentType. SINGLE flashes only the newest notice, and MULTIPLE
     * lists them all.
     */
    private static final int SINGLE = 0, MULTIPLE = 1;
    /**
     * Five notice rows found in onStart by the ids event_1 to event_5; the last slot also serves
     * as the row for the single-notice flash.
     */
    private EventLayout[] eventItems;
    /**
     * Kept so the listener registered in onCreate can be removed in onDestroy.
     */
    private SharedPreferences spSkin;
    private RelativeLayout eventLayout;
    private ImageView eventImg;

    /**
     * Listens for the "com.piaoao.notice.event" action; stays null when registration was skipped.
     */
    public EventReceive receiver;

    /**
     * Subclasses set this to false before onStart to skip registering the receiver here, which
     * also skips the unregister in onDestroy.
     */
    public boolean isNeedFatherReceive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        spSkin = getSharedPreferences("Skin",
                Context.MODE_PRIVATE);
        spSkin.registerOnSharedPreferenceChangeListener(this);
        try {
            // The static resource context is what every screen reads drawables from, so a theme
            // package swaps the look app-wide; if the package is not installed, the previous
            // context is kept.
            PiaoaoApplication.resourceContext = createPackageContext(
                    spSkin.getString("themePackage", "com.torriren"),
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // Only the theme key matters; the new package is read back from spSkin and the current
        // screen is redrawn through refreshUI at once.
        if (key.equals("themePackage")) {
            try {
                PiaoaoApplication.resourceContext = createPackageContext(
                        spSkin.getString("themePackage", "com.torriren"),
                        Context.CONTEXT_IGNORE_SECURITY);

                refreshUI(PiaoaoApplication.resourceContext.getResources());
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hook for subclasses to reapply theme resources; called on every resume and after a theme
     * change.
     */
    protected void refreshUI(Resources res) {
        // Do nothing
    };

    @Override
    protected void onResume() {
        // Runs before super.onResume; by now onStart has looked up the overlay views, so the
        // overlay matches the current GlobalField state.
        handlerEvent();
        super.onResume();
        PiaoaoApplication.currentActivity = this;
        MobclickAgent.onResume(this);
        // Reapplies the theme on each return, covering a change made while another screen was in
        // front.
        refreshUI(PiaoaoApplication.resourceContext.getResources());
    };

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        try {

            // If the content view lacks these ids, the resulting exception falls into the catch
            // below and the rest of this setup, receiver included, does not run.
            eventLayout = (RelativeLayout) findViewById(R.id.event_layout);
            eventImg = (ImageView) findViewById(R.id.golbal_menu_event);
            eventImg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Toggles between the full list (MULTIPLE) and the single-notice mode.
                    if (eventLayout.getVisibility() == View.GONE) {
                        GlobalField.isShowNoticeContent = true;
                        GlobalField.currentType = MULTIPLE;
                        eventLayout.setVisibility(View.VISIBLE);
                        eventImg.setImageDrawable(PiaoaoApplication.resourceContext
                                .getResources().getDrawable(
                                        R.drawable.golbal_icon_event_selected));
                        // Fills the now visible list with every current notice.
                        handlerEvent();
                    } else {
                        GlobalField.isShowNoticeContent = false;
                        // Going back to SINGLE leaves isShowSingleNotice as it was, so a lone
                        // notice flashes again only once that flag is set true elsewhere.
                        GlobalField.currentType = SINGLE;
                        eventLayout.setVisibility(View.GONE);
                        eventImg.setImageDrawable(PiaoaoApplication.resourceContext
                                .getResources().getDrawable(
                                        R.drawable.golbal_icon_event_normal));
                    }

                }
            });

            eventItems = new EventLayout[5];
            eventItems[0] = (EventLayout) findViewById(R.id.event_1);
            eventItems[1] = (EventLayout) findViewById(R.id.event_2);
            eventItems[2] = (EventLayout) findViewById(R.id.event_3);
            eventItems[3] = (EventLayout) findViewById(R.id.event_4);
            eventItems[4] = (EventLayout) findViewById(R.id.event_5);
            
            // onStart runs again after each onStop, so register only once
            if (isNeedFatherReceive && receiver == null) {
				// 动态注册一个广播接收器
				receiver = new EventReceive(this);
				// 创建过滤器
				IntentFilter it = new IntentFilter();
				// 为过滤器加入Action
				it.addAction("com.piaoao.notice.event");
				registerReceiver(receiver, it);
			}
        } catch (Exception e) {
        }
        super.onStart();
    }

    public void saveParams() {
        // Do nothing
    }

    /**
     * Redraws the overlay from GlobalField. Each branch first hides all five rows. In list mode,
     * with 3 notices, rows 0 to 2 get notices 0 to 2 and rows 3 and 4 stay hidden; with none, the
     * overlay falls back to SINGLE and both layout and icon are hidden. In single mode with the
     * flag set, only the newest notice (index size - 1, here 2) goes into row 4 and a six-second
     * hide is scheduled.
     */
    public void handlerEvent() {
        if (eventLayout != null) {
            if (GlobalField.isShowNoticeContent) {
                eventItems[0].setVisibility(View.GONE);
                eventItems[1].setVisibility(View.GONE);
                eventItems[2].setVisibility(View.GONE);
                eventItems[3].setVisibility(View.GONE);
                eventItems[4].setVisibility(View.GONE);
                if (GlobalField.notices.size() > 0) {
                    eventImg.setVisibility(View.VISIBLE);
                    eventImg.setImageDrawable(PiaoaoApplication.resourceContext
                            .getResources().getDrawable(
                                    R.drawable.golbal_icon_event_selected));
                    eventLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < GlobalField.notices.size(); i++) {
                        eventItems[i].setData(GlobalField.notices.get(i));
                        eventItems[i].setVisibility(View.VISIBLE);
                    }
                } else {
                    GlobalField.isShowNoticeContent = false;
                    GlobalField.currentType = SINGLE;
                    eventLayout.setVisibility(View.GONE);
                    eventImg.setImageDrawable(PiaoaoApplication.resourceContext
                            .getResources().getDrawable(
                                    R.drawable.golbal_icon_event_normal));
                    eventImg.setVisibility(View.GONE);
                }

            } else {
                if (GlobalField.currentType == SINGLE
                        && GlobalField.isShowSingleNotice) {
                    eventItems[0].setVisibility(View.GONE);
                    eventItems[1].setVisibility(View.GONE);
                    eventItems[2].setVisibility(View.GONE);
                    eventItems[3].setVisibility(View.GONE);
                    eventItems[4].setVisibility(View.GONE);
                    if (GlobalField.notices.size() > 0) {
                        eventImg.setVisibility(View.VISIBLE);
                        eventImg.setImageDrawable(PiaoaoApplication.resourceContext
                                .getResources().getDrawable(
                                        R.drawable.golbal_icon_event_normal));
                        eventLayout.setVisibility(View.VISIBLE);
                        eventItems[4].setData(GlobalField.notices
                                .get(GlobalField.notices.size() - 1));
                        eventItems[4].setVisibility(View.VISIBLE);
                        // Dropping any pending hide before posting restarts the timer, so each new
                        // notice gets the full 6000 ms.
                        eventLayout.removeCallbacks(layoutGone);
                        eventLayout.postDelayed(layoutGone, 6000);
                    } else {
                        eventLayout.setVisibility(View.GONE);
                        eventImg.setImageDrawable(PiaoaoApplication.resourceContext
                                .getResources().getDrawable(
                                        R.drawable.golbal_icon_event_normal));
                        eventImg.setVisibility(View.GONE);
                    }
                } else {
                    // Single mode with the flash flag off keeps the overlay closed while leaving
                    // the icon visible.
                    eventLayout.setVisibility(View.GONE);
                    eventImg.setImageDrawable(PiaoaoApplication.resourceContext
                            .getResources().getDrawable(
                                    R.drawable.golbal_icon_event_normal));
                }
            }
            // The icon is hidden whenever there are no notices, which also covers the branch above
            // that leaves icon visibility untouched.
            if (GlobalField.notices.size() == 0) {
                eventImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ends a single-notice flash; clearing isShowSingleNotice makes later redraws in SINGLE mode
     * keep the overlay closed.
     */
    private Runnable layoutGone = new Runnable() {

        @Override
        public void run() {
            eventLayout.setVisibility(View.GONE);
            GlobalField.isShowSingleNotice = false;

        }
    };

    @Override
    protected void onDestroy() {
    	// Unregisters only when this class did the registering, matching the condition used in
    	// onStart.
    	if (receiver != null&&isNeedFatherReceive) {// 将receiver解除注册
    		unregisterReceiver(receiver);
		}
    	spSkin.unregisterOnSharedPreferenceChangeListener(this);
    	super.onDestroy();
    }
}
