/*
 * Runs the main map screen: it centres a custom map view on the device position or a stored or
 * default point, loads nearby messages for the visible area and shows them as markers, a slide-in
 * card or a list screen. Location comes from the application's location source; when the GPS and
 * network providers are both off, a dialog offers the system settings and falls back to a stored
 * or default point. Manual locating goes in steps: search a place name on a worker thread, drag
 * the flag and confirm it, then reverse-geocode the flag. Worker results come back to the UI
 * thread as numbered messages on mHandler. The map view reports taps through onClick(ArrayList),
 * and the Back key steps back through these modes before asking to exit.
 */
package com.torriren.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.http.HttpClient;
import com.torriren.http.LogicHttpTask;
import com.torriren.logic.IFActivityCallback;
import com.torriren.logic.MelriRelActivity;
import com.torriren.logic.preference.PiaoaoPreferenceManager;
import com.torriren.service.MainService;
import com.torriren.ui.customview.MapView;
import com.torriren.ui.customview.PiaoMsgItem;
import com.torriren.ui.customview.ZoomControls;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.DialogUtil;
import com.torriren.util.ExecutorCenter;
import com.torriren.util.GpsUtil;
import com.torriren.util.MapViewOnClickListener;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.geo.Point;
import com.melrirel.common.geo.PointInfo;
import com.melrirel.common.msg.PiaoXin;
import com.melrirel.common.msg.PiaoXinPage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONRpcException;

/**
 * Acts as the HTTP callback for message queries, the click listener for its own views and the tap
 * listener of the map view.
 */
