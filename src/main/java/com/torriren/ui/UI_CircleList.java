/*
 * Shows circle lists on four swipeable screens (around, joined, managed, hot) and a dialog for
 * picking recommended circles to join. ScrollLayout reports each screen switch to screenChanged,
 * which sets the title and indicator and then either binds a cached list or starts a network
 * request. Every request passes this activity as its callback, so results come back to onRefresh,
 * which dispatches on the invocation id, fills the matching list and hides the progress dialog.
 * One CircleListAdapter is shared by all four ListViews, so its data is swapped with setData each
 * time the visible screen or its list changes.
 */
package com.torriren.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.http.HttpClient;
import com.torriren.http.LogicHttpTask;
import com.torriren.logic.IFActivityCallback;
import com.torriren.logic.MelriRelActivity;
import com.torriren.logic.preference.PiaoaoPreferenceManager;
import com.torriren.service.MainService;
import com.torriren.service.receive.EventReceive;
import com.torriren.ui.adapter.CircleListAdapter;
import com.torriren.ui.adapter.PiaoCirclesGalleryAdapter;
import com.torriren.ui.adapter.RecommendCircleListAdapter;
import com.torriren.ui.customview.ScrollLayout;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.DialogUtil;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.circle.PiaoCirclePage;
import com.melrirel.common.error.PiaoException;

import java.util.ArrayList;

import org.json.JSONRpcException;

/**
 * Acts as its own click handler, as the result callback for every request it sends, and as the
 * screen-change callback of the ScrollLayout.
 */
public class UI_CircleList extends MelriRelActivity implements IFActivityCallback, View.OnClickListener, IFScreenChangeCallback {

	private ScrollLayout workspace;
	private ImageView ivScreenTag;

	private ListView listViewAttend;
	private ListView listViewManaged;
	private ListView listViewAround;
	private ListView listViewHot;

	/**
	 * Cached rows for each screen, kept between screen switches so a screen already loaded is
	 * rebound without a new request.
	 */
	private ArrayList<PiaoCircle> mListAttend = new ArrayList<PiaoCircle>();
	private ArrayList<PiaoCircle> mListManage = new ArrayList<PiaoCircle>();
	private ArrayList<PiaoCircle> mListAround = new ArrayList<PiaoCircle>();
	private ArrayList<PiaoCircle> mListHot = new ArrayList<PiaoCircle>();

	private ImageView btnCreateCircle;
	private ImageView btnSearch;
	private TextView tvTitle;
	private LinearLayout layoutTitle;
	private LinearLayout dropdownMenu;
	private Button btnAttend;
	private Button btnManage;
	private Button btnCancel;
	private Button btnOk;
	private Button btnAround;
	private Button btnHot;

	private RelativeLayout layoutMore;
	private LinearLayout layoutGuide;
	private LinearLayout layoutCreateGuide;

	private RelativeLayout layoutRecommend;

	/**
	 * Screen positions inside the ScrollLayout; screenChanged and the dropdown buttons use these
	 * same numbers.
	 */
	private static final int INDEX_AROUND = 0;
	private static final int INDEX_ATTEND = 1;
	private static final int INDEX_MANAGE = 2;
	private static final int INDEX_HOT = 3;
	/**
	 * Index of the visible screen, written by screenChanged and saved by saveParams so the next
	 * launch can reopen the same screen.
	 */
	private int currentIndex = 0;

	private Gallery gallery;
	private PiaoCirclesGalleryAdapter galleryAdapter;
	private RecommendCircleListAdapter recommendAdapter;
	private ArrayList<PiaoCircle> recommendList = new ArrayList<PiaoCircle>();

	private ListView recommendListView;

	private EventReceive receiver;

	/**
	 * Single adapter shared by all four list views; whichever list was last passed to setData is
	 * what every list view shows.
	 */
	private CircleListAdapter mAdapter;

	private DialogUtil dialogUtil;

