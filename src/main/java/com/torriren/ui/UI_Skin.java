/*
 * Builds the skin (theme) picker screen: it requests the skin list from the server, lays the
 * entries out two per row in a ListView, and shows a use, install or download-and-install button
 * for each one. It decides each button's state by matching the skin title against the labels of
 * installed packages whose names start with "com.torriren" and against APK files already in the
 * download folder. Using a skin stores its package name under "themePackage" in the "Skin"
 * preferences and closes the screen. The installed-package lists are rebuilt in onResume, so
 * returning from the system installer updates the buttons.
 */
package com.torriren.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torriren.service.image.ImageType;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.global.GlobalField;
import com.torriren.http.HttpClient;
import com.torriren.http.LogicHttpTask;
import com.torriren.logic.IFActivityCallback;
import com.torriren.logic.MelriRelActivity;
import com.torriren.service.image.AsyncImageView;
import com.torriren.service.image.ImageBean;
import com.torriren.util.AsyncTaskFactory;
import com.torriren.util.DialogUtil;
import com.torriren.util.Utils;
import com.melrirel.common.error.PiaoException;
import com.melrirel.common.setting.SkinInfo;
import com.melrirel.common.setting.SkinInfoPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONRpcException;

/***
 * 主题设置界面
 */
public class UI_Skin extends MelriRelActivity implements OnClickListener,IFActivityCallback{

	private ImageView btnBack;
	private ListView listSkins;
	private TableAdapter adapter ;
	private DialogUtil dialogUtil;
	/**
	 * Number of cells per grid row; initGridList rounds the row count up, and setUpView lays out
	 * this many cells per row.
	 */
	private static final int PRE_ROW_ITEMS = 2;
	LayoutInflater inflater;
	private String currentSkinPackage;
	/**
	 * Kept index-aligned with skinNames: the label at index i belongs to the package at index i,
	 * which getPackageName relies on.
	 */
	private ArrayList<PackageInfo> skinPackages = new ArrayList<PackageInfo>();
	private ArrayList<String> skinNames = new ArrayList<String>();
	private SharedPreferences sp;
	/**
	 * Receives the server's skins with the built-in "木地板" entry appended after them; initGridList
	 * turns this list into rows.
	 */
	ArrayList<SkinInfo> infos = new ArrayList<SkinInfo>();
	