public class MapActivity extends MelriRelActivity implements
                IFActivityCallback, View.OnClickListener, MapViewOnClickListener {
        

        /**
         * Progress dialog shown while a worker task runs; each task closes it itself before
         * posting its result.
         */
        private DialogUtil dialogUtil = new DialogUtil();
        private LinearLayout mapLocationLayout;
        private ImageView mapLocationSearch;
        private EditText mapLocationEdit;
        private ImageView mapConfirmImg;
        private MapView myView;
        /**
         * Forwarded as an extra when request code 100 returns OK.
         */
        private String imageFilePath = "";
        private PiaoMsgItem piaoMsgLayout;
        /**
         * Called when the message card's async work ends, so the card redraws with the loaded
         * result.
         */
        private AsyncTaskFactory.IResultCallback thumbnailCallback = new AsyncTaskFactory.IResultCallback() {
                @Override
                public void resultCallback(AsyncTaskFactory.AsyncResult result) {
                	
                        piaoMsgLayout.rebind();
                }
        };

		private ImageView titleLocation;
		private ImageView titlePublish;
		private LinearLayout handLocation;
		private LinearLayout autoLocation;
		private LinearLayout menuLayout;


        /**
         * Upper bound of the piaos map; inserting entry 201 evicts the earliest inserted entry.
         */
        private static final int HARD_CACHE_CAPACITY = 200;
        private static final int DEFAULT_ZOOM_LEVEL = 13;
        /**
         * Shared "loading" toast, shown each time requestPiaoMessage runs.
         */
        Toast toast;
        /**
         * Must run after setContentView and after myView is built, because it looks up layout
         * views and registers this activity on myView.
         */
        private void initViews() {

                mapLocationLayout = (LinearLayout) this
                                .findViewById(R.id.map_location_layout);
                mapLocationSearch = (ImageView) this.findViewById(R.id.btn_location_search);
                mapLocationEdit = (EditText) this.findViewById(R.id.et_location);
                mapLocationSearch.setOnClickListener(this);
                mapConfirmImg = (ImageView) this.findViewById(R.id.map_confirm);
                mapConfirmImg.setOnClickListener(this);
                piaoMsgLayout = (PiaoMsgItem) this.findViewById(R.id.piaoxin_on_map);
                piaoMsgLayout.setCallback(thumbnailCallback);
                piaoMsgLayout.setOnClickListener(this);
                piaoMsgLayout.setMapBar();
                // Map taps come back through onClick(ArrayList<PiaoXin>).
                myView.setOnClickCallbackListener(this);
                titleLocation = (ImageView) this.findViewById(R.id.golbal_menu_location);
                titlePublish = (ImageView) this.findViewById(R.id.golbal_menu_publish);
                handLocation = (LinearLayout) this.findViewById(R.id.handlocation);
                autoLocation = (LinearLayout) this.findViewById(R.id.autoLocation);

                titleLocation.setOnClickListener(this);
                titlePublish.setOnClickListener(this);
                handLocation.setOnClickListener(this);
                autoLocation.setOnClickListener(this);
                // Toggled by the title location button and hidden again when either menu entry is
                // picked.
                menuLayout=(LinearLayout) this.findViewById(R.id.map_menu_layout);
        }
        
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                // Returning false keeps the options menu from showing.
                return false;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
        	// Registered in the service's list of open activities.
        	MainService.allActivity.add(this);
            WindowManager wm = getWindowManager();
            // The screen size is stored on the application before the map view is built, so other
            // code can read it.
            PiaoaoApplication.getInstance().mapScreenHeight = wm.getDefaultDisplay().getHeight();
            PiaoaoApplication.getInstance().mapScreenWidth  = wm.getDefaultDisplay().getWidth();
            
            toast=Toast.makeText(this, R.string.load_piao_tip, Toast.LENGTH_SHORT);
    		myView=new MapView(this);
    		// Smaller cache on small screens: a 480x320 display gets 9, a 720x1280 one gets 25.
    		if(PiaoaoApplication.getInstance().mapScreenHeight <= 480 && PiaoaoApplication.getInstance().mapScreenWidth <= 480) 
    		    myView.setCacheSize(9);
    		else 
    		    myView.setCacheSize(25);
    		// Null when both providers are off (the settings dialog is then already showing) or
    		// when no fix is known yet.
    		Point userPos = getPosition();
    		if (userPos == null)
    		{
    		   // Stored last position: index 0 is latitude-E6 and index 1 longitude-E6, with -1 in
    		   // either slot meaning nothing stored.
    		   int[] params = PiaoaoPreferenceManager.getInstance().getLastLocationParams();
    		   if(params[0] == -1 || params[1] == -1) //从来没上报过位置信息
    		   {
    		       GlobalField.LocatingType = 4;  //默认定位到北京
                   userPos = new Point(116397625,39909221);
                   Toast.makeText(PiaoaoApplication.globalContext, R.string.location_fail_default_beijing, Toast.LENGTH_LONG).show();
    		   }else{
    		       GlobalField.LocatingType = 6;
    		       // Point takes longitude first, so the stored pair is swapped here.
    		       userPos = new Point(params[1],params[0]);
    		       Toast.makeText(PiaoaoApplication.globalContext, R.string.location_fail_last_location, Toast.LENGTH_LONG).show();
    		   }
    		   // While the settings dialog is showing, the position is left for
    		   // handlerPositionError to set once the user dismisses it.
    		   if ((dialog==null || !dialog.isShowing()) && PiaoaoApplication.getInstance() != null)
    		     PiaoaoApplication.getInstance().setMyPosition(userPos);
    		}else{
    		    GlobalField.LocatingType = PiaoaoApplication.getInstance().gs.getLocatingType();
    		    if (PiaoaoApplication.getInstance() != null)
    		      PiaoaoApplication.getInstance().setMyPosition(userPos);
    		}
            myView.setZoomLevel(DEFAULT_ZOOM_LEVEL);
            // E6 integers become degrees, e.g. 116397625 / 1000000.0 = 116.397625.
            myView.setCenterPoint(new GpsUtil.Point(userPos.longitudeE6/1000000.0, userPos.latitudeE6/1000000.0));//设置中心位置 		
    		this.setContentView(R.layout.main_map_layout);
    		RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.main_map_layout);		
    		// Index 0 puts the map beneath every view from the layout, so the title bar, search
    		// bar and card stay on top.
    		rootLayout.addView(myView,0,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
            ZoomControls zoomControls=(ZoomControls)findViewById(R.id.zoomControls);
    		myView.setZoomControls(zoomControls);
    		myView.setHandler(mHandler);
            initViews();
            dialogUtil.createProgressDialog(this);
            
            // The base class onCreate is called last, after the views exist.
            super.onCreate(savedInstanceState);
        }

        /**
         * The three onException overloads leave the screen unchanged when a query fails.
         */
        @Override
        public void onException(LogicHttpTask invocation, Throwable e) {

        }

        @Override
        public void onException(LogicHttpTask invocation, JSONRpcException e) {

        }

        @Override
        public void onException(LogicHttpTask invocation, PiaoException e) {

        }

        /**
         * Only message-query results are handled; any other invocation id is ignored.
         */
        @Override
        public void onRefresh(LogicHttpTask invocation, Object retval) {
        	   switch (invocation.id) {
               case InvocationIds.queryPiaoMessages:
                   PiaoXinPage piaoxinPage = (PiaoXinPage) retval;
                   for(PiaoXin piao :piaoxinPage.items)
                   {
                	   // Keyed by pid, so a message seen again replaces its value and keeps its
                	   // first insertion slot in the map's order.
                	   piaos.put(piao.pid, piao);
                   }
                   // The whole accumulated map is handed to the view, not just this page.
                   myView.addPiaoxinToScreen(piaos);
                   break;
               }
        }
        
        @Override
        protected void onDestroy() {
                super.onDestroy();      
        }

        /**
         * True until the first onResume ends, so that first resume skips myViewOnResume.
         */
        private boolean init = true;
        /**
         * Gives the latest device position only when at least one provider is enabled, otherwise
         * null.
         */
        private Point getPosition() {
                Point currentPosition = null;
                if (checkNetworkOrGps()) {
                        currentPosition =  PiaoaoApplication.getInstance().gs.getLatestDevicePosition();
                }
                return currentPosition;
        }

        /**
         * True if GPS or network location is enabled; when both are off it shows the settings
         * dialog, and if the location service throws it returns false with no dialog.
         */
        private boolean checkNetworkOrGps() {
                boolean available = false;
                try {
                        LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                showFailLocationAlertDialog();
                        } else {
                                available = true;
                        }
                } catch (Exception ex) {
                }

                return available;
        }
        
        /**
         * Kept as a field so onCreate can tell whether the settings dialog is still on screen.
         */
        private AlertDialog dialog;
        /**
         * OK, Cancel and dismissing with Back all end in a position, except when the settings
         * screen opens: then nothing is set here.
         */
        private void showFailLocationAlertDialog() {
                dialog = new AlertDialog.Builder(MapActivity.this).setTitle(R.string.warmly_notify)
                                .setMessage(R.string.enter_location_setting).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        	Intent intent = new Intent();
	                                		intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS );
	                                		try
	                                		{
	                                		   startActivity(intent);
	                                		}catch(ActivityNotFoundException ex)
	                                		{
	                                		   Toast.makeText(MapActivity.this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
	                                		   // With no settings screen to open, the fallback
	                                		   // position is used at once.
	                                		   handlerPositionError();
	                                		}
                                        }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        	handlerPositionError();
                                        }

                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                        	handlerPositionError();
                                        }
                                }).create();
                dialog.show();
        }
        
        /**
         * Same fallback as in onCreate: use the stored last position if both halves are set, else
         * the default point, then move the map there and record it on the application.
         * GlobalField.LocatingType is left as it is.
         */
        public void handlerPositionError()
        {
        	   int[] params = PiaoaoPreferenceManager.getInstance().getLastLocationParams();
       		   Point userPos; 
       		   if(params[0] == -1 || params[1] == -1) //从来没上报过位置信息
       		   {
       		       userPos = new Point(116397625,39909221);
                   Toast.makeText(PiaoaoApplication.globalContext, R.string.location_fail_default_beijing, Toast.LENGTH_LONG).show();
       		   }else{
       		       userPos = new Point(params[1],params[0]);
       		       Toast.makeText(PiaoaoApplication.globalContext, R.string.location_fail_last_location, Toast.LENGTH_LONG).show();
       		   }
       		   myView.moveToMyPosition(DEFAULT_ZOOM_LEVEL, new GpsUtil.Point(userPos.longitudeE6/1000000.0,userPos.latitudeE6/1000000.0));
       		   if (PiaoaoApplication.getInstance() != null)
       		     PiaoaoApplication.getInstance().setMyPosition(userPos);
        }
        /**
         * Three outcomes once a provider is on: a known fix moves the map there, GPS reported off
         * opens manual locating, and otherwise the user is told to wait and manual locating opens
         * two seconds later.
         */
        private void moveToMyPosition() {
                if (checkNetworkOrGps()) {
                        Point curPosition = getPosition();
                        if (curPosition!=null) {
                        	myView.setShowFlag(true);
                            GlobalField.LocatingType = PiaoaoApplication.getInstance().gs.getLocatingType();
                            PiaoaoApplication.getInstance().setMyPosition(curPosition);
                            myView.moveToMyPosition(DEFAULT_ZOOM_LEVEL, new GpsUtil.Point(curPosition.longitudeE6/1000000.0,curPosition.latitudeE6/1000000.0));
                        }else if(!PiaoaoApplication.getInstance().gs.isGpsEnable()){              	
                        	startManualLocating();
                        }else {
               				Toast.makeText(this, R.string.wait_for_location, Toast.LENGTH_LONG).show();
		      				// A new Handler bound to the UI thread runs the delayed step, so the
		      				// 2000 ms delay does not block the screen.
		      				Handler handler = new Handler(); 
		      				handler.postDelayed(new Runnable() {
		      				     public void run() {
		      				     	 startManualLocating();
		      				     }
		      				}, 2000);
                        }
                }
        }

        
        
        
        /**
         * Dispatches clicks on the views wired up in initViews.
         */
        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                case R.id.map_confirm:
                        // Reverse-geocodes the dragged flag off the UI thread; the result comes
                        // back as message 4 or 5.
                        dialogUtil.showProgressDialog();
                        ExecutorCenter.execute(pointToPositionTask);
                        break;
                case R.id.btn_location_search:
       			 InputMethodManager imm = (InputMethodManager)getSystemService(MainService.INPUT_METHOD_SERVICE); 
       	         // The keyboard is hidden before searching so it does not cover the map result.
       	         imm.hideSoftInputFromWindow(mapLocationEdit.getWindowToken() ,0); 
                        if(!TextUtils.isEmpty(mapLocationEdit.getText().toString()))
                        {
                                dialogUtil.showProgressDialog();
                                ExecutorCenter.execute(searchPositionTask);
                        }else{
                                // Empty input shows the enter-a-keyword toast through message 6
                                // without starting a search.
                                mHandler.sendEmptyMessage(6);
                        }
                        
                        break;
                case R.id.golbal_menu_location:
                	if(menuLayout.getVisibility()==View.GONE)
                		menuLayout.setVisibility(View.VISIBLE);
                	else menuLayout.setVisibility(View.GONE);
                	break;
                case R.id.golbal_menu_publish:
                	 Intent intent1 = new Intent(this,
                             UI_PublishPiao.class);
                	startActivity(intent1);
                	break;
                case R.id.piaoxin_on_map:
                	Intent intent = new Intent();
                	intent.setClass(this, UI_PiaomsgDetail.class);
        			Bundle bundle=new Bundle();
        			// The card's current message is passed to the detail screen as a Serializable
        			// extra.
        			bundle.putSerializable("currentPiaoxin", piaoMsgLayout.mPiaoXin);
        			intent.putExtras(bundle);
        			startActivity(intent);
                	break;
                case R.id.handlocation:
                	menuLayout.setVisibility(View.GONE);
                	// An open card slides out first so it does not cover the manual search bar.
                	if (piaoMsgLayout.getVisibility() == View.VISIBLE)
                    {
                        piaoMsgLayout.startAnimation(AnimationUtils
                               .loadAnimation(this, R.anim.push_right_out));
                        piaoMsgLayout.setVisibility(View.GONE);
                    }
                	mapLocationEdit.setHint(R.string.input_city);
                	//显示手动定位
                	startManualLocating();
                	break;
                case R.id.autoLocation:
                	menuLayout.setVisibility(View.GONE);
	                if (piaoMsgLayout.getVisibility() == View.VISIBLE)
	                {
	                    piaoMsgLayout.startAnimation(AnimationUtils
	                           .loadAnimation(this, R.anim.push_right_out));
	                    piaoMsgLayout.setVisibility(View.GONE);
	                }
					mapLocationLayout.setVisibility(View.GONE); //隐藏手动定位
		       		// The hint is changed here too, so the next time the search bar opens it
		       		// prompts the user to type a city.
		       		mapLocationEdit.setHint(R.string.location_fail_input_city);
	                //我的位置
	                moveToMyPosition();
                	break;
                } 
        }
        
        /**
         * Opens the search bar with empty text, hides the flag and moves the map at zoom 3 to
         * cover the three fixed points.
         */
        private void startManualLocating() {
       		 mapLocationLayout.setVisibility(View.VISIBLE);
       		 mapLocationEdit.setText(null);
       		 myView.setShowFlag(false);
     		 GpsUtil.Point[] xPoint = {new GpsUtil.Point(104.195397,35.86166),new GpsUtil.Point(71.4121931,52.1397131),new GpsUtil.Point(136.9786009,15.4210976)};
     		 myView.moveToPosition(3,xPoint);        	
        }
        
        @Override
        protected void onActivityResult(int requestCode, int resultCode,
                        Intent data) {
                // Only request code 100 with RESULT_OK is handled; the image path is passed on to
                // the activity for the "com.torriren.publish" action.
                if (requestCode == 100 && resultCode == RESULT_OK) {
                        Intent intent = new Intent("com.torriren.publish");
                        intent.putExtra("imageFilePath", imageFilePath);
                        startActivity(intent);
                }
        }

        /**
         * Called by the map view on a tap: null hides the card, exactly one message opens it, any
         * other count (zero included) opens the list screen with the messages.
         */
        public void onClick(ArrayList<PiaoXin> piaos) {
            if(piaos==null){
            	 if (piaoMsgLayout.getVisibility() == View.VISIBLE)
                 {
                     piaoMsgLayout.startAnimation(AnimationUtils
                            .loadAnimation(this, R.anim.push_right_out));
                     piaoMsgLayout.setVisibility(View.GONE);
                 }
            }
        	else if (piaos.size()==1) {
        		// The card is made visible before its data is set and before its slide-in
        		// animation starts.
        		piaoMsgLayout.setVisibility(View.VISIBLE);
        		piaoMsgLayout.setData(piaos.get(0));
                 piaoMsgLayout.startAnimation(AnimationUtils
                        .loadAnimation(this, R.anim.push_left_in));
			}else {
                 Intent intent = new Intent(this,
            			 MapPiaoXinsActivity.class);
                 intent.putExtra("piaoxins", piaos);
                 startActivity(intent);
			}
        }

        @Override
        public void returnPoint(GpsUtil.Point point) {

        }

        @Override
        public void touchCallBack() {

        }

        @Override
        public void onPointClick(ArrayList<PointInfo> points) {
                  
        }