	/**
	 * Callback for the gallery's head images; it refreshes the gallery once image bytes arrive.
	 */
	private AsyncTaskFactory.IResultCallback callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.circle_list);
		this.initView();

		// The stored index is -1 when nothing was saved; any other value reopens that screen.
		currentIndex = PiaoaoPreferenceManager.getInstance().getLastCircleIndex();

		if (currentIndex != -1) {
			workspace.setScreen(currentIndex);
		} else {
			// With no saved screen, the nearby circles are requested straight away, within a
			// radius of 50000 around the current position.
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.queryCircleAround(PiaoaoApplication.myPosition, 50000, this, client);
		}

		// Registered for the notice event action and unregistered in onDestroy, so both must stay
		// paired.
		receiver = new EventReceive(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.piaoao.notice.event");
		this.registerReceiver(receiver, filter);

		// Adds this activity to the service's shared list only when that list exists.
		if (MainService.allActivity != null) {
			MainService.allActivity.add(this);
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public void saveParams() {
		super.saveParams();
		PiaoaoPreferenceManager.getInstance().saveLastCircleIndex(currentIndex);
	}

	@Override
	protected void refreshUI(Resources resources) {
		findViewById(R.id.layout_title).setBackgroundDrawable(resources.getDrawable(R.drawable.global_bg));
		tvTitle.setTextColor(resources.getColor(R.color.title_color));
		btnSearch.setImageDrawable(resources.getDrawable(R.drawable.btn_search_selector));
		btnCreateCircle.setImageDrawable(resources.getDrawable(R.drawable.btn_create_circle));
		layoutGuide.setBackgroundDrawable(resources.getDrawable(R.drawable.notice_bg));
		layoutCreateGuide.setBackgroundDrawable(resources.getDrawable(R.drawable.notice_bg));
		((TextView) this.findViewById(R.id.tv_notice)).setTextColor(resources.getColor(R.color.white));
		((TextView) this.findViewById(R.id.tv_tips)).setTextColor(resources.getColor(R.color.white));
		btnOk.setTextColor(resources.getColor(R.color.black));
		btnCancel.setTextColor(resources.getColor(R.color.black));
		layoutRecommend.setBackgroundDrawable(resources.getDrawable(R.drawable.recommend_bg));

		mAdapter.notifyDataSetChanged();
	}

	private void initView() {
		workspace = (ScrollLayout) findViewById(R.id.workspace);
		ivScreenTag = (ImageView) findViewById(R.id.iv_screen_tag);

		btnSearch = (ImageView) findViewById(R.id.btn_search);
		btnCreateCircle = (ImageView) findViewById(R.id.btn_create_circle);

		btnSearch.setOnClickListener(this);
		btnCreateCircle.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		layoutTitle = (LinearLayout) findViewById(R.id.title);
		layoutTitle.setOnClickListener(this);
		dropdownMenu = (LinearLayout) findViewById(R.id.layout_dropdown);
		btnAttend = (Button) findViewById(R.id.btn_my_attend);
		btnManage = (Button) findViewById(R.id.btn_my_managed);
		btnAround = (Button) findViewById(R.id.btn_circle_around);
		btnHot = (Button) findViewById(R.id.btn_hot_circles);
		btnAttend.setOnClickListener(this);
		btnManage.setOnClickListener(this);
		btnAround.setOnClickListener(this);
		btnHot.setOnClickListener(this);

		// Lets the ScrollLayout call screenChanged whenever the user swipes or snaps to another
		// screen.
		workspace.callback = this;

		listViewAttend = (ListView) findViewById(R.id.list_attend);
		listViewManaged = (ListView) findViewById(R.id.list_manage);
		listViewAround = (ListView) findViewById(R.id.list_around);
		listViewHot = (ListView) findViewById(R.id.list_hot);
		// Footer row with a "more" button; initListView attaches it only when its showMore flag is
		// true.
		layoutMore = (RelativeLayout)  View.inflate(PiaoaoApplication.globalContext, R.layout.list_item_more, null);
		Button btnMore = (Button) layoutMore.findViewById(R.id.btn_more);
		btnMore.setOnClickListener(this);

		// The progress dialog is created here, before any request can start, because every
		// onRefresh and onException path closes it.
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);

		layoutCreateGuide = (LinearLayout) this.findViewById(R.id.layout_create_guide);
		TextView tvCreateCircle = (TextView)this.findViewById(R.id.iv_create_circle);
		tvCreateCircle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent oneIntent = new Intent(UI_CircleList.this, UI_CreateNewCircle.class);
				startActivityForResult(oneIntent, 1);
			}
		});

		// Image loads for list-row heads call back through circleListHeadCallback to redraw the
		// rows.
		mAdapter = new CircleListAdapter(this);
		mAdapter.callback = circleListHeadCallback;

		// All four lists are set up without the "more" footer.
		initListView(listViewAttend, false);
		initListView(listViewManaged, false);
		initListView(listViewAround, false);
		initListView(listViewHot, false);

		layoutGuide = (LinearLayout) findViewById(R.id.layout_guide);
		gallery = (Gallery) findViewById(R.id.gallery);
		// While a finger is down or moving on the gallery, touchFlag is cleared so the drag
		// scrolls the gallery instead of switching screens. It is set again on ACTION_UP or ACTION_CANCEL.
		// Returning false lets the gallery still get the event.
		gallery.setOnTouchListener(new View.OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        workspace.touchFlag = false;
                    break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        workspace.touchFlag = true;
                    break;
                }
                return false;
            }
        });
		galleryAdapter = new PiaoCirclesGalleryAdapter();
		gallery.setAdapter(galleryAdapter);
		// Only a non-null byte buffer means an image was actually fetched, so only then is the
		// gallery redrawn.
		callback = new AsyncTaskFactory.IResultCallback() {
			public void resultCallback(AsyncTaskFactory.AsyncResult result) {
				if (result._byteBuffer != null) {
					galleryAdapter.notifyDataSetChanged();
				}
			}
		};

		// Tapping any gallery item opens the recommend dialog and refreshes its list.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialogUtil.showDialog();
				recommendAdapter.notifyDataSetChanged();
			}
		});

		// Recommend dialog content: a checkable list of recommended circles plus OK and Cancel
		// buttons.
		layoutRecommend = (RelativeLayout)  View.inflate(PiaoaoApplication.globalContext, R.layout.recommend_circle_listview, null);
		recommendListView = (ListView) layoutRecommend.findViewById(R.id.list);

		recommendAdapter = new RecommendCircleListAdapter();
		recommendAdapter.setData(recommendList);
		recommendListView.setAdapter(recommendAdapter);
		recommendListView.setCacheColorHint(0);
		recommendListView.setDivider(null); // 不用默认分割线
		recommendListView.setSelector(R.color.touming);
		if (dialogUtil == null) {
			dialogUtil = new DialogUtil();
		}
		// The dialog takes 90% of the screen width and 79% of its height, cast to int; on a
		// 480x800 screen that gives 432x632 pixels.
		dialogUtil.createDialog(this, layoutRecommend, new RelativeLayout.LayoutParams((int) (PiaoaoApplication.getInstance().screenWidth * 0.9), (int) (PiaoaoApplication.getInstance().screenHeight * 0.79)));

		btnOk = (Button) layoutRecommend.findViewById(R.id.btn_ok);
		btnCancel = (Button) layoutRecommend.findViewById(R.id.btn_cancel);

		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	/**
	 * Binds the shared adapter to a list view, which also serves as its scroll and item-click
	 * listener; the footer must be added before setAdapter, so that step comes first.
	 */
	private void initListView(ListView view, boolean showMore) {
		if (showMore) {
			view.addFooterView(layoutMore);
		}
		view.setAdapter(mAdapter);
		view.setOnScrollListener(mAdapter);
		view.setCacheColorHint(0);
		view.setDivider(null); // 不用默认分割线
		view.setSelector(R.color.touming);
		view.setOnItemClickListener(mAdapter);
	}

	/**
	 * Redraws the shared list when a row's head image has been fetched; a null buffer means
	 * nothing changed.
	 */
	private AsyncTaskFactory.IResultCallback circleListHeadCallback = new AsyncTaskFactory.IResultCallback() {
		public void resultCallback(AsyncTaskFactory.AsyncResult result) {
			if (result._byteBuffer != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onDestroy() {
		this.unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Each error overload only closes the progress dialog; the list and guide views stay as they
	 * were.
	 */
	public void onException(LogicHttpTask invocation, JSONRpcException e) {
		dialogUtil.closeProgressDialog();
	}

	public void onException(LogicHttpTask invocation, Throwable e) {
		dialogUtil.closeProgressDialog();
	}

	public void onException(LogicHttpTask invocation, PiaoException e) {
		dialogUtil.closeProgressDialog();
	}

	/**
	 * Runs when a request finishes and routes the result by invocation id; the progress dialog is
	 * closed first on every path.
	 */
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		dialogUtil.closeProgressDialog();
		switch (invocation.id) {
        case InvocationIds.getRelatedCircles:
        {
        	PiaoCirclePage page = (PiaoCirclePage) retval;
            // In these results args[1] holds the relation type (1 joined, 4 managed) and args[2] a
            // timestamp; a null timestamp means a fresh first page rather than a follow-on page.
            Long timestamp = (Long) invocation.args[2];
            // An empty page replaces the list with a guide view, and the method returns without
            // touching the adapter.
            if (page == null || page.items.length == 0) {
            		// No joined circles: recommendations are fetched (type 8, first 10) unless
            		// some are cached already, and the join guide is shown.
            		if (1 == ((Integer) invocation.args[1]).intValue()) {
            			if (recommendList == null || recommendList.size() == 0) {
        					HttpClient client = new HttpClient(GlobalField.END_POINT);
        					PiaoaoApplication.getInstance().ls.searchPiaoCircles(8, null, 0, 10, UI_CircleList.this, client);
            			}
            			listViewAttend.setVisibility(ListView.GONE);
    					layoutGuide.setVisibility(LinearLayout.VISIBLE);
                	}
				// No managed circles: the create-circle guide takes the place of the managed list.
				if (4 == ((Integer) invocation.args[1]).intValue()) {
					layoutCreateGuide.setVisibility(LinearLayout.VISIBLE);
					listViewManaged.setVisibility(ListView.GONE);
				}
            	return;
            }
            // Any non-empty page shows both lists again and hides both guides, whichever type was
            // returned.
            listViewAttend.setVisibility(ListView.VISIBLE);
            layoutGuide.setVisibility(LinearLayout.GONE);
            listViewManaged.setVisibility(ListView.VISIBLE);
            layoutCreateGuide.setVisibility(LinearLayout.GONE);
            switch (((Integer)invocation.args[1]).intValue()) {
            case 1:
            {
            	if (mListAttend == null) {
                    mListAttend = new ArrayList<PiaoCircle>();
                }
                // A fresh load clears the cached rows first, so reloads replace the list while
                // pages with a timestamp append to it.
                if (timestamp == null) {
                    mListAttend.clear();
                }
            	for (PiaoCircle circle : page.items) {
            		mListAttend.add(circle);
            	}
            	// The adapter is pointed at the list that was just filled, so the view shows the
            	// returned type.
            	mAdapter.setData(mListAttend);
                mAdapter.notifyDataSetChanged();
            	break;
            }
            case 4:
            {
            	if (mListManage == null) {
                    mListManage = new ArrayList<PiaoCircle>();
                }
                if (timestamp == null) {
                    mListManage.clear();
                }
                for (PiaoCircle circle : page.items) {
            		mListManage.add(circle);
            	}
                mAdapter.setData(mListManage);
                mAdapter.notifyDataSetChanged();
            	break;
            }
            }
            break;
        }
        // args[1] holds the search type here; 8 means recommendations for the gallery and dialog,
        // and any other value fills the hot list.
        case InvocationIds.searchPiaoCircles:
        {
        	int type = (Integer) invocation.args[1];
        	PiaoCirclePage page = (PiaoCirclePage) retval;
        	if (page == null) {
        		break;
        	}
        	// Recommendations are appended without clearing, so callers request them only while
        	// recommendList is empty.
        	if (type == 8) {
        		for (PiaoCircle circle : page.items) {
        			recommendList.add(circle);
        		}
        		// The gallery and the recommend dialog share recommendList, so row positions in
        		// the dialog match gallery items.
        		galleryAdapter.mList = recommendList;
        		recommendAdapter.setData(recommendList);
        		galleryAdapter.headCallback = callback;
        		gallery.setSelection(2);
        		galleryAdapter.notifyDataSetChanged();
        	} else {
        		// As with related circles, a null timestamp clears the hot list before the new
        		// rows are added.
        		Long timestamp = (Long) invocation.args[2];
                if (timestamp == null) {
                    mListHot.clear();
                }
                for (PiaoCircle circle : page.items) {
            		mListHot.add(circle);
            	}
                mAdapter.setData(mListHot);
                mAdapter.notifyDataSetChanged();
        	}
        	break;
        }
        // After a join succeeds, the first 30 joined circles are fetched again so the joined
        // screen shows the change.
        case InvocationIds.changeUserCircleRelations:
        {
        	HttpClient client = new HttpClient(GlobalField.END_POINT);
    		PiaoaoApplication.getInstance().ls.getRelatedCircles(1, null, 0, 30, this, client);
            break;
        }
        case InvocationIds.queryCircleAround:
        {
        	// Other return types are ignored; nearby circles are appended to any that are already
        	// cached.
        	if (retval instanceof PiaoCircle[]) {
        		PiaoCircle[] circles = (PiaoCircle[])retval;
            	for (PiaoCircle piaoCircle : circles) {
					mListAround.add(piaoCircle);
				}
            	mAdapter.setData(mListAround);
                mAdapter.notifyDataSetChanged();
        	}
        	break;
        }
		}
	}

	/**
	 * Handles the title dropdown, the four screen buttons, search, create, and the OK and Cancel
	 * buttons of the recommend dialog.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			dialogUtil.closeDialog();
			// checkResults is indexed like recommendList; for example [true, false, true] collects
			// the CIDs of items 0 and 2, which are then sent with relation type 1.
			boolean[] checkResults = recommendAdapter.checkResults;
			ArrayList<String> circleNames = new ArrayList<String>();
			for (int i = 0, size = checkResults.length; i < size; i++) {
				if (checkResults[i]) {
					circleNames.add(recommendList.get(i).CID);
				}
			}
			HttpClient client = new HttpClient(GlobalField.END_POINT);
			PiaoaoApplication.getInstance().ls.changeUserCircleRelations(circleNames.toArray(new String[circleNames.size()]), 1, this, client);
			break;
		case R.id.btn_cancel:
			dialogUtil.closeDialog();
			// Cancel closes the dialog and resets every checkbox, so the next time it opens
			// nothing is selected.
			recommendAdapter.initCheckResults();
			break;
		// Tapping the title shows or hides the dropdown menu of screens.
		case R.id.title:
			if (dropdownMenu.getVisibility() == LinearLayout.VISIBLE) {
				dropdownMenu.setVisibility(LinearLayout.GONE);
			} else {
				dropdownMenu.setVisibility(LinearLayout.VISIBLE);
			}
			break;
		case R.id.btn_search:
			Intent intent = new Intent();
			intent.setClass(UI_CircleList.this, UI_SearchCircle.class);
			startActivity(intent);
			break;
		case R.id.btn_create_circle:
			Intent oneIntent = new Intent(UI_CircleList.this, UI_CreateNewCircle.class);
			startActivityForResult(oneIntent, 1);
			break;
		// Each menu button hides the dropdown and snaps to its screen; screenChanged then loads
		// that screen's data.
		case R.id.btn_circle_around:
			dropdownMenu.setVisibility(LinearLayout.GONE);
			workspace.snapToScreen(INDEX_AROUND);
			break;
		case R.id.btn_my_attend:
			dropdownMenu.setVisibility(LinearLayout.GONE);
			workspace.snapToScreen(INDEX_ATTEND);
			break;
		case R.id.btn_my_managed:
			dropdownMenu.setVisibility(LinearLayout.GONE);
			workspace.snapToScreen(INDEX_MANAGE);
			break;
		case R.id.btn_hot_circles:
			dropdownMenu.setVisibility(LinearLayout.GONE);
			workspace.snapToScreen(INDEX_HOT);
			break;
		}
	}

	/**
	 * After a child activity returns RESULT_OK, the joined and managed lists are reloaded from the
	 * local store and the visible screen is rebound.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 only rebinds the visible joined or managed list.
		if (resultCode == RESULT_OK && requestCode == 0) {
            mListAttend = (ArrayList<PiaoCircle>) PiaoaoApplication.getInstance().ds.getPiaoCircleList(1);
            mListManage = (ArrayList<PiaoCircle>) PiaoaoApplication.getInstance().ds.getPiaoCircleList(4);
            if (currentIndex == INDEX_ATTEND) {
            	mAdapter.setData(mListAttend);
                mAdapter.notifyDataSetChanged();
                listViewAttend.setAdapter(mAdapter);
			} else if (currentIndex == INDEX_MANAGE) {
				mAdapter.setData(mListManage);
                mAdapter.notifyDataSetChanged();
                listViewManaged.setAdapter(mAdapter);
			}
		} 
		// Request code 1 is used when creating a circle, so the managed screen also switches
		// between its list and the create guide.
		if (resultCode == RESULT_OK && requestCode == 1) {
			mListManage = (ArrayList<PiaoCircle>) PiaoaoApplication.getInstance().ds.getPiaoCircleList(4);
			mListAttend = (ArrayList<PiaoCircle>) PiaoaoApplication.getInstance().ds.getPiaoCircleList(1);
			if (currentIndex == INDEX_ATTEND) {
				// screenChanged also fetches from the server when the reloaded joined list is
				// empty.
				screenChanged(1);
			} else if (currentIndex == INDEX_MANAGE) {
				mAdapter.setData(mListManage);
				mAdapter.notifyDataSetChanged();
				listViewManaged.setAdapter(mAdapter);
				// An empty managed list shows the create guide in place of the list.
				if (mListManage.size() > 0) {
					listViewManaged.setVisibility(ListView.VISIBLE);
					layoutCreateGuide.setVisibility(LinearLayout.GONE);
				} else {
					listViewManaged.setVisibility(ListView.GONE);
					layoutCreateGuide.setVisibility(LinearLayout.VISIBLE);
				}
			}
		} 
	};

	/**
	 * Back is consumed and asks the service to prompt for exiting the app instead of closing this
	 * screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainService.getInstance().promptExitApp(UI_CircleList.this);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void handlerEvent() {
		super.handlerEvent();
	}

	/**
	 * Every resume reloads the joined and managed lists from the local store and rebinds them when
	 * one of those screens is showing.
	 */
	protected void onResume() {
		handlerEvent();

		mListAttend = (ArrayList<PiaoCircle>) PiaoaoApplication.getInstance().ds.getPiaoCircleList(1);
		mListManage = (ArrayList<PiaoCircle>) PiaoaoApplication.getInstance().ds.getPiaoCircleList(4);
		if (currentIndex == INDEX_ATTEND) {
			mAdapter.setData(mListAttend);
			mAdapter.notifyDataSetChanged();
			listViewAttend.setAdapter(mAdapter);
		} else if (currentIndex == INDEX_MANAGE) {
			mAdapter.setData(mListManage);
			mAdapter.notifyDataSetChanged();
			listViewManaged.setAdapter(mAdapter);
		}

		super.onResume();
	}

	/**
	 * Called by the ScrollLayout on each screen switch; it records the index, sets the title and
	 * indicator, then binds cached rows or starts a request.
	 */
	public void screenChanged(int currentScreen) {
		switch (currentScreen) {
		case INDEX_AROUND:
			currentIndex = INDEX_AROUND;
			tvTitle.setText(R.string.circle_around);
			ivScreenTag.setImageResource(R.drawable.first_screen_tag);
			// Nothing cached nearby, so the progress dialog is shown and a query with radius 50000
			// is sent.
			if (mListAround.size() == 0) {
				dialogUtil.showProgressDialog();
				HttpClient aroundClient = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.queryCircleAround(PiaoaoApplication.myPosition, 50000, this, aroundClient);
			} else {
				mAdapter.setData(mListAround);
				mAdapter.notifyDataSetChanged();
			}
			break;
		case INDEX_ATTEND:
			currentIndex = INDEX_ATTEND;
			tvTitle.setText(R.string.my_joined_circle);
			ivScreenTag.setImageResource(R.drawable.second_screen_tag);
			// The local store may return null, so both null and empty count as nothing loaded.
			if (mListAttend == null || mListAttend.size() == 0) {
				// A hidden guide means no empty result has come back yet, so the first 30 joined
				// circles are requested.
				if (layoutGuide.getVisibility() == LinearLayout.GONE) {
					dialogUtil.showProgressDialog();
					HttpClient client = new HttpClient(GlobalField.END_POINT);
					PiaoaoApplication.getInstance().ls.getRelatedCircles(1, null, 0, 30, this, client);
				} else {
					// The guide is already showing; only recommendations are fetched, and only if
					// none are cached.
					if (recommendList == null || recommendList.size() == 0) {
						HttpClient client = new HttpClient(GlobalField.END_POINT);
						PiaoaoApplication.getInstance().ls.searchPiaoCircles(8, null, 0, 10, UI_CircleList.this, client);
					}
				}
			} else {
				listViewAttend.setVisibility(ListView.VISIBLE);
                layoutGuide.setVisibility(LinearLayout.GONE);
				mAdapter.setData(mListAttend);
				mAdapter.notifyDataSetChanged();
			}
			break;
		case INDEX_MANAGE:
			currentIndex = INDEX_MANAGE;
			tvTitle.setText(R.string.my_managed_circle);
			ivScreenTag.setImageResource(R.drawable.third_screen_tag);
			// Managed circles follow the same rule: request type 4 until an empty result shows the
			// create guide, then keep showing it.
			if (mListManage == null || mListManage.size() == 0) {
				if (layoutCreateGuide.getVisibility() == LinearLayout.GONE) {
					dialogUtil.showProgressDialog();
					HttpClient client = new HttpClient(GlobalField.END_POINT);
					PiaoaoApplication.getInstance().ls.getRelatedCircles(4, null, 0, 30, this, client);
				} else {
					listViewManaged.setVisibility(ListView.GONE);
					layoutCreateGuide.setVisibility(LinearLayout.VISIBLE);
				}
			} else {
				listViewManaged.setVisibility(ListView.VISIBLE);
                layoutCreateGuide.setVisibility(LinearLayout.GONE);
				mAdapter.setData(mListManage);
				mAdapter.notifyDataSetChanged();
			}
			break;
		case INDEX_HOT:
			currentIndex = INDEX_HOT;
			tvTitle.setText(R.string.hot_circles);
			ivScreenTag.setImageResource(R.drawable.forth_screen_tag);
			// The hot screen loads the first 30 circles of search type 2 the first time it is
			// shown.
			if (mListHot.size() == 0) {
				dialogUtil.showProgressDialog();
				HttpClient searchClient = new HttpClient(GlobalField.END_POINT);
				PiaoaoApplication.getInstance().ls.searchPiaoCircles(2, null, 0, 30, this, searchClient);
			} else {
				mAdapter.setData(mListHot);
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
}
