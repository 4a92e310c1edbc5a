package com.torriren.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.torriren.ui.UI_DaheNewsDetail;
import com.torriren.ui.customview.DaheNewsItem;
import com.melrirel.common.msg.PiaoXin;

import java.util.ArrayList;

/**
 * Adapter for the news list; rows are DaheNewsItems. The list's pull header is row 0, so a tap on
 * row n opens item n-1 in UI_DaheNewsDetail with request code 0.
 */
public class DaheNewsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private ArrayList<PiaoXin> mList;

    private Activity mContext;

    public DaheNewsAdapter(Activity context) {
        this.mContext = context;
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
        DaheNewsItem item = view == null ? new DaheNewsItem(mContext) : (DaheNewsItem) view;
        item.setData(mList.get(position));
        return item;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        position--;
        // The header and the footer fall outside the list.
        if (position >= 0 && position < getCount()) {
            Intent intent = new Intent(mContext, UI_DaheNewsDetail.class);
            Bundle b = new Bundle();
            b.putSerializable("currentPiaoxin", mList.get(position));
            intent.putExtras(b);
            mContext.startActivityForResult(intent, 0);
        }
    }
}
