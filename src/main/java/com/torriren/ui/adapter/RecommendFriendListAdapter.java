/*
 * Lists recommended users, each with a checkbox that starts checked. Every check change is
 * recorded in checkResults, an array parallel to the list for callers to read. Each row shows
 * avatar, nickname, level and signature, and tapping a row opens that user's home page. getView
 * inflates a new row on every call, so no listener or check state is carried between positions.
 * setData must run before rows appear, since it is what sizes checkResults.
 */
package com.torriren.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriren.service.image.ImageType;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.service.image.AsyncImageView;
import com.torriren.service.image.ImageBean;
import com.torriren.ui.UI_UserHomePage;
import com.torriren.util.AsyncTaskFactory;
import com.melrirel.common.user.UserInfo;

import java.util.ArrayList;

public class RecommendFriendListAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener {

    /**
     * Starts empty, so getCount is 0 and no row is bound before setData sizes checkResults.
     */
    private ArrayList<UserInfo> mList = new ArrayList<UserInfo>();

    /**
     * Index i holds row i's check state; null until setData.
     */
    public boolean[] checkResults;

    private Context mContext;

    public RecommendFriendListAdapter() {
    }

    /**
     * Only this constructor sets mContext, which onItemClick uses to start the activity.
     */
    public RecommendFriendListAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public AsyncTaskFactory.IResultCallback headCallback;

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        view = View.inflate(PiaoaoApplication.globalContext,
                R.layout.recommend_piao_friend_item, null);
        holder.userHead = (AsyncImageView) view.findViewById(R.id.iv_head);
        holder.nickName = (TextView) view.findViewById(R.id.tv_user_nick_name);
        holder.level = (TextView) view.findViewById(R.id.tv_user_level);
        holder.signWord = (TextView) view.findViewById(R.id.tv_sign_word);
        holder.cb = (CheckBox) view.findViewById(R.id.check_box);
        // The nickname is shown in full, without the 10-character cut used in
        // PiaoFriendsListAdapter.
        holder.nickName.setText(mList.get(position).userInfoSimple.nickName);
        holder.level.setText(mList.get(position).userInfoSimple.userLevel + "级");
        holder.signWord.setText(mList.get(position).userInfoSimple.signature);

        // Clears the avatar before the async load starts.
        holder.userHead.setImageBitmap(null);

        // Set before the listener is attached, so restoring the state does not write back.
        // Afterward each toggle is stored at the position captured for this row.
        holder.cb.setChecked(checkResults[position]);

        holder.cb
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        checkResults[position] = isChecked;
                    }
                });

        initSkin(view);

        // The avatar is requested by type, numeric uid and URL, so uid must be non-null.
        String headUrl = mList.get(position).userInfoSimple.avatarURL;
        // image type 0: user avatar
        holder.userHead.setUrl(new ImageBean(ImageType.USER_HEAD,
                mList.get(position).uid.longValue(), headUrl));

        return view;

    }

    private void initSkin(View view) {
        view.setBackgroundDrawable(PiaoaoApplication.resourceContext
                .getResources().getDrawable(R.drawable.circle_item_bg));

        ImageView headBg = (ImageView) view.findViewById(R.id.iv_head_bg);
        headBg.setImageDrawable(PiaoaoApplication.resourceContext
                .getResources().getDrawable(R.drawable.user_head_bg));

    }

    static class ViewHolder {
        AsyncImageView userHead;

        TextView nickName;

        TextView level;

        TextView signWord;

        CheckBox cb;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(mContext, UI_UserHomePage.class);
        // The position indexes mList directly, so the list must have no header rows.
        intent.putExtra("USER_ID", mList.get(position).uid);
        mContext.startActivity(intent);
    }

    /**
     * Loops over the list's current size, so setData must have run since the list last grew.
     */
    public void initCheckResults() {
        int length = mList.size();
        for (int i = 0; i < length; i++) {
            checkResults[i] = true;
        }
    }

    /**
     * Replaces the list and builds an all-true array of its size, dropping earlier choices, so 3
     * users give three true entries. A null list throws.
     */
    public void setData(ArrayList<UserInfo> mList) {
        this.mList = mList;
        int length = mList.size();
        checkResults = new boolean[length];
        for (int i = 0; i < checkResults.length; i++) {
            checkResults[i] = true;
        }

    }

}
