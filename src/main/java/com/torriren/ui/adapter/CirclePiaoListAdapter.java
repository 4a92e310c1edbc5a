/*
 * Binds circle messages to CirclePiaoMsgItem rows, reusing recycled items and giving messages
 * written by the circle manager a manager head. Tapping a row passes that message, serialized in a
 * Bundle, to the message detail screen. The thumbnail callback and managerID should be set before
 * rows are first drawn, since getView reads both.
 */
package com.torriren.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.torriren.ui.UI_PiaomsgDetail;
import com.torriren.ui.customview.CirclePiaoMsgItem;
import com.torriren.util.AsyncTaskFactory;
import com.melrirel.common.msg.PiaoXin;

import java.util.ArrayList;

public class CirclePiaoListAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener {

    private ArrayList<PiaoXin> mList;

    private Activity mContext;

    /**
     * Compared with each message's authorUID; null marks no one as manager.
     */
    public Long managerID;

    /**
     * Set true when the list shows a header row before the messages.
     */
    public boolean blChildrenPiaoList = false;

    public CirclePiaoListAdapter(Activity context) {
        super();
        this.mContext = context;
    }

    private AsyncTaskFactory.IResultCallback thumbnailCallback;

    public void setThumbnailCallback(AsyncTaskFactory.IResultCallback thumbnailCallback) {
        this.thumbnailCallback = thumbnailCallback;
    }

    public void setData(ArrayList<PiaoXin> mList) {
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

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        CirclePiaoMsgItem cpmi;
        if (view == null) {
            cpmi = new CirclePiaoMsgItem(mContext);
            // Only newly created items get the callback; recycled ones keep the one they were
            // given.
            cpmi.setCallback(thumbnailCallback);
        } else {
            cpmi = (CirclePiaoMsgItem) view;
        }

        cpmi.setData(mList.get(position));

        // equals compares the IDs by value, so equal IDs match even when they are different
        // objects.
        if (managerID != null && managerID.equals(mList.get(position).authorUID))
            cpmi.showCircleManager();
        else
            cpmi.showNormalHead();

        return cpmi;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // the child list has a header row in front of the items
        if (blChildrenPiaoList) {
            position--;
        }
        // With a header, tapping it gives position 0, which becomes -1 and is ignored, while
        // tapping row 3 opens message 2. Positions past the list, such as a footer, are ignored
        // too.
        if (position != -1 && position < mList.size()) {
            Intent intent = new Intent();
            intent.setClass(mContext, UI_PiaomsgDetail.class);
            Bundle b = new Bundle();
            b.putSerializable("currentPiaoxin", mList.get(position));
            intent.putExtras(b);
            mContext.startActivity(intent);
        }

    }

}
