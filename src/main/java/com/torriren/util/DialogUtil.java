package com.torriren.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torriren.R;

/**
 * One progress dialog and one content dialog per instance; each must be created before it is
 * shown or closed. Closing may be done from any thread.
 */
public class DialogUtil {

	private ProgressDialog progressDialog;

	private Dialog dialog;

	public void createProgressDialog(Context context) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.loading_data));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
	}

	public void showProgressDialog() {
		progressDialog.show();
	}

	public void closeProgressDialog() {
		progressDialog.dismiss();
	}

	/**
	 * A dialog of R.style.dialog showing view.
	 */
	public void create(Context context, View view) {
		createDialog(context, view, R.style.dialog);
	}

	public void createDialog(Context context, View view, int theme) {
		dialog = new Dialog(context, theme);
		dialog.setContentView(view);
	}

	public void createDialog(Context context, View view, ViewGroup.LayoutParams params) {
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view, params);
	}

	/**
	 * The picture of imageView (a photo thumbnail) on its own.
	 */
	public void createDialog(Context context, ImageView imageView) {
		create(context, imageView);
	}

	public void showDialog() {
		dialog.show();
	}

	public void closeDialog() {
		dialog.dismiss();
	}
}
