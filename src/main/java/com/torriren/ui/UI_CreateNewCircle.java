/*
 * Lets the user create a circle by entering a name and taking either the device position or a
 * point picked on a map screen as its centre. Tapping the choose-location option opens
 * MapInsertPointActivity with request code 21, and onActivityResult writes the returned point and
 * radius back into mSelectedPoint and radius. createNewCircle validates the name, builds a
 * PiaoCircle whose bounding rectangle extends radius E6 units each way from the centre, and sends
 * it through the application's ls with this activity as the callback. preInvoke and postInvoke
 * bracket that request, and every callback calls postInvoke before reporting the outcome.
 */
package com.torriren.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.http.HttpClient;
import com.torriren.http.LogicHttpTask;
import com.torriren.logic.IFActivityCallback;
import com.torriren.logic.MelriRelActivity;
import com.torriren.service.handler.ErrorHandler;
import com.torriren.util.DialogUtil;
import com.torriren.util.Utils;
import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.geo.Point;
import com.melrirel.common.geo.Rectangle;

import java.util.Calendar;

import org.json.JSONRpcException;

public class UI_CreateNewCircle extends MelriRelActivity implements IFActivityCallback, View.OnClickListener {

  private ImageView btnBack;
  private ImageView btnHome;
  private final static String VIEW_TAG = "创建圈子";

  private EditText etCircleName;

  private RadioButton rbMyLocation;
  private RadioButton rbChooseLocation;

  private Button btnCreate;
  /**
   * Stays null until the choose-location option is first tapped; onActivityResult then overwrites
   * its coordinates in place.
   */
  private Point mSelectedPoint;

  private String[] radioStrings;

  private DialogUtil dialogUtil;

  /**
   * Half-width of the circle's rectangle in E6 units (millionths of a degree), so 50000 is 0.05
   * degrees; a map result may replace it.
   */
  private int radius = 50000;
  int radiusIndex = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // initView must run after setContentView, because it resolves the views that refreshUI and
    // onClick use.
    setContentView(R.layout.create_new_circle);
    
    LinearLayout layout = (LinearLayout) findViewById(R.id.layout_create_circle);
    Animation am = AnimationUtils.loadAnimation(this, R.anim.scale_anim);
    layout.startAnimation(am);

    initView();

