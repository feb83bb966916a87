/*
 * Adapts a list of IconfieldText rows to a ListView, building each row's view from the stored
 * context.
 */
package com.torbevel.iconfieldlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each IconfieldText as an IconfieldTextView. The activities create it before they have a
 * base context, so the constructor only keeps the context.
 */
public class IconfieldTextListAdapter extends BaseAdapter {
	private Context mContext;
	private List<IconfieldText> mItems = new ArrayList<IconfieldText>();

	public IconfieldTextListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the caller's list itself and does not call notifyDataSetChanged, so callers must
	 * notify the list after swapping items.
	 */
	public void setListItems(List<IconfieldText> items) {mItems = items;}

	public int getCount() {return mItems.size();}

	public Object getItem(int position) {return mItems.get(position);}

	/**
	 * The position serves as the row id.
	 */
	public long getItemId(int position) {return position;}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call builds a fresh row view.
		return new IconfieldTextView(mContext, mItems.get(position));
	}
}
