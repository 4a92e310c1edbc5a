/*
 * Replaces ArrayAdapter's list and filter. The constructor's array is kept as the suffix list,
 * getFilter builds candidates from it, and publishResults swaps them into mShown, which getCount
 * and getItem read.
 */
package com.torriren.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

/**
 * Completes an e-mail address: for typed text "name" or "name@q" it offers "name" followed by each
 * suffix (such as "@qq.com") that starts with what was typed after the "@".
 */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {

    private T[] mSuffixes;

    /**
     * Empty until the first filtering, so nothing is offered before the user types.
     */
    private ArrayList<T> mShown = new ArrayList<T>();

    public MyArrayAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
        mSuffixes = objects;
    }

    @Override
    public int getCount() {
        return mShown.size();
    }

    @Override
    public T getItem(int position) {
        return mShown.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                ArrayList<T> list = new ArrayList<T>();
                // Null or empty input yields an empty list, which clears the suggestions.
                if (prefix != null && prefix.length() > 0) {
                    String text = prefix.toString();
                    int at = text.indexOf('@');
                    String name = at < 0 ? text : text.substring(0, at);
                    String domain = at < 0 ? "" : text.substring(at);
                    for (T suffix : mSuffixes) {
                        if (suffix.toString().startsWith(domain)) {
                            list.add((T) (name + suffix));
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mShown = (ArrayList<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
