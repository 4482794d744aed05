/*
 * Shows a vertical list of filter labels passed in through the arguments and tracks which one the
 * user has picked. newInstance stores the filter type and the labels in a Bundle, and initData
 * reads them back and allocates one flag per label. initView binds each label with its flag, and
 * each tap redraws the list with only the tapped flag set. Callers read the choice back through
 * getSelected and the type through getShowType. The labels array must not be null, because
 * initData reads its length.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.widgets.DividerItemDecoration;

/**
 * 筛选作业的Fragment
 */
public class HomeworkListFilterFragment extends BaseFragment {
	/**
	 * 教师：老师部署的作业，根据状态筛选
	 */
	public static final int TYPE_TEACHER_BY_STATUS = 1;
	/**
	 * 教师：待批改作业，该参数时参数不用传递
	 */
	public static final int TYPE_TEACHER_BY_CLASSES = 2;
	/**
	 * 学生：所有作业，根据学科筛选
	 */
	public static final int TYPE_STUDENT_BY_SUBJECT = 3;
	/**
	 * 学生：待做作业，根据状态筛选
	 */
	public static final int TYPE_STUDENT_BY_STATUS = 4;
	
	/**
	 * Defaults to 1 (TYPE_TEACHER_BY_STATUS) when the argument is missing. It is only stored and
	 * returned here and does not change what the list shows.
	 */
	private int showType;
	private String[] items;
	/**
	 * Parallel to items, with the same length, so position indexes both arrays. All flags are
	 * false until the first tap, and after any tap exactly one is true.
	 */
	private boolean[] selected;
	
	private RecyclerView recyclerView;
	private BaseRecyclerAdapter adapter;
	/**
	 * 
	 * @param type 筛选类型
	 * @param demos 每一项的具体数据
	 * @return HomeworkListFilterFragment
	 */
	public static HomeworkListFilterFragment newInstance(int type, String[] demos) {
		HomeworkListFilterFragment fragment = new HomeworkListFilterFragment();
		Bundle args = new Bundle();
		args.putInt("showType", type);
		args.putStringArray("items", demos);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int returnLayoutRes() {
		return R.layout.fragment_homework_list_filter;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		showType = getArguments().getInt("showType", 1);
		items = getArguments().getStringArray("items");
		
		// Every flag starts false, so no row is marked as chosen when the list first appears.
		selected = new boolean[items.length];
	}

	@Override
	protected void initView(View contentView) {
		recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
		adapter = new BaseRecyclerAdapter() {
			
			@Override
			protected void onBindView(BaseViewHolder holder, int position) {
				final TextView name = holder.getView(R.id.name);
				final ImageView status = holder.getView(R.id.status);
				
				name.setText(items[position]);
				// The status icon's selected state mirrors the flag, so its look follows the
				// current choice each time the row is rebound.
				status.setSelected(selected[position]);
			}
			
			@Override
			protected int getLayoutResId(int viewType) {
				return R.layout.listitem_homework_list_filter_item;
			}
			
			@Override
			public int getItemCount() {
				return items.length;
			}
		};
		recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new DividerItemDecoration(context, 1, 1, 0, R.color.colorDividerLight));
		
		adapter.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(int position) {
				// Single choice: every flag is cleared before the tapped one is set. For example,
				// with three labels, tapping 2 and then 0 leaves [true, false, false]. Tapping the
				// row that is already chosen keeps it chosen.
				for(int i=0; i<selected.length; i++) {
					selected[i] = false;
				}
				selected[position] = true;
				// Rebinds the whole list, because the row that was chosen before may be anywhere
				// in it.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 获取筛选类型
	 * @return 筛选类型
	 */
	public int getShowType() {
		return showType;
	}
	
	/**
	 * 获取筛选后选中的状态
	 * @return 选中状态
	 */
	public boolean[] getSelected() {
		// Returns the same array the click handler writes to, so a caller holding it also sees
		// later taps.
		return selected;
	}
	
	@Override
	protected void onViewClickListener(View view) {
		
	}
	
	@Override
	protected void userReLoginSuccess(int requestWhat) {
		
	}
	
	@Override
	protected void userReLoginCancel(int requestWhat) {
		
	}
}
