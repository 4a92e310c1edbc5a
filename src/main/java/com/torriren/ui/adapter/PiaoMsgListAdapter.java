package com.torriren.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.torriren.R;
import com.torriren.service.image.AsyncImageView;
import com.torriren.ui.UI_PiaomsgDetail;
import com.torriren.ui.customview.PiaoMsgItem;
import com.torriren.util.AsyncTaskFactory;
import com.melrirel.common.msg.PiaoXin;

import java.util.ArrayList;

/**
 * Adapter for a list of posts; rows are PiaoMsgItems. A tap opens the post's detail with request
 * code 0, and image loading pauses while the list flings.
 */
public class PiaoMsgListAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private ArrayList<PiaoXin> mList;

    private Activity mContext;

    /**
     * Set when the list has a header row in front of the posts.
     */
    public boolean blChildrenPiaoList = false;

    /**
     * Uid (as text) of the author whose posts are marked with the author tag.
     */
    public String mKey;

    /**
     * The detail screens set it to the parent post's thumbnail URL; no row shows it.
     */
    public String thumbnail;

    private AsyncTaskFactory.IResultCallback thumbnailCallback;

    public PiaoMsgListAdapter(Activity context) {
        this.mContext = context;
    }

    public void setThumbnailCallback(AsyncTaskFactory.IResultCallback thumbnailCallback) {
        this.thumbnailCallback = thumbnailCallback;
    }

    public void setData(ArrayList<PiaoXin> mList) {
        this.mList = mList;
        notifyDataSetChanged();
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

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PiaoMsgItem item;
        if (view == null) {
            item = new PiaoMsgItem(mContext);
            item.setCallback(thumbnailCallback);
        } else {
            item = (PiaoMsgItem) view;
        }
        PiaoXin piaoXin = mList.get(position);
        item.setData(piaoXin);
        item.findViewById(R.id.iv_user_head_tg).setVisibility(
                String.valueOf(piaoXin.authorUID).equals(mKey) ? View.VISIBLE : View.GONE);
        return item;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (blChildrenPiaoList) {
            position--;
        }
        // Header and footer rows fall outside the list.
        if (position >= 0 && position < getCount()) {
            Intent intent = new Intent(mContext, UI_PiaomsgDetail.class);
            Bundle b = new Bundle();
            b.putSerializable("currentPiaoxin", mList.get(position));
            intent.putExtras(b);
            mContext.startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof PiaoMsgItem) {
                ((AsyncImageView) child.findViewById(R.id.iv_head)).setPaused(scrollState == SCROLL_STATE_FLING);
                ((AsyncImageView) child.findViewById(R.id.iv_image)).setPaused(scrollState == SCROLL_STATE_FLING);
            }
        }
    }
}
