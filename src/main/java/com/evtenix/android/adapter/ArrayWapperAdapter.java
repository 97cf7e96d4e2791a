/*
 * Holds the list behind a list or grid adapter. Counts and items come straight from mObjects, and
 * the position serves as the id, so a subclass only builds rows in getView.
 */
package com.evtenix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的基类：持有数据列表和mContext，子类只需实现getView
 */
public abstract class ArrayWapperAdapter<T> extends BaseAdapter {

	protected Context mContext;
	private List<T> mObjects;

	public ArrayWapperAdapter(Context context, List<T> objects) {
		this.mContext = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing. A non-null
		// list is kept by reference, so the caller's later changes appear after
		// notifyDataSetChanged.
		this.mObjects = objects != null ? objects : new ArrayList<T>();
	}

	/**
	 * 追加数据（加载更多），调用者随后调用notifyDataSetChanged()
	 */
	public void addAll(List<? extends T> objects) {
		if (objects != null) {
			mObjects.addAll(objects);
		}
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected View inflate(int layoutId, ViewGroup root) {
		// With a non-null root this overload attaches the new view to that root; the subclasses
		// pass null.
		return LayoutInflater.from(mContext).inflate(layoutId, root);
	}
}
