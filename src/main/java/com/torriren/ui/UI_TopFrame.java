/*
 * Hosts five tab activities (map, messages, circles, news, self center) in a TabHost that a bottom
 * RadioGroup drives, and keeps each button's look in step with the selected tab. Every highlight
 * path first resets all buttons with clearBackground, then gives the chosen one its focus icon,
 * blue text and selector background, all taken from PiaoaoApplication.resourceContext. That
 * context is built from the theme package named in the "Skin" preferences and rebuilt when the
 * preference changes. On network events, onCreate reports environment info and may get an update
 * offer, and the first onResume fetches personal settings. A session-timeout broadcast reports the
 * client version, and the reply resets server URLs and logs in again, with GlobalField.isLoging
 * stopping overlapping attempts.
 */
package com.torriren.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.http.HttpClient;
import com.torriren.http.HttpTaskManager;
import com.torriren.http.LogicHttpTask;
import com.torriren.logic.IFActivityCallback;
import com.torriren.logic.preference.PiaoaoPreferenceManager;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.DialogUtil;
import com.torriren.util.Utils;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.result.ServerInfo;
import com.melrirel.common.result.UpdateSite;
import com.melrirel.common.setting.PersonalSetting;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONRpcException;

/**
 * @brief 首个TAB界面
 */
