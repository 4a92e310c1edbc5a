/*
 * Lets the user confirm removal of a stored social-network binding and then sends the removal
 * request over HTTP. The unbind button opens a confirmation dialog, and its OK button shows the
 * progress dialog and calls removePiaoSnsToken, which passes this activity as the request
 * callback. The request ends in one of the three onException overloads or in onRefresh, and each
 * of them first closes the progress dialog. Only onRefresh drops the stored params under key 5 and
 * finishes the screen.
 */
package com.torriren.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.http.HttpClient;
import com.torriren.http.LogicHttpTask;
import com.torriren.logic.IFActivityCallback;
import com.torriren.logic.MelriRelActivity;
import com.torriren.logic.preference.PiaoaoPreferenceManager;
import com.torriren.service.handler.ErrorHandler;
import com.torriren.util.DialogUtil;
import com.melrirel.common.error.PiaoException;

import org.json.JSONRpcException;

public class UI_BindWeibo extends MelriRelActivity implements View.OnClickListener, IFActivityCallback
{
	/**
	 * Passed as the event name to MobclickAgent.onEvent each time onCreate runs.
	 */
	private final static String VIEW_TAG = "新浪微博绑定";

    private Button btnUnbind;

    private ImageView btnBack;
    private ImageView btnHome;

    /**
     * Created once in initView; the progress dialog it builds is shown before the request and
     * closed in every callback.
     */
    private DialogUtil dialogUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.ui_bind_weibo);

		initView();
		
		MobclickAgent.onEvent(this, VIEW_TAG);
		// Called after initView has assigned btnBack and btnHome, which refreshUI dereferences.
		super.onCreate(savedInstanceState);
	}
	
    private void initView()
    {
    	dialogUtil = new DialogUtil();
    	dialogUtil.createProgressDialog(this);
    	
    	btnUnbind = (Button) findViewById(R.id.btn_cancel_bind);
    	btnUnbind.setOnClickListener(this);
    	
    	btnBack = (ImageView) findViewById(R.id.btn_back);
    	btnHome = (ImageView) findViewById(R.id.btn_home);

    	btnBack.setOnClickListener(this);
        btnHome.setOnClickListener(this);
    }
    
	@Override
	protected void refreshUI(Resources resources)
	{
		findViewById(R.id.title).setBackgroundDrawable(
				resources.getDrawable(R.drawable.global_bg));
		
		btnBack.setImageDrawable(resources.getDrawable(R.drawable.btn_back_selector));
		btnHome.setImageDrawable(resources.getDrawable(R.drawable.btn_home_selector));
		
		findViewById(R.id.layout_main).setBackgroundDrawable(resources.getDrawable(R.drawable.home_background));
	}
	
	@Override
    public void onClick(View v)
    {
    	switch (v.getId())
    	{
    	case R.id.btn_back:
    		finish();
    		break;
    		
    	case R.id.btn_home:
    		{
    			// CLEAR_TOP with SINGLE_TOP makes an existing UI_TopFrame in the task receive this
    			// intent, with the activities above it removed; the Index extra carries the
    			// current tab index.
    			Intent i = new Intent(UI_BindWeibo.this, UI_TopFrame.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.putExtra("Index", GlobalField.currentTabIndex);
				startActivity(i);
    		}
    		break;
    	
    	case R.id.btn_cancel_bind:
    		canCelBind();
    		break;
    		
		default:
    		break;
    	}
    }


	private void canCelBind()
	{
		Dialog alertDialog = new AlertDialog.Builder(this)  
            .setIcon(android.R.drawable.ic_dialog_alert)  
            .setMessage(getResources().getString(R.string.sure_to_unbind_weibo))  
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {  
          
                public void onClick(DialogInterface dialog, int which) { 
                	// Progress is shown before the request starts, so every callback below must
                	// close it.
                	dialogUtil.showProgressDialog();
                	
                	removePiaoSnsToken();
                }  
            })  
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {  
                public void onClick(DialogInterface dialog, int which) {  
                }  
            })  
            .create();  
        alertDialog.show();  
	}
	
	protected void removePiaoSnsToken()
	{
		HttpClient client = new HttpClient(GlobalField.END_POINT);
		
		// Builds a fresh HttpClient for each request. The token is read from the params stored
		// under key 5, the same key that onRefresh removes on success, so the two must change
		// together.
		PiaoaoApplication.getInstance().ls.removePiaoaoSnsToken(
				PiaoaoPreferenceManager.getInstance().getSnsParams(
						5).getPiaoaoToken(), this, client);
	}
	
	
	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException e)
	{
		dialogUtil.closeProgressDialog();
		Toast.makeText(this, R.string.unbind_sns_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable e)
	{
		dialogUtil.closeProgressDialog();
		Toast.makeText(this, R.string.unbind_sns_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException e)
	{
		dialogUtil.closeProgressDialog();
		
		// Unlike the other two failure paths, this one passes the server error code to
		// ErrorHandler instead of showing a fixed toast.
		ErrorHandler.show(getResources().getString(R.string.unbind_sns_fail), e.getCode());
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval)
	{
		dialogUtil.closeProgressDialog();
		
		Toast.makeText(this, R.string.unbind_sns_success, Toast.LENGTH_SHORT).show();
		// Local params are removed only after the server reports success; on any failure they stay
		// stored.
		PiaoaoPreferenceManager.getInstance().removeSnsParams(5);
		
		finish();
	}
}