	/**
	 * Rows shown by TableAdapter, rebuilt by initGridList.
	 */
	ArrayList<TableRow> table=new ArrayList<TableRow>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_skin);
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		dialogUtil = new DialogUtil();
		dialogUtil.createProgressDialog(this);
		// The request runs asynchronously and reports back through this activity's
		// IFActivityCallback methods, either onRefresh or one of the onException overloads.
		getSkinsInfo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rescans packages before redrawing, because a skin may have been installed or uninstalled
		// while this screen was paused.
		initInstalledSkinPackages();
		adapter.notifyDataSetChanged();
	}

	/**
	 * The prefix test also matches the main app's own package, so its label (app_name) is in
	 * skinNames; that is how the built-in skin counts as installed.
	 */
	private void initInstalledSkinPackages() {
		sp = getSharedPreferences("Skin", Context.MODE_PRIVATE);
		currentSkinPackage = sp.getString("themePackage", "com.torriren");
		PackageManager pm = getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		skinPackages.clear();
		skinNames.clear();
		for(PackageInfo info:packages){
			if(info.packageName.startsWith("com.torriren")){
				skinPackages.add(info);
				skinNames.add(pm.getApplicationLabel(info.applicationInfo).toString());
			}
		}
	}

	/**
	 * Matches by application label, not package name; the built-in title is first mapped to
	 * app_name so it finds the main app's entry.
	 */
	private boolean isThisSkinInstalled(String skinName){
		int length = skinNames.size();
		// 木地板是默认的皮肤
		if(skinName.equals("木地板")){
			skinName = getResources().getString(R.string.app_name);
		}
		for(int i=0;i<length;i++){
			if(skinName.equals(skinNames.get(i))){
				return true;
			}
		}
		return false;
	}
	
	private void getSkinsInfo(){
		HttpClient client = new HttpClient(GlobalField.END_POINT);
		PiaoaoApplication.getInstance().ls.getSkinInfos(getResources().getString(R.string.client_type), getResources().getString(R.string.version), this, client);
	}
	
	/**
	 * Re-applies the back button, title bar and main background drawables from whatever Resources
	 * object is passed in.
	 */
	@Override
	protected void refreshUI(Resources res){
		btnBack.setImageDrawable(res.getDrawable(R.drawable.btn_back_selector));
		findViewById(R.id.layout_title).setBackgroundDrawable(res.getDrawable(R.drawable.global_bg));
		findViewById(R.id.layout_main).setBackgroundDrawable(res.getDrawable(R.drawable.home_background));
	}
	
	private void initView() {
		btnBack = (ImageView)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		listSkins = (ListView)findViewById(R.id.list_skins);
		adapter =  new TableAdapter(PiaoaoApplication.globalContext);
		listSkins.setAdapter(adapter);
		listSkins.setCacheColorHint(0);
		listSkins.setDivider(null);
		listSkins.setSelector(R.color.touming);
	}

	/**
	 * Example with 5 skins: hm = 5/2 + 1 = 3 rows; in row 2, index 4 gets a cell and index 5
	 * equals dm, so t[1] stays null. The test amounts to index < dm.
	 */
	private void initGridList(ArrayList<SkinInfo> dataModels) {
		table.clear();
		int dm = dataModels.size();
		int hm = dm%PRE_ROW_ITEMS==0?dm/PRE_ROW_ITEMS:dm/PRE_ROW_ITEMS+1;
		for(int i=0;i<hm;i++){
			TableCell[] t = new TableCell[PRE_ROW_ITEMS];
			for(int j=0;j<PRE_ROW_ITEMS;j++){
				if((i*PRE_ROW_ITEMS+j)<=dm&&(i*PRE_ROW_ITEMS+j)!=dm){
					t[j]=new TableCell(dataModels.get(i*PRE_ROW_ITEMS+j));
				}
			}
			table.add(new TableRow(t));	
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	class TableAdapter extends BaseAdapter{
		private Context context;
		public TableAdapter(Context context) {
			this.context = context;
		}
		@Override
		public int getCount() {
			return table==null?0:table.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return table.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TableRow tableRow = table.get(position);
			return new TableRowView(context, tableRow);
		}
		
	}
	
	class TableRowView extends LinearLayout { 
		TableRow row;
		
		public TableRowView(Context context, TableRow row) {
			super(context);
			this.row=row;
			setUpView();
		}

		public void setImageBitmap(int position, Bitmap bitmap) {
			((ImageView)getChildAt(position)).setScaleType(ScaleType.FIT_XY);
			((ImageView)getChildAt(position)).setImageBitmap(bitmap);
		}
		
		public void setTableRow(TableRow row) {
			this.row=row;
			setUpView();
		}
		
		private void setUpView() {
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setGravity(Gravity.CENTER_HORIZONTAL);
			this.removeAllViews();
			// Every row's array was built with PRE_ROW_ITEMS slots, so this always runs that many
			// times, including over null slots.
			int cellSize = row.getSize();
			for(int i=0;i<cellSize;i++){
				LinearLayout skinItem = (LinearLayout)inflater.inflate(R.layout.skin_item, null);
				TableCell cellModel = row.getCellValue(i); 
				LinearLayout.LayoutParams itemParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT); 
				itemParams.setMargins(0, 0, 20, 5);
				// A null cell becomes an INVISIBLE item that still takes up layout space, so a
				// lone last skin keeps the same position as the cells above it.
				if(cellModel!=null){
					AsyncImageView ivSkinPreview = (AsyncImageView)skinItem.findViewById(R.id.iv_skin_preview);
					ivSkinPreview.setDefaultImageResource(R.drawable.default_pic);
					final SkinInfo info = (SkinInfo) cellModel.value;
					// The built-in skin uses a bundled preview image; the others load their effect
					// image asynchronously, keyed by title.
					if(!info.getTitle().equals("木地板")){
						ivSkinPreview.setUrl(new ImageBean(ImageType.SKIN_PHOTO, info.getTitle(), info.getEffectImageUrl()));
					}else{
						ivSkinPreview.setImageResource(R.drawable.skin);
					}
					TextView skinName = (TextView)skinItem.findViewById(R.id.tv_skin_name);
					skinName.setText(info.getTitle());
					final Button button = (Button)skinItem.findViewById(R.id.btn_use);
					// Button states: the skin in use is disabled and shows "正在使用"; an installed
					// skin shows "点击使用"; a downloaded APK shows "点击安装"; otherwise the button shows
					// "下载安装".
					if(info.getTitle().equals("木地板")){
						if(currentSkinPackage.equals("com.torriren")){
							button.setText("正在使用");
							button.setEnabled(false);
						}else{
							button.setText("点击使用");
							button.setEnabled(true);
						}
					}else{
						if(isThisSkinInstalled(info.getTitle())){
							if(currentSkinPackage.equals(getPackageName(info.getTitle()))){
								button.setEnabled(false);
								button.setText("正在使用");
							}else{
								button.setText("点击使用");
								button.setEnabled(true);
							}
						}else{
							if(isThisSkinDownloaded(info.getTitle())){
								button.setText("点击安装");
							}else{
								button.setText("下载安装");
							}
						}
					}
					// The click checks the state again instead of reading the button text, so it
					// acts on whatever is installed or downloaded at click time.
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(isThisSkinInstalled(info.getTitle())){
								sp.edit().putString("themePackage", getPackageName(info.getTitle())).commit();
                                finish();
							}else{
								if(isThisSkinDownloaded(info.getTitle())){
									Utils.installAPP(UI_Skin.this, apkBaseName(info.getTitle())+".apk");
								}else{
									// Downloads go to external storage, so they start only when it
									// is mounted; otherwise a toast asks the user to check the SD
									// card.
									if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
										downloadSkin(info);
									}else{
										Toast.makeText(PiaoaoApplication.globalContext, getResources().getString(R.string.check_sdcard), Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					});
					this.addView(skinItem, itemParams);
				}else{
					skinItem.setVisibility(View.INVISIBLE);
					this.addView(skinItem, itemParams);
				}
			}
		}

		/**
		 * Maps the title to a label, then uses that label's index in skinNames to read the package
		 * from skinPackages at the same index.
		 */
		protected String getPackageName(String title) {
			if(title.equals("木地板")){
				title = getResources().getString(R.string.app_name);
			}
			int index = skinNames.indexOf(title);
			return skinPackages.get(index).packageName;
		}
	}
	
	static class TableRow {
		public TableCell[] cell;

		public TableRow(TableCell[] cell) {
			this.cell=cell;
		}

		public int getSize() {
			return cell.length;
		}

		/**
		 * A position past the array returns null, which callers treat like an empty slot.
		 */
		public TableCell getCellValue(int position) {
			TableCell result = null;
			if(position>=cell.length){
				return result;
			}
			return cell[position];
		}
	}

	static class TableCell {
		public Object value;

		public TableCell(Object value) {
			this.value=value;
		}
	}
	
	/**
	 * Kept as a field so the dialog's cancel listener can stop the download that is in progress.
	 */
	AsyncTaskFactory.DownLoadUpdateAPK apk;
	
	private void downloadSkin(final SkinInfo info){
		LinearLayout layout = (LinearLayout)View.inflate(this, R.layout.download_layout, null);
		final TextView tv = (TextView)layout.findViewById(R.id.tv);
		tv.setTextColor(Color.WHITE);
		final ProgressBar progressBar  = (ProgressBar)layout.findViewById(R.id.down_pb);
		Button cancel = (Button)layout.findViewById(R.id.update_cancel);
		final DialogUtil dialogUtil1 =new DialogUtil();
		dialogUtil1.create(UI_Skin.this, layout);
		tv.setText("正在下载中0%...");
		// The callback receives a percentage, or -1 on failure; at 100 the dialog closes and the
		// saved APK, named after the title's base name, is handed to the installer.
		apk = AsyncTaskFactory.getInstance().addDownLoadAPK(new AsyncTaskFactory.ProgressCallback() {
				@Override
				public void resultCallback(int result) {
					if (result != -1) {
						tv.setText("下载中" + result + "%...");
						progressBar.setProgress(result);
						if (result == 100) {
							dialogUtil1.closeDialog();
							Utils.installAPP(UI_Skin.this, apkBaseName(info.getTitle())+".apk");
						}
					} else {
						tv.setText("下载失败");
					}
				}
			},info.getDownloadUrl(),apkBaseName(info.getTitle()));
		OnClickListener cl =new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (apk!=null) {
					apk.cancel();
				}
				dialogUtil1.closeDialog();
			}
		};
		cancel.setOnClickListener(cl);
		dialogUtil1.showDialog();   
	}

	/**
	 * File.getName keeps only the part after the last separator, so a title such as "a/b" gives
	 * "b" and the APK file is named "b.apk".
	 */
	private static String apkBaseName(String title) {
		return new File(title).getName();
	}

	/**
	 * Looks for "<base name>.apk" among the entries of the download folder; if that path is not a
	 * directory, the result is false.
	 */
	public boolean isThisSkinDownloaded(String skinName) {
		skinName = apkBaseName(skinName) + ".apk";
		File file = new File(AsyncTaskFactory.getInstance().folderAPK);  
	    if (file.isDirectory()){  
	       String[] files=file.list();  
	       for (String file1:files){  
	    	   if(file1.equals(skinName)){
	    		   return true;
	    	   }
	       }  
	    }  
		return false;
	}

	@Override
	public void onRefresh(LogicHttpTask invocation, Object retval) {
		// The built-in entry is appended after the server items, so it is always the last cell in
		// the grid.
		SkinInfoPage infopage = (SkinInfoPage)retval;
		for (SkinInfo item : infopage.items) {
			infos.add(item);
		}
		SkinInfo info = new SkinInfo();
		info.setTitle("木地板");
		info.setClientType("Android");
		info.setClientVersion("2.0");
		infos.add(info);
		initGridList(infos);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onException(LogicHttpTask invocation, PiaoException exp) {
		onSkinListFailed();
	}

	@Override
	public void onException(LogicHttpTask invocation, JSONRpcException exp) {
		onSkinListFailed();
	}

	@Override
	public void onException(LogicHttpTask invocation, Throwable exp) {
		onSkinListFailed();
	}

	/**
	 * After the toast, it reuses onRefresh with an empty page so the grid still shows the built-in
	 * skin; onRefresh never reads invocation, so passing null is enough.
	 */
	private void onSkinListFailed() {
		Toast.makeText(PiaoaoApplication.globalContext, "获取主题列表失败", Toast.LENGTH_SHORT).show();
		// An empty page still lists the built-in skin.
		SkinInfoPage none = new SkinInfoPage();
		none.items = new SkinInfo[0];
		onRefresh(null, none);
	}

}
