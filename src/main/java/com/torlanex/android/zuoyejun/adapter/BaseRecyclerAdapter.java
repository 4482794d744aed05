/*
 * Base RecyclerView adapter in which each row's layout resource id doubles as its view type, so
 * onCreateViewHolder inflates whatever getLayoutResId returns. Subclasses supply the layout and
 * the binding; the base wires an optional row click listener and hands out holders that cache
 * child views.
 */
package com.torlanex.android.zuoyejun.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;

/**
 * 包含onItemClickListener回调的BaseRecyclerAdapter。子类实现使用BaseViewHolder以避免多次调用findViewById()
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseRecyclerAdapter.BaseViewHolder> {

	private OnItemClickListener onItemClickListener;

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType is the layout id from getItemViewType, inflated without attaching so
		// RecyclerView can attach it itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
		return new BaseViewHolder(view);
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, final int position) {
		// The listener is read at bind time and captures this bind's position; a listener set
		// later reaches only rows bound afterwards.
		if (onItemClickListener != null) {
			holder.getItemView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClickListener.onItemClick(position);
				}
			});
		}
		onBindView(holder, position);
	}

	@Override
	public int getItemViewType(int position) {
		return getLayoutResId(position);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * 子类实现的获取layout的回调方法
	 *
	 * @param position
	 * @return
	 */
	protected abstract int getLayoutResId(int position);

	/**
	 * 子类实现的ViewHolder绑定工作回调方法
	 *
	 * @param holder
	 * @param position
	 */
	protected abstract void onBindView(BaseViewHolder holder, int position);

	/**
	 * 视图拥有者
	 */
	public class BaseViewHolder extends RecyclerView.ViewHolder {
		protected final SparseArray<View> views;
		protected View itemView;

		public BaseViewHolder(View itemView) {
			super(itemView);
			this.views = new SparseArray<>();
			this.itemView = itemView;
		}

		@SuppressWarnings("unchecked")
		public <T extends View> T getView(int viewId) {
			// Lookups are cached per id, so findViewById runs once per holder for each view it
			// finds.
			View view = views.get(viewId);
			if (view == null) {
				view = itemView.findViewById(viewId);
				views.put(viewId, view);
			}
			// The cast is unchecked; a wrong T shows up as a ClassCastException at the caller.
			return (T) view;
		}

		public View getItemView() {
			return itemView;
		}
	}
}
