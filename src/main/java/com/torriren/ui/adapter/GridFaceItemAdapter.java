/*
 * Builds plain ImageViews for the face grid and reuses recycled ones; both the item and the id are
 * the position, so a click handler gets the face index directly.
 */
package com.torriren.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torriren.global.GlobalField;

/**
 * The face icons of GlobalField.mThumbIds, in that order: item i is face i.
 */
public class GridFaceItemAdapter extends BaseAdapter {

    private Context mContext;

    public GridFaceItemAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return GlobalField.mThumbIds.length;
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
        // The cast holds because this adapter creates every cell as a bare ImageView.
        ImageView imageView = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
        imageView.setImageResource(GlobalField.mThumbIds[position]);
        return imageView;
    }
}