/**
 * 手动定位结果提示
 * case 2: 搜索到位置
 * case 3: 输入城市未找到 的提示
 * case 4: 找到的城市 提示
 */
	Handler mHandler = new Handler() {

	        public void handleMessage(Message msg) {
	        	Toast toast;
	                switch (msg.what) {
	                case 0:
	                        //延时请求刷新地图上的飘信
	                		mHandler.removeCallbacks(requestPiaoMessage);
	                		mHandler.postDelayed(requestPiaoMessage, 1000);                		
	                        break;
	                case 1:
	                        //停止定期请求接口
	                		mHandler.removeCallbacks(requestPiaoMessage);
	                        break;
	                case 2:
	                        toast=Toast.makeText(PiaoaoApplication.globalContext, R.string.drag_map_check_location_click_sure, Toast.LENGTH_LONG);
	                        toast.show();
	                        // Set by searchPositionTask; a three-point result is fitted at zoom
	                        // 14, any other length centres on its first point.
	                        GpsUtil.Point[] points = (GpsUtil.Point[]) msg.obj;
	                        mapLocationLayout.setVisibility(View.GONE);
	                        mapConfirmImg.setVisibility(View.VISIBLE);
	                        if(points.length == 3)
	                        myView.moveToPosition(14, points);
	                        else
	                        myView.moveToMyPosition(DEFAULT_ZOOM_LEVEL, points[0]);
	                        // Puts the map into flag-placing mode with the confirm button shown;
	                        // Back in this state returns to the user's position.
	                        myView.setLocation(true);
	                        myView.setShowFlag(true);
	                        break;
	                case 3:
	                        // The dialog is only built while this activity is the current one, so
	                        // no dialog is attached to a screen the user has already left.
	                        if (PiaoaoApplication.currentActivity != null
	                                        && PiaoaoApplication.currentActivity instanceof MapActivity) {
	                          new AlertDialog.Builder(MapActivity.this)
                              .setMessage(R.string.city_not_match)
                              .setPositiveButton(R.string.ok,
                                              new DialogInterface.OnClickListener() {
                                                      public void onClick(DialogInterface arg0, int arg1) {
                                                      }
                                              }).create().show();
	                        }
	                        break;
	                case 4:
	                        GlobalField.LocatingType = 1;
	                        // msg.obj holds the place name from reverse geocoding and is formatted
	                        // into the result string; arg1 and arg2 are not read here.
	                        toast=Toast.makeText(PiaoaoApplication.globalContext, MapActivity.this.getResources().getString(R.string.choose_location_result, (String)msg.obj), Toast.LENGTH_LONG);
	                        toast.show();
	                        myView.setLocation(false);
	                        myView.setShowFlag(true);
	                        myView.moveToFlagPosition();
	                		mapConfirmImg.setVisibility(View.GONE);
	                		mapLocationLayout.setVisibility(View.GONE);
	                		break;
                    case 5: //移动到选定的位置
                        // Same end state as case 4 but without the toast, used when reverse
                        // geocoding returns nothing.
                        GlobalField.LocatingType = 1;
                        myView.setLocation(false);
                        myView.setShowFlag(true);
                        myView.moveToFlagPosition();
                        mapConfirmImg.setVisibility(View.GONE);
                        mapLocationLayout.setVisibility(View.GONE);
                        break;
	                case 6:
	                        Toast.makeText(MapActivity.this , "请输入搜索关键字", Toast.LENGTH_SHORT).show();
	                        break;
	                }
	        }
	};

        /**
         * Runs on an ExecutorCenter thread: it geocodes the typed text, closes the progress dialog
         * and answers with message 2 (points found) or 3 (no match).
         */
        Runnable searchPositionTask = new Runnable() {
                public void run() {
                        GpsUtil.Point[] points = GpsUtil.urlToPoint(AsyncTaskFactory.getNameToGpsUrl(mapLocationEdit.getText().toString()),mapLocationEdit.getText().toString().trim());
                        dialogUtil.closeProgressDialog();
                        if (points!=null) {
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = points;
                                mHandler.sendMessage(msg);
                        } else {
                                mHandler.sendEmptyMessage(3);
                        }
                }
        };
        /**
         * Posted to mHandler, so it runs on the UI thread; the network call is given this activity
         * as callback, so results arrive in onRefresh.
         */
        Runnable requestPiaoMessage = new Runnable() {
			
			@Override
			public void run() {
	        	toast.show();
	        	Point mypoint = new Point();
	        	GpsUtil.Point onePoint = myView.getCenterPoint();
	        	// Degrees become E6 by truncation, e.g. 39.9092219 * 1E6 = 39909221.9 is stored as
	        	// 39909221.
	        	mypoint.latitudeE6 = (int)(onePoint.latitude *1E6);
	        	mypoint.longitudeE6 = (int)(onePoint.longitude *1E6);
	            // The larger of the two visible spans is sent as the search radius, so the whole
	            // visible area is covered.
	            int radius = Math.max(myView.getLongitudeSpan(), myView.getLatitudeSpan());
	            final HttpClient client = new HttpClient(GlobalField.END_POINT);
	            PiaoaoApplication.getInstance().ls.queryPiaoMessages(mypoint, radius, null, null, 
	                    0, 30, MapActivity.this, client);

				
			}
		};
		
		/**
		 * Insertion-ordered cache of received messages keyed by pid, capped at
		 * HARD_CACHE_CAPACITY.
		 */
		private final LinkedHashMap<Long, PiaoXin> piaos = new LinkedHashMap<Long, PiaoXin>() {

			   @Override
			   protected boolean removeEldestEntry(Map.Entry<Long, PiaoXin> eldest) {
			       return size() > HARD_CACHE_CAPACITY;
			   }
			};
		 /**
		  * Runs on an ExecutorCenter thread: the application position is set to the flag point
		  * before the lookup result is known, then message 4 (non-empty name) or 5 follows.
		  */
		 Runnable pointToPositionTask = new Runnable() {
	             public void run() {
	                     // Holds the lookup URL followed by the flag's latitude and longitude as
	                     // strings, in that order.
	                     final String[] paramString = {
	                                     AsyncTaskFactory.getGpsToLocationURL(myView.getFlagPointOnMap().latitude, myView.getFlagPointOnMap().longitude),
	                                     myView.getFlagPointOnMap().latitude+"",myView.getFlagPointOnMap().longitude+""};
	                     String province = GpsUtil.gpsToLocation(paramString);
	                     PiaoaoApplication.getInstance().setMyPosition(new Point((int)(myView.getFlagPointOnMap().longitude*1e6),(int)(myView.getFlagPointOnMap().latitude*1e6)));
	                     dialogUtil.closeProgressDialog();
	                     if(province!=null && !"".equals(province)){
	                             Message msg = new Message();
	                             msg.what = 4;
	                             msg.obj = province;
	                             msg.arg1 =(int) (myView.getFlagPointOnMap().latitude * 1E6);
	                             msg.arg2 =(int)(myView.getFlagPointOnMap().longitude * 1E6);
	                             mHandler.sendMessage(msg);
	                     }else{
	                             mHandler.sendEmptyMessage(5);
	                     }

	             }
	     };
		/**
		 * Back steps through the modes in order: close the card, prompt to exit when no locating
		 * mode is active, return to the user's position from search or confirm mode, or just leave
		 * flag mode; any other state falls through to the default handling.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if(keyCode == KeyEvent.KEYCODE_BACK)
	        {  
	        	 if(piaoMsgLayout.isShown())
	        	 {
                   piaoMsgLayout.startAnimation(AnimationUtils
                           .loadAnimation(this, R.anim.push_right_out));
                   piaoMsgLayout.setVisibility(View.GONE);	        		 
                   return true;
	        	 }else if(mapConfirmImg.getVisibility()==View.GONE&&mapLocationLayout.getVisibility()==View.GONE&&!myView.isLocation())
	            {
	        		 MainService.getInstance().promptExitApp(this);
	        		 return true;
	            }
	        	else if(mapConfirmImg.getVisibility()==View.GONE&&mapLocationLayout.getVisibility()==View.VISIBLE )
	        	{
	        		myView.setLocation(false);
	        		locationForKeyDown();
	        		return true;
	        	}else if(mapConfirmImg.getVisibility()==View.VISIBLE&&mapLocationLayout.getVisibility()==View.GONE )
	        	{
	                 myView.setLocation(false);
	                 locationForKeyDown();	
	        		 return true;
	        	}else if(mapConfirmImg.getVisibility()==View.GONE&&mapLocationLayout.getVisibility()==View.GONE )
	        	{
	        		 myView.setLocation(false);	        		
	        		 return true;
	        	}
		     
	       }
            return super.onKeyDown(keyCode, event);
		}

		/**
		 * Prefers the static application position and falls back to getPosition(); if both are
		 * null the screen is left unchanged.
		 */
		public void locationForKeyDown() {
        	Point userPos = PiaoaoApplication.myPosition;
    		if(userPos==null)
   			userPos = PiaoaoApplication.getInstance().getPosition();
                if (userPos!=null) {
                	mapLocationLayout.setVisibility(View.GONE);
		            mapConfirmImg.setVisibility(View.GONE);		            
                	myView.setShowFlag(true);
                    myView.moveToMyPosition(DEFAULT_ZOOM_LEVEL, new GpsUtil.Point(userPos.longitudeE6/1000000.0,userPos.latitudeE6/1000000.0));
                if (piaoMsgLayout.getVisibility() == View.VISIBLE)
		            piaoMsgLayout.setVisibility(View.GONE);	
                }
		}
		 
         @Override
         protected void onResume() {
        	// Skipped on the first resume, right after onCreate; later resumes restore what
        	// onPause recycled.
        	if(!init)
        	{
        		myView.myViewOnResume();
        	}
         	// A message query is started on every resume.
         	mHandler.post(requestPiaoMessage);
         	init=false;
            super.onResume();
         }

         @Override
         protected void onPause() {
         	// Map resources are released on every pause and restored by myViewOnResume on the next
         	// resume.
         	myView.recycleMap();
             super.onPause();
         }

		@Override
		protected void refreshUI(Resources resources) {
			findViewById(R.id.title).setBackgroundDrawable(resources.getDrawable(R.drawable.global_bg));
			((TextView)findViewById(R.id.tv_title)).setTextColor(resources.getColor(R.color.title_color));
			titleLocation.setImageDrawable(resources.getDrawable(R.drawable.golbal_icon_location));
			titlePublish.setImageDrawable(resources.getDrawable(R.drawable.golbal_icon_publish));

		}
}
