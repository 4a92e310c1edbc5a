/*
 * Builds gallery cells from the public mList. Each cell is a recommend_item layout with a fixed
 * background frame, the user's nick name, and an avatar that AsyncImageView loads by the user's
 * uid and avatar URL.
 */
package com.torriren.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriren.service.image.ImageType;
import com.torriren.PiaoaoApplication;
import com.torriren.R;
import com.torriren.service.image.AsyncImageView;
import com.torriren.service.image.ImageBean;
import com.torriren.util.AsyncTaskFactory;
import com.melrirel.common.user.UserInfo;

import java.util.ArrayList;

/**
 * Gallery adapter for recommended users: avatar and nick name. mList is public and assigned
 * directly, so callers must call notifyDataSetChanged themselves.
 */
public class PiaoFriendsGalleryAdapter extends BaseAdapter {

    /**
     * A null list gives zero items.
     */
    public ArrayList<UserInfo> mList;

    public AsyncTaskFactory.IResultCallback headCallback;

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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with the application context and no parent; a recycled cell is refilled in
            // full below.
            convertView = View.inflate(PiaoaoApplication.globalContext, R.layout.recommend_item, null);
        }
        ((ImageView) convertView.findViewById(R.id.iv_head_bg)).setImageDrawable(PiaoaoApplication.resourceContext
                .getResources().getDrawable(R.drawable.user_head_bg));
        // user.uid and user.userInfoSimple must be non-null. setUrl on a reused cell switches it
        // to this user at once, showing the cached bitmap or the default image, and ignores a
        // request still running for the previous user.
        UserInfo user = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(user.userInfoSimple.nickName);
        // image type 0: user avatar
        ((AsyncImageView) convertView.findViewById(R.id.iv_head)).setUrl(new ImageBean(ImageType.USER_HEAD,
                user.uid.longValue(), user.userInfoSimple.avatarURL));
        return convertView;
    }
}
