/*
 * Shows a list of users as rows of piao_friend_item with avatar, nickname, level, signature and
 * living place, plus the last visit time when blVisitor is set. Rows are inflated once and
 * recycled through a holder in the tag, and every field is rewritten on each bind. Tapping a row
 * opens that user's home page by uid, and a fling pauses avatar loading for visible rows. Taps
 * need the Context constructor, since the no-argument one leaves mContext null.
 */
package com.torriren.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PiaoFriendsListAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private Context mContext;

    /**
     * When true, each row shows the user's lastVisitTime, which must then be non-null.
     */
    public boolean blVisitor = false;

    /**
     * Formats visit times as month-day hour:minute in the device's default time zone.
     */
    private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * Starts empty, so the list shows no rows before setData; setData with null also gives 0 rows.
     */
    private ArrayList<UserInfo> mList = new ArrayList<UserInfo>();

    public PiaoFriendsListAdapter() {
    }

    public PiaoFriendsListAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(ArrayList<UserInfo> mList) {
        this.mList = mList;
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

        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(PiaoaoApplication.globalContext,
                    R.layout.piao_friend_item, null);
            holder.userHead = (AsyncImageView) view.findViewById(R.id.iv_head);
            holder.nickName = (TextView) view
                    .findViewById(R.id.tv_user_nick_name);
            holder.level = (TextView) view.findViewById(R.id.tv_user_level);
            holder.location = (TextView) view
                    .findViewById(R.id.tv_user_location);
            holder.signWord = (TextView) view.findViewById(R.id.tv_sign_word);
            holder.publishTime = (TextView) view
                    .findViewById(R.id.tv_publish_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Reapplied on every bind, so recycled rows get the skin drawables again.
        initSkin(view);
        // nick names longer than 10 characters are cut and end in "..."
        StringBuilder builder;
        // Names over 10 characters keep the first 10 and get "..." appended: "abcdefghijkl"
        // becomes "abcdefghij...", while a 10-character name is shown whole. The nickname must be
        // non-null.
        if (mList.get(position).userInfoSimple.nickName.length() > 10) {
            builder = new StringBuilder(mList.get(position).userInfoSimple.nickName.subSequence(0, 10));
            builder.append("...");
        } else
            builder = new StringBuilder(
                    mList.get(position).userInfoSimple.nickName);
        holder.nickName.setText(builder.toString());
        // A level of 5 shows as "5级".
        holder.level.setText(mList.get(position).userInfoSimple.userLevel + "级");
        holder.signWord.setText(mList.get(position).userInfoSimple.signature);

        // userInfoDetail must be non-null for every user.
        holder.location.setText(mList.get(position).userInfoDetail.livingPlaceDisc);

        // Visibility is set in both branches because a recycled row may carry the other state.
        if (blVisitor) {
            holder.publishTime.setVisibility(View.VISIBLE);
            // lastVisitTime is read as milliseconds since the epoch.
            holder.publishTime.setText(format.format(new Date(mList
                    .get(position).lastVisitTime.longValue())));
        } else {
            holder.publishTime.setVisibility(View.GONE);
        }

        // The avatar is requested by type, numeric uid and URL, so uid must be non-null.
        String headUrl = mList.get(position).userInfoSimple.avatarURL;
        // image type 0: user avatar
        holder.userHead.setUrl(new ImageBean(ImageType.USER_HEAD,
                mList.get(position).uid.longValue(), headUrl));

        return view;

    }

    static class ViewHolder {
        AsyncImageView userHead;

        TextView nickName;

        TextView level;

        TextView location;

        TextView signWord;

        TextView publishTime;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(mContext, UI_UserHomePage.class);
        // The list position indexes mList directly, so the list must have no header rows.
        intent.putExtra("USER_ID", mList.get(position).uid);
        mContext.startActivity(intent);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // pause image loading while the list is flinging
        final int childCount = view.getChildCount();
        // Only visible rows are children. Each avatar pauses during a fling and resumes on any
        // other scroll state.
        for (int i = 0; i < childCount; ++i) {
            AsyncImageView asyncImageView = (AsyncImageView) view.getChildAt(i)
                    .findViewById(R.id.iv_head);
            if (asyncImageView != null) {
                asyncImageView.setPaused(scrollState == SCROLL_STATE_FLING);
            }
        }
    }

    /**
     * Drawables come from PiaoaoApplication.resourceContext rather than from the row's own
     * context.
     */
    private void initSkin(View view) {
        view.setBackgroundDrawable(PiaoaoApplication.resourceContext
                .getResources().getDrawable(R.drawable.circle_item_bg));

        ImageView headBg = (ImageView) view.findViewById(R.id.iv_head_bg);
        headBg.setImageDrawable(PiaoaoApplication.resourceContext
                .getResources().getDrawable(R.drawable.user_head_bg));

    }

}