    MobclickAgent.onEvent(this, VIEW_TAG);
    super.onCreate(savedInstanceState);
  }

  /**
   * Applies the background and title drawables and colour from the given Resources; btnBack and
   * btnHome must already be set by initView.
   */
  protected void refreshUI(Resources resources) {
    // 设置背景图片
    findViewById(R.id.layout_main).setBackgroundDrawable(resources.getDrawable(R.drawable.home_background));
    findViewById(R.id.layout_title).setBackgroundDrawable(resources.getDrawable(R.drawable.global_bg));
    ((TextView) findViewById(R.id.tv_title)).setTextColor(resources.getColor(R.color.title_color));

    btnBack.setImageDrawable(resources.getDrawable(R.drawable.btn_back_selector));
    btnHome.setImageDrawable(resources.getDrawable(R.drawable.btn_home_selector));
  }

  /**
   * Always uses a fixed half-width of 50000, whatever the radius field holds. For a point at
   * longitudeE6 116000000 the longitude range is 115950000 to 116050000.
   */
  private Rectangle getCircleRect() {
    int radius = 50000;

    Rectangle outRect = new Rectangle();
    outRect.minLongitudeE6 = mSelectedPoint.longitudeE6 - radius;
    outRect.minLatitudeE6 = mSelectedPoint.latitudeE6 - radius;
    outRect.maxLongitudeE6 = mSelectedPoint.longitudeE6 + radius;
    outRect.maxLatitudeE6 = mSelectedPoint.latitudeE6 + radius;
    return outRect;
  }

  private void initView() {
    btnBack = (ImageView) findViewById(R.id.btn_back);
    btnHome = (ImageView) findViewById(R.id.btn_home);
    btnBack.setOnClickListener(this);
    btnHome.setOnClickListener(this);

    radioStrings = getResources().getStringArray(R.array.select_radius_items);

    etCircleName = (EditText) findViewById(R.id.et_circle_name);
    rbMyLocation = (RadioButton) findViewById(R.id.rb_my_location);
    rbChooseLocation = (RadioButton) findViewById(R.id.rb_choose_location);
    btnCreate = (Button) findViewById(R.id.btn_create_circle);
    btnCreate.setOnClickListener(this);
    rbChooseLocation.setOnClickListener(this);

    // The progress dialog is created once here and only shown or closed later by preInvoke and
    // postInvoke.
    dialogUtil = new DialogUtil();
    dialogUtil.createProgressDialog(this);

    // Prefills the name from the "CircleName" intent extra, if the caller supplied one.
    etCircleName.setText(getIntent().getStringExtra("CircleName"));
  }

  @Override
  public void onException(LogicHttpTask invocation, JSONRpcException e) {
    postInvoke();
    Toast.makeText(this, R.string.create_circle_fail, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onException(LogicHttpTask invocation, Throwable e) {
    postInvoke();
    Toast.makeText(this, R.string.create_circle_fail, Toast.LENGTH_SHORT).show();
  }

  /**
   * Server-side errors pass their code to ErrorHandler, while transport and JSON-RPC errors above
   * only show a generic failure toast.
   */
  @Override
  public void onException(LogicHttpTask invocation, PiaoException e) {
    postInvoke();
    ErrorHandler.show(getResources().getString(R.string.create_circle_fail), e.getCode());
  }

  @Override
  public void onRefresh(LogicHttpTask invocation, Object retval) {

    postInvoke();
    Toast.makeText(this, R.string.create_circle_success, Toast.LENGTH_SHORT).show();
    // The circle is read back from the request arguments rather than from retval, and is given
    // relation 5 before being added to the application's ds.
    PiaoCircle circle = (PiaoCircle) invocation.args[1];
    circle.setRelationWithMe(5);
    PiaoaoApplication.getInstance().ds.addPiaoCircle(circle);
    // 设置返回码，标识创建成功
    setResult(RESULT_OK);
    // 关闭创建界面
    finish();
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back:
        finish();
        break;
      case R.id.btn_home:
        // SINGLE_TOP with CLEAR_TOP brings back an existing top frame and drops the activities
        // above it instead of stacking a new one.
        Intent intent = new Intent(this, UI_TopFrame.class);
        // 避免top frame 界面有多个
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 标志当前显示top frame 的index
        intent.putExtra("Index", GlobalField.currentTabIndex);
        startActivity(intent);
        break;
      case R.id.btn_create_circle:
        createNewCircle();
        break;
      case R.id.rb_choose_location:
        Intent intent1 = new Intent(UI_CreateNewCircle.this, MapInsertPointActivity.class);
        // Only filled on the first tap. Fallback order is the application's current position, then
        // a copy of the static myPosition. Later taps reopen the map at the last picked point.
        if (mSelectedPoint == null) {
          if (PiaoaoApplication.getInstance() != null) {
            mSelectedPoint = PiaoaoApplication.getInstance().getPosition();
            if (mSelectedPoint == null) {
              mSelectedPoint = new Point(PiaoaoApplication.myPosition.longitudeE6, PiaoaoApplication.myPosition.latitudeE6);
            }
          } else {
            mSelectedPoint = PiaoaoApplication.myPosition;
          }
        }
        // The map is opened centred on the selected point with an overlay of the fixed-size
        // rectangle from getCircleRect.
        Rectangle r = getCircleRect();

        intent1.putExtra("latitudeE6", mSelectedPoint.latitudeE6);
        intent1.putExtra("longitudeE6", mSelectedPoint.longitudeE6);
        intent1.putExtra("showCircleOverlay", true);
        intent1.putExtra("minLatitudeE6", r.minLatitudeE6);
        intent1.putExtra("minLongitudeE6", r.minLongitudeE6);
        intent1.putExtra("maxLatitudeE6", r.maxLatitudeE6);
        intent1.putExtra("maxLongitudeE6", r.maxLongitudeE6);
        // Request code 21 must match the check in onActivityResult, or the picked point is
        // ignored.
        startActivityForResult(intent1, 21);
        break;
      default:
        break;
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // when the user selects the location, this will get called
    if ((requestCode == 21) && (resultCode != RESULT_CANCELED)
        && (data != null)) {
      Bundle bundle = data.getExtras();
      if (bundle != null) {
        // The picked coordinates overwrite the existing Point object in place rather than
        // replacing it.
        mSelectedPoint.latitudeE6 = bundle.getInt("latitudeE6");
        mSelectedPoint.longitudeE6 = bundle.getInt("longitudeE6");
        // The current radius is kept when "radius" is missing, so the rectangle keeps its size
        // around the centre point.
        radius = bundle.getInt("radius", radius);
      }
    }

  }

  private void createNewCircle() {
    String circleName = etCircleName.getText().toString();
    circleName = Utils.replaceTabEnter(circleName.trim());
    // The name is trimmed and passed through Utils.replaceTabEnter before this check, so a name
    // made only of spaces is rejected as empty.
    if ((circleName == null) || (circleName.length() == 0)) {
      Toast.makeText(this, getResources().getString(R.string.input_circlename_prompt), Toast.LENGTH_SHORT)
          .show();
      return;
    }

    // A 15-character name is accepted and a 16-character name is rejected.
    if (circleName.length() > 15) {
      Toast.makeText(this, "圈子名称太长啦，请控制在15个字内", Toast.LENGTH_SHORT).show();
      return;
    }

    // My location prefers the application's current position and falls back to the static
    // myPosition; choose location uses the map-picked point.
    Point onePoint = null;
    if (rbMyLocation.isChecked()) {
      onePoint = PiaoaoApplication.getInstance().getPosition();
      if (onePoint == null) {
        onePoint = PiaoaoApplication.myPosition;
      }
    } else if (rbChooseLocation.isChecked()) {
      onePoint = mSelectedPoint;
    }

    PiaoCircle oneCircle = new PiaoCircle();
    oneCircle.setCenter(onePoint);
    oneCircle.setCID(circleName);
    oneCircle.setDate(Calendar.getInstance().getTimeInMillis());

    // Unlike getCircleRect, this rectangle uses the radius field, so a radius returned by the map
    // changes the circle's extent.
    Rectangle outRect = new Rectangle();
    outRect.minLongitudeE6 = onePoint.longitudeE6 - radius;
    outRect.minLatitudeE6 = onePoint.latitudeE6 - radius;
    outRect.maxLongitudeE6 = onePoint.longitudeE6 + radius;
    outRect.maxLatitudeE6 = onePoint.latitudeE6 + radius;
    oneCircle.setOutRect(outRect);
    oneCircle.managerID = PiaoaoApplication.getInstance().getUserId_2();
    oneCircle.managerNickname = GlobalField.myUserInfo.userInfoSimple.nickName;

    // The button is disabled before the request goes out, so repeated taps cannot send duplicate
    // create requests while one is pending.
    preInvoke();
    HttpClient client = new HttpClient(GlobalField.END_POINT);
    PiaoaoApplication.getInstance().ls.createNewCircle(oneCircle, this, client);
  }

  /**
   * Shows the progress dialog and blocks the create button; it is paired with postInvoke, which
   * each callback calls.
   */
  private void preInvoke() {
    dialogUtil.showProgressDialog();
    btnCreate.setClickable(false);
  }

  /**
   * Undoes preInvoke so the user can retry after a failure.
   */
  private void postInvoke() {
    dialogUtil.closeProgressDialog();
    btnCreate.setClickable(true);
  }
}
