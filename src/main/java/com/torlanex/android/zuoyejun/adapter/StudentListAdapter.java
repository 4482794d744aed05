/*
 * Shows students by name, one row each, using the grading student list layout; setStudents swaps
 * the list and refreshes.
 */
package com.torlanex.android.zuoyejun.adapter;

import android.widget.TextView;

import com.torlanex.android.zuoyejun.activities.homework.model.UserInfosModel;
import com.torlanex.android.zuoyejun.shev.R;

import java.util.List;

public class StudentListAdapter extends BaseRecyclerAdapter {
    private List<UserInfosModel> students;

    public StudentListAdapter(List<UserInfosModel> students) {
        this.students = students;
    }

    public void setStudents(List<UserInfosModel> students) {
        this.students = students;
        notifyDataSetChanged();
    }

    @Override
    protected void onBindView(BaseViewHolder holder, int position) {
        // Only the name is bound; no other UserInfosModel field appears in this row.
        TextView content = holder.getView(R.id.content);
        content.setText(students.get(position).name);
    }

    @Override
    protected int getLayoutResId(int position) {
        // Every row uses the same layout, so all rows share one view type.
        return R.layout.listitem_grading_student_list_item;
    }

    @Override
    public int getItemCount() {
        return students.size();
    }
}
