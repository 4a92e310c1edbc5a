/*
 * Runs the first-launch guide: a ScrollLayout with three screens whose "next" images step to the
 * following screen, plus buttons to edit profile details, get friend recommendations, or enter the
 * main top frame. A recommendation request fills mRecommendList in onRefresh and shows it in a
 * dialog list. Confirming that dialog sends the uids of the checked rows in one
 * changeUserRelations call. Every callback closes the progress dialog first and then shows a toast
 * or error chosen by invocation.id. Back is swallowed, so btn_experience is the way out of the
 * guide.
 */
package com.torriren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.http.HttpClient;
import com.torriren.http.LogicHttpTask;
import com.torriren.logic.IFActivityCallback;
import com.torriren.logic.MelriRelActivity;
import com.torriren.service.handler.ErrorHandler;
import com.torriren.ui.adapter.RecommendFriendListAdapter;
import com.torriren.ui.customview.ScrollLayout;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.DialogUtil;
import com.melrirel.common.service.InvocationIds;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.user.UserInfo;
import com.melrirel.common.user.UserInfoPage;

import java.util.ArrayList;

import org.json.JSONRpcException;

public class UI_Guide extends MelriRelActivity implements IFScreenChangeCallback, View.OnClickListener,
    IFActivityCallback {

  /**
   * Receives this activity as its callback, but screenChanged ignores the notification.
   */
  ScrollLayout workspace;
  Button btnCompleteInfo;
  ImageView btnExperience;
  Button btnRecommend;

  private RelativeLayout layoutRecommend;
  private ListView listViewRecommend;
  private Button btnOk;
  private Button btnCancel;

  DialogUtil dialogUtil;

  /**
   * Row i of the adapter's checkResults refers to element i here, so both must be filled from the
   * same page.
   */
  private ArrayList<UserInfo> mRecommendList = new ArrayList<UserInfo>();
  private RecommendFriendListAdapter recommendAdapter;

  private AsyncTaskFactory.IResultCallback headCallback2;
  ImageView btnFirstNext, btnSecondNext, btnThirdNext;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ui_guide);

    workspace = (ScrollLayout) findViewById(R.id.workspace);
    workspace.callback = this;

    btnCompleteInfo = (Button) findViewById(R.id.btn_complete_info);
    btnCompleteInfo.setOnClickListener(this);

    btnExperience = (ImageView) findViewById(R.id.btn_experience);
    btnExperience.setOnClickListener(this);

    btnRecommend = (Button) findViewById(R.id.btn_recommend);
    btnRecommend.setOnClickListener(this);

    // Redraws the recommendation list whenever an async result arrives with a non-null byte
    // buffer.
    headCallback2 = new AsyncTaskFactory.IResultCallback() {

      public void resultCallback(AsyncTaskFactory.AsyncResult result) {
        if (result._byteBuffer != null) {
          recommendAdapter.notifyDataSetChanged();
        }
      }
    };

    // init recommend list
    layoutRecommend = (RelativeLayout) View.inflate(PiaoaoApplication.globalContext, R.layout.recommend_list,
        null);
    listViewRecommend = (ListView) layoutRecommend.findViewById(R.id.list);
    btnOk = (Button) layoutRecommend.findViewById(R.id.btn_ok);
    btnCancel = (Button) layoutRecommend.findViewById(R.id.btn_cancel);
    btnOk.setOnClickListener(this);
    btnCancel.setOnClickListener(this);

    recommendAdapter = new RecommendFriendListAdapter(this);
    recommendAdapter.headCallback = headCallback2;
    listViewRecommend.setAdapter(recommendAdapter);
    listViewRecommend.setCacheColorHint(0x00000000);
    listViewRecommend.setDivider(getResources().getDrawable(R.drawable.list_divide));
    // 去掉点击后的状态
    listViewRecommend.setSelector(R.color.touming);

    dialogUtil = new DialogUtil();
    dialogUtil.createProgressDialog(this);
    // The recommendation dialog is 90% of the screen width and 79% of its height, so a 480x800
    // screen gives 432x632.
    dialogUtil.createDialog(this, layoutRecommend, new RelativeLayout.LayoutParams(
        (int) (PiaoaoApplication.getInstance().screenWidth * 0.9), (int) (PiaoaoApplication.getInstance().screenHeight * 0.79)));

    // All three screens use the same iv_guide_next id, so each button is looked up inside its own
    // screen.
    btnFirstNext = (ImageView) findViewById(R.id.first_screen).findViewById(R.id.iv_guide_next);
    btnSecondNext = (ImageView) findViewById(R.id.second_screen).findViewById(R.id.iv_guide_next);
    btnThirdNext = (ImageView) findViewById(R.id.third_screen).findViewById(R.id.iv_guide_next);
    btnFirstNext.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        workspace.snapToScreen(1);
      }
    });

    btnSecondNext.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        workspace.snapToScreen(2);
      }
    });

    btnThirdNext.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        workspace.snapToScreen(3);
      }
    });

  }

  public void screenChanged(int currentScreen) {
  }

  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.btn_ok:
      dialogUtil.closeDialog();
      // Collects uids by checked index: checkResults {true, false, true} sends the uids of list
      // items 0 and 2.
      boolean[] checkResults = recommendAdapter.checkResults;
      ArrayList<Long> ids = new ArrayList<Long>();
      int size = checkResults.length;
      for (int i = 0; i < size; i++) {
        if (checkResults[i] == true) {
          ids.add(mRecommendList.get(i).uid);
        }
      }
      HttpClient client = new HttpClient(GlobalField.END_POINT);
      PiaoaoApplication.getInstance().ls.changeUserRelations(ids.toArray(new Long[ids.size()]), 0, this,
          client);
      break;
    case R.id.btn_cancel:
      dialogUtil.closeDialog();
      // set all results to "false"
      recommendAdapter.initCheckResults();
      break;
    case R.id.btn_complete_info:
      Intent intent = new Intent(this, UI_DetailInfoEdit.class);
      startActivity(intent);
      break;
    case R.id.btn_recommend:
      // The progress dialog shown here is closed by whichever callback handles the search.
      dialogUtil.showProgressDialog();
      client = new HttpClient(GlobalField.END_POINT);
      // Requests up to 10 buddies of type 256, starting at offset 0; searchPiaoBuddies below only
      // fills the list for that same type.
      PiaoaoApplication.getInstance().ls.searchPiaoBuddies(256, null, 0, 10, this, client);
      break;
    case R.id.btn_experience:
      // Finishing after starting the top frame removes the guide from the back stack, so Back
      // cannot return to it.
      Intent intent2 = new Intent(this, UI_TopFrame.class);
      startActivity(intent2);
      finish();
      break;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // the back key is swallowed on the guide screens
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  public void onException(LogicHttpTask invocation, JSONRpcException e) {
    postException(invocation);
  }

  public void onException(LogicHttpTask invocation, Throwable e) {
    postException(invocation);
  }

  /**
   * Shared by both generic exception callbacks; only the two request ids started from this screen
   * get a toast, and any other id only closes the progress dialog.
   */
  private void postException(LogicHttpTask invocation) {
    dialogUtil.closeProgressDialog();
    switch (invocation.id) {
    case InvocationIds.searchPiaoBuddies:
      Toast.makeText(PiaoaoApplication.globalContext, R.string.get_recommend_list_fail, Toast.LENGTH_SHORT)
          .show();
      break;
    case InvocationIds.changeUserRelations:
      Toast.makeText(PiaoaoApplication.globalContext, R.string.add_star_fail, Toast.LENGTH_SHORT).show();
      break;
    }
  }

  /**
   * Same dispatch as postException, but server errors go through ErrorHandler with their code
   * instead of a plain toast.
   */
  public void onException(LogicHttpTask invocation, PiaoException e) {
    dialogUtil.closeProgressDialog();
    switch (invocation.id) {
    case InvocationIds.searchPiaoBuddies:
      ErrorHandler.show(getResources().getString(R.string.get_recommend_list_fail), e.getCode());
      break;
    case InvocationIds.changeUserRelations:
      ErrorHandler.show(getResources().getString(R.string.add_star_fail), e.getCode());
      break;
    }
  }

  /**
   * Dispatches on invocation.id; a successful search goes on to build the list, and a relation
   * change only reports success.
   */
  public void onRefresh(LogicHttpTask invocation, Object retval) {
    dialogUtil.closeProgressDialog();
    switch (invocation.id) {
    case InvocationIds.searchPiaoBuddies:
      searchPiaoBuddies(invocation, (UserInfoPage) retval);
      break;
    case InvocationIds.changeUserRelations:
      Toast.makeText(PiaoaoApplication.globalContext, R.string.add_star_success, Toast.LENGTH_SHORT).show();
      break;
    }
  }

  /**
   * The dialog opens and the old list is cleared before the new page is checked, so a null page
   * leaves the adapter's previous data unrefreshed.
   */
  private void searchPiaoBuddies(LogicHttpTask invocation, UserInfoPage page) {
    dialogUtil.showDialog();
    mRecommendList.clear();
    // Only results whose args[1] equals 256, the type passed by the btn_recommend request, are put
    // into the list.
    Integer type = (Integer) invocation.args[1];
    if (type.intValue() == 256) {
      // if request success
      if (page != null) {
        for (UserInfo info : page.items) {
          mRecommendList.add(info);
        }

        recommendAdapter.setData(mRecommendList);
        recommendAdapter.notifyDataSetChanged();
      }
    }
  }
}