public class UI_TopFrame extends TabActivity implements
        IFActivityCallback, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Undoes the two registrations made in onCreate. The application's top-activity reference and
     * the static mainGroup are cleared only while they still point at this instance, so a newer
     * instance that has already registered itself keeps its references.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.receiver);
        spSkin.unregisterOnSharedPreferenceChangeListener(this);
        if (PiaoaoApplication.getInstance().mTopActivity == this) {
            PiaoaoApplication.getInstance().mTopActivity = null;
            mainGroup = null;
        }
    }

    /**
     * Created and registered for "com.piaoao.session_timeout" in onCreate, unregistered in
     * onDestroy.
     */
    private SessionOutReceiver receiver;


    private TabHost th;
    /**
     * Static, so it is shared by all instances of this activity; set in onCreate and nulled in
     * onDestroy only by the registered top activity.
     */
    private static RadioGroup mainGroup;
    private boolean isClick = false;
    /**
     * Holds the last tab read from preferences in onCreate.
     */
    private int index;
    private RadioButton tabMap;
    private RadioButton tabMelrirel;
    private RadioButton tabCircle;
    private RadioButton tabNews;
    private RadioButton tabUserCenter;
    private PiaoCircle[] circles;
    /**
     * Download task for the update dialog; once non-null, a later press of the download button
     * installs the package instead of starting a new download.
     */
    AsyncTaskFactory.DownLoadUpdateAPK apk;
    AlertDialog dlg;
    /**
     * Cleared by the first onResume even when no user info exists, so personal settings are
     * requested at most once per instance.
     */
    private boolean isRequest = true;//首次请求用户配置

    /**
     * Order matters: viewInit must fill the button fields before the listener or changeCurrentTab
     * can touch them, and the tabs are added in the order that matches indices 0 to 4 used by
     * GlobalField.currentTabIndex.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_topframe);
        // 初始化

        this.receiver = new SessionOutReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.piaoao.session_timeout");
        this.registerReceiver(receiver, filter);

        viewInit();

        mainGroup = (RadioGroup) findViewById(R.id.main_radio);
        th = getTabHost();
        // Each branch stores the tab index, switches the TabHost by tag and highlights the chosen
        // button after clearBackground has reset all five. Example: checking rb_news sets index 3,
        // shows TAB_NEWS, and gives the news button tab_news_focus and text 0xFF00BFFF.
        mainGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int rid) {
                        clearBackground();

                        switch (rid) {
                            case R.id.rb_map:
                                GlobalField.currentTabIndex = 0;
                                th.setCurrentTabByTag("TAB_MAP");
                                tabMap.setBackgroundDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_button_selector));
                                tabMap.setTextColor(0xFF00BFFF);
                                tabMap.setCompoundDrawablesWithIntrinsicBounds(null, PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_map_focus), null, null);
                                break;
                            case R.id.rb_melrirel:
                                GlobalField.currentTabIndex = 1;
                                th.setCurrentTabByTag("TAB_MSG");
                                tabMelrirel.setBackgroundDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_button_selector));
                                tabMelrirel.setTextColor(0xFF00BFFF);
                                tabMelrirel.setCompoundDrawablesWithIntrinsicBounds(null, PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_melrirel_focus), null, null);
                                break;
                            case R.id.rb_circle:
                                GlobalField.currentTabIndex = 2;
                                th.setCurrentTabByTag("TAB_CIRCLE");
                                tabCircle.setBackgroundDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_button_selector));
                                tabCircle.setTextColor(0xFF00BFFF);
                                tabCircle.setCompoundDrawablesWithIntrinsicBounds(null, PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_circle_focus), null, null);
                                break;
                            case R.id.rb_news:
                                GlobalField.currentTabIndex = 3;
                                th.setCurrentTabByTag("TAB_NEWS");
                                tabNews.setBackgroundDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_button_selector));
                                tabNews.setTextColor(0xFF00BFFF);
                                tabNews.setCompoundDrawablesWithIntrinsicBounds(null, PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_news_focus), null, null);
                                break;
                            case R.id.rb_user_center:
                                GlobalField.currentTabIndex = 4;
                                th.setCurrentTabByTag("TAB_HOME");
                                tabUserCenter.setBackgroundDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_button_selector));
                                tabUserCenter.setTextColor(0xFF00BFFF);
                                tabUserCenter.setCompoundDrawablesWithIntrinsicBounds(null, PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_user_center_focus), null, null);
                                break;
                        }
                    }
                });


        th.addTab(th.newTabSpec("TAB_MAP").setIndicator("TAB_MAP")
                .setContent(new Intent(this, MapActivity.class)));
        th.addTab(th.newTabSpec("TAB_MSG").setIndicator("TAB_MSG")
                .setContent(new Intent(this, UI_PiaoMsgList.class)));
        th.addTab(th.newTabSpec("TAB_CIRCLE").setIndicator("TAB_CIRCLE")
                .setContent(new Intent(this, UI_CircleList.class)));
        th.addTab(th.newTabSpec("TAB_NEWS").setIndicator("TAB_NEWS")
                .setContent(new Intent(this, NewsActivity.class)));
        th.addTab(th.newTabSpec("TAB_HOME").setIndicator("TAB_HOME")
                .setContent(new Intent(this, UI_SelfCenter.class)));
        // A stored value of -1 skips restoring, leaving the TabHost on the first tab added
        // (TAB_MAP).
        if ((index = PiaoaoPreferenceManager.getInstance().getLastTab()) != -1) {
            GlobalField.currentTabIndex = index;
            changeCurrentTab(index);
        }
        // onDestroy compares against this registration before clearing it.
        PiaoaoApplication.getInstance().mTopActivity = this;

        HttpClient client = new HttpClient(GlobalField.END_POINT);
        // Sends locale, time zone ID, first non-loopback address (possibly null), client type and
        // version; the reply comes back through onRefresh under reportEnvInfo2, where an
        // UpdateSite result opens the update dialog.
        PiaoaoApplication.getInstance().ls.reportEnvInfo2(Locale.getDefault().toString(), TimeZone.getDefault().getID(), getLocalIpAddress(), getResources().getString(R.string.client_type), getString(R.string.version), this, client);

        spSkin = getSharedPreferences("Skin", MODE_PRIVATE);
        // Registering here makes a later write of "themePackage" call onSharedPreferenceChanged.
        spSkin.registerOnSharedPreferenceChangeListener(this);

        try {
            // Builds a context for the theme package named under "themePackage", defaulting to
            // "com.torriren"; its Resources supply every tab drawable. If the package is not
            // found, resourceContext keeps whatever value it had before.
            PiaoaoApplication.resourceContext = this.createPackageContext(spSkin.getString("themePackage", "com.torriren"), Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }

    private SharedPreferences spSkin;


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the theme key matters; any other key in the "Skin" preferences is ignored.
        if (key.equals("themePackage")) {
            try {
                PiaoaoApplication.resourceContext = this.createPackageContext(spSkin.getString("themePackage", "com.torriren"), Context.CONTEXT_IGNORE_SECURITY);
                // Redraws at once so the new theme shows without waiting for the next onResume.
                refreshUI(PiaoaoApplication.resourceContext.getResources());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the content and tab-bar backgrounds from the given resources, then resets all
     * buttons and re-highlights the tab in GlobalField.currentTabIndex. onResume calls it every
     * time, so the current theme is reapplied whenever the activity comes back.
     */
    private void refreshUI(Resources resources) {

        findViewById(R.id.layout_content).setBackgroundDrawable(resources.getDrawable(R.drawable.home_background));
        mainGroup.setBackgroundDrawable(resources.getDrawable(R.drawable.maintab_toolbar_bg));
        clearBackground();
        changeCurrentTab(GlobalField.currentTabIndex);
    }


    /**
     * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
     * one, IPv4 or IPv6, whichever appears first. Returns null when none exists or a
     * SocketException is thrown.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    /**
     * Unlike the listener, this also calls setChecked(true), which fires the group's listener when
     * that button was not already checked, so the highlight may be applied twice. An index outside
     * 0 to 4 only resets the buttons and leaves the shown tab unchanged.
     */
    private void changeCurrentTab(int index) {
        clearBackground();
        switch (index) {
            case 0:
                th.setCurrentTabByTag("TAB_MAP");
                tabMap.setChecked(true);
                tabMap.setBackgroundDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_button_selector));
                tabMap.setTextColor(0xFF00BFFF);
                tabMap.setCompoundDrawablesWithIntrinsicBounds(null, PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_map_focus), null, null);
                break;
            case 1:
                th.setCurrentTabByTag("TAB_MSG");
                tabMelrirel.setChecked(true);
                tabMelrirel.setBackgroundDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_button_selector));
                tabMelrirel.setTextColor(0xFF00BFFF);
                tabMelrirel.setCompoundDrawablesWithIntrinsicBounds(null, PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_melrirel_focus), null, null);
                break;
            case 2:
                th.setCurrentTabByTag("TAB_CIRCLE");
                tabCircle.setChecked(true);
                tabCircle.setBackgroundDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_button_selector));
                tabCircle.setTextColor(0xFF00BFFF);
                tabCircle.setCompoundDrawablesWithIntrinsicBounds(null, PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_circle_focus), null, null);
                break;
            case 3:
                th.setCurrentTabByTag("TAB_NEWS");
                tabNews.setChecked(true);
                tabNews.setBackgroundDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_button_selector));
                tabNews.setTextColor(0xFF00BFFF);
                tabNews.setCompoundDrawablesWithIntrinsicBounds(null, PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_news_focus), null, null);
                break;
            case 4:
                th.setCurrentTabByTag("TAB_HOME");
                tabUserCenter.setChecked(true);
                tabUserCenter.setBackgroundDrawable(PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_button_selector));
                tabUserCenter.setTextColor(0xFF00BFFF);
                tabUserCenter.setCompoundDrawablesWithIntrinsicBounds(null, PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_user_center_focus), null, null);
                break;
        }
    }

    /**
     * 界面数据初始化
     */
    private void viewInit() {

        // clearBackground and both tab-switch paths dereference these five fields, so this lookup
        // must run first.
        tabMap = (RadioButton) findViewById(R.id.rb_map);
        tabMelrirel = (RadioButton) findViewById(R.id.rb_melrirel);
        tabCircle = (RadioButton) findViewById(R.id.rb_circle);
        tabNews = (RadioButton) findViewById(R.id.rb_news);
        tabUserCenter = (RadioButton) findViewById(R.id.rb_user_center);
    }

    /**
     * clear focused button's background
     */
    private void clearBackground() {
        // Resets every button to its dark icon, white text and no background. It reads
        // PiaoaoApplication.resourceContext, which must be non-null whenever this runs.
        tabMap.setCompoundDrawablesWithIntrinsicBounds(null, PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_map_dark), null, null);
        tabMelrirel.setCompoundDrawablesWithIntrinsicBounds(null, PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_melrirel_dark), null, null);
        tabCircle.setCompoundDrawablesWithIntrinsicBounds(null, PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_circle_dark), null, null);
        tabNews.setCompoundDrawablesWithIntrinsicBounds(null, PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_news_dark), null, null);
        tabUserCenter.setCompoundDrawablesWithIntrinsicBounds(null, PiaoaoApplication.resourceContext.getResources().getDrawable(R.drawable.tab_user_center_dark), null, null);


        tabMap.setTextColor(0xFFFFFFFF);
        tabMelrirel.setTextColor(0xFFFFFFFF);
        tabCircle.setTextColor(0xFFFFFFFF);
        tabNews.setTextColor(0xFFFFFFFF);
        tabUserCenter.setTextColor(0xFFFFFFFF);


        tabMap.setBackgroundDrawable(null);
        tabMelrirel.setBackgroundDrawable(null);
        tabCircle.setBackgroundDrawable(null);
        tabNews.setBackgroundDrawable(null);
        tabUserCenter.setBackgroundDrawable(null);
    }

    /**
     * Requests settings once, clears the push notification, queues a notification-click marker,
     * then reapplies the theme.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isRequest) {
            // Without logged-in user info the request is skipped for good, because isRequest is
            // cleared either way.
            if (GlobalField.myUserInfo != null) {
                HttpClient client = new HttpClient(GlobalField.END_POINT);
                PiaoaoApplication.getInstance().ls.getPersonalSetting(PiaoaoApplication.getInstance().getUserId_2(), this, client);
            }
            isRequest = false;
        }

        // A non-zero pushTag extra means the activity was opened from the push notification, so
        // that notification is removed.
        int pushTag = getIntent().getIntExtra("pushTag", 0);
        if (pushTag != 0) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(GlobalField.PUSH_NOTI_CODE);
        }
        //点击通知栏
        if (GlobalField.toReportStrs == null) {
            GlobalField.toReportStrs = new ArrayList<String>();
        }

        // The extra is removed after it is queued, so later resumes with the same intent do not
        // add it again.
        String toReport = getIntent().getStringExtra("clickHandle");
        if (toReport != null) {
            GlobalField.toReportStrs.add(toReport);
            getIntent().removeExtra("clickHandle");
        }
        refreshUI(PiaoaoApplication.resourceContext.getResources());
    }

    /**
     * 接口异常.
     */
    @Override
    public void onException(LogicHttpTask invocation, JSONRpcException e) {
        // Clearing the flag lets the next session-timeout broadcast start a new re-login; all
        // three exception overloads do only this.
        GlobalField.isLoging = false;
    }

    @Override
    public void onException(LogicHttpTask invocation, Throwable e) {
        GlobalField.isLoging = false;
    }

    @Override
    public void onException(LogicHttpTask invocation, PiaoException e) {
        GlobalField.isLoging = false;
    }

    private DialogUtil dialogUtil = new DialogUtil();

    /**
     * The update preference is marked before the dialog is built, so the dialog appears only while
     * getUpdate still returns false. The first press on download starts the download, hides the
     * buttons and shows cancel1. When progress reaches 100 the buttons return, and the next press
     * on download finds apk set, closes the dialog and installs "piaoxin.apk".
     */
    private void showUpdateDialog(UpdateSite site) {
        if (!PiaoaoPreferenceManager.getInstance().getUpdate()) {
            PiaoaoPreferenceManager.getInstance().putUpdate();
            final LinearLayout view = (LinearLayout) View.inflate(this, R.layout.update_layout, null);
            final TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(getResources().getString(R.string.update_alert, site.newestVersion));
            tv.setTextColor(0xFFFFFFFF);
            final ProgressBar bar = (ProgressBar) view.findViewById(R.id.down_pb);
            Button ok = (Button) view.findViewById(R.id.update_dl);
            Button cancel = (Button) view.findViewById(R.id.update_cancel);
            final Button cancel1 = (Button) view.findViewById(R.id.update_cancel1);
            final LinearLayout btns = (LinearLayout) view.findViewById(R.id.update_btns);
            final DialogUtil util = new DialogUtil();
            util.create(this, view);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.update_dl) {
                        if (apk == null) {
                            btns.setVisibility(View.GONE);
                            tv.setText("正在下载中0%...");
                            cancel1.setVisibility(View.VISIBLE);
                            apk = AsyncTaskFactory.getInstance().addDownLoadAPK(new AsyncTaskFactory.ProgressCallback() {
                                @Override
                                public void resultCallback(int result) {
                                    // The callback reports -1 for failure and a percentage
                                    // otherwise; only 100 brings back the buttons.
                                    if (result != -1) {
                                        tv.setText(new StringBuffer().append("正在下载中").append(result).append("..."));
                                        bar.setProgress(result);
                                        if (result == 100) {
                                            btns.setVisibility(View.VISIBLE);
                                            tv.setText("下载完成,是否安装?");
                                            cancel1.setVisibility(View.GONE);

                                        }
                                    } else {
                                        tv.setText("下载失败");
                                    }
                                }
                            }, site.downloadSiteURL);
                        } else {
                            util.closeDialog();
                            Utils.installAPP(UI_TopFrame.this, "piaoxin.apk");
                        }

                    } else if (v.getId() == R.id.update_cancel) {
                        util.closeDialog();
                    } else if (v.getId() == R.id.update_cancel1) {
                        // cancel1 is visible only during a download; it stops the task if one was
                        // started, then closes the dialog.
                        if (apk != null) {
                            apk.cancel();
                        }
                        util.closeDialog();
                    }
                }
            };
            ok.setOnClickListener(clickListener);
            cancel.setOnClickListener(clickListener);
            cancel1.setOnClickListener(clickListener);
            util.showDialog();
        }
    }

    @Override
    public void onRefresh(LogicHttpTask invocation, Object result) {
        // Results are dispatched by invocation id; ids not listed here are ignored.
        switch (invocation.id) {
            case InvocationIds.reportClientVersion:
                // Stored login params: index 0 is the email and index 1 is the password.
                String[] account = PiaoaoPreferenceManager.getInstance().getPiaoaoLoginParams();
                String password = account[1];
                String email = account[0];
                ServerInfo serverInfo = (ServerInfo) result;
                GlobalField.imageDownloadBaseURL = serverInfo.imageDownloadBaseURL;
                GlobalField.imageUploadBaseURL = serverInfo.imageUploadBaseURL;
                // END_POINT must be replaced before the HttpClient below is built, so that login
                // goes to the new logical server.
                GlobalField.END_POINT = serverInfo.logicalServerURL;
                HttpClient client = new HttpClient(GlobalField.END_POINT);
                PiaoaoApplication.getInstance().ls.login(email, password, 1, GlobalField.clientEnv, this, client);
                // The flag is cleared once the login call has been issued, not when it completes,
                // so a timeout broadcast arriving meanwhile can start another round.
                GlobalField.isLoging = false;
                break;

            case InvocationIds.getPersonalSetting:
                PiaoaoApplication.personalSetting = (PersonalSetting) result;
                // Stores the settings app-wide and saves their push type as the last known push
                // setting.
                PiaoaoPreferenceManager.getInstance().saveLastPersonPushSetting(PiaoaoApplication.personalSetting.pushType);
                break;

            case InvocationIds.reportEnvInfo2:
                // Other result types for this call bring no update offer and are ignored.
                if (result instanceof UpdateSite) {
                    UpdateSite site = (UpdateSite) result;
                    showUpdateDialog(site);
                }
                break;
        }
    }

    /**
     * Sets isLoging first so further timeout broadcasts are ignored. It then shows the timeout
     * toast and sends "ds.reportClientVersion" with platform, language, version and "ARM" to a
     * fixed service endpoint. The ServerInfo reply continues the re-login in onRefresh.
     */
    public void request() {
        GlobalField.isLoging = true;
        Toast.makeText(PiaoaoApplication.globalContext, R.string.login_timeout, Toast.LENGTH_SHORT).show();
        HttpClient client = new HttpClient("http://ds.server.example:8080/DsWebService/JSON-RPC");
        LogicHttpTask task = new LogicHttpTask(1, "ds.reportClientVersion",
                new Object[]{"android", Locale.getDefault().getLanguage(),
                        getResources().getString(R.string.version), "ARM"}, this, client);
        HttpTaskManager.getInstance().doTask(task);
    }

    /**
     * Turns the session-timeout broadcast into one call to request(), skipped while a re-login is
     * already in progress.
     */
    class SessionOutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!GlobalField.isLoging)
                request();
        }
    }

}
