/*
 * Shows the members of a class department as a searchable, sortable list. When a teacher opens it
 * in manage mode, it also lets them add, tick and remove members. The launch mode from the intent
 * picks the data source: the chat-members request removes the current user from its result, and
 * every other mode loads the department's student list. Each load puts one list into both
 * students, which memberAdapter renders, and allStudents, which the search box filters; a search
 * swaps students for a filtered copy, while sorting reorders students in place. The toolbar item
 * either flips editMode, which adds an add-members row at position 0, or opens the sort popup,
 * whose three rows map to the three comparators.
 */
package com.torlanex.android.zuoyejun.activities.classes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.DeleteGroupMemberRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.GetChatMembersRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.GetStudentListRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.GetStudentListResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.glide.CircleCrop;
import com.torlanex.android.zuoyejun.utils.Logger;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.hyphenate.easeui.adapter.bean.ColorUtil;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.popupmenu.CustomPopupMenu;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class NameListActivity extends BaseActivity
{

    /**
     * Rows currently shown by memberAdapter. After a load it is the same list object as
     * allStudents; after a non-empty search it is a filtered copy holding the same model objects.
     */
    private List<GetStudentListResponseModel> students = new ArrayList<>();
    private BaseRecyclerAdapter memberAdapter;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter sortMenuAdapter;
    private String titleName;
    // 根据姓名排序
    private Comparator<GetStudentListResponseModel> nameComparator;
    // 根据时间排序
    private Comparator<GetStudentListResponseModel> timeComparator;
    // 根据正确率排序
    private Comparator<GetStudentListResponseModel> correctRateComparator;
    private MenuItem sortMenuItem;
    private CustomPopupMenu popupMenu;
    /**
     * Full result of the last load. Search filters from this list, so both narrowing and widening
     * a query start from every loaded member.
     */
    private ArrayList<GetStudentListResponseModel> allStudents = new ArrayList<>();
    private EditText searchEditText;
    /**
     * Launch modes passed in the fromtype extra. Default hides the delete/add-all bar, manage
     * enables edit mode for teachers, and chat loads chat members and opens a conversation on tap.
     */
    private final int FROM_DEFAULT = 1;
    private final int FROM_MANAGE = 2;
    private final int FROM_CHAT = 3;
    /**
     * Compared with the user type from AppPropertyStore. Only this role combined with FROM_MANAGE
     * gets edit mode, the add-members row and the manage menu.
     */
    private final int ROLE_TEACHER = 1;
    private ArrayList<GetStudentListResponseModel> selectedStudents = new ArrayList<>();
    private int userRole;

    /**
     * The extras written here are the ones initData reads back: titlename for the toolbar,
     * fromtype for the mode, and departmentId for every request and for the screens opened from
     * this list.
     */
    public static void startActivity(Activity activity, String titlename, int fromtype, String departmentId)
    {
        Intent intent = new Intent(activity, NameListActivity.class);
        intent.putExtra("titlename", titlename);
        intent.putExtra("fromtype", fromtype);
        intent.putExtra("departmentId", departmentId);
        activity.startActivity(intent);
    }


    @Override protected int getLayoutRes()
    {
        return R.layout.activity_namelist;
    }

    @Override protected int getMenuRes()
    {
        // The menu choice depends on userRole and fromType, so it reflects whatever values those
        // fields hold when the menu is built.
        return userRole == ROLE_TEACHER && fromType == FROM_MANAGE ?
                R.menu.menu_signle_add_manage :
                R.menu.menu_signle_sort_with_text;
    }

    private int fromType;


    private Button deleteButton;
    private Button addAllButton;
    private String departmentId;

    @Override protected void initData(Bundle savedInstanceState)
    {
        // 默认为名字排序
        checkedSortOptions[0] = true;
        // Role and mode are read before the adapters are built because getLayoutResId, onBindView,
        // getItemCount and the item click listener all branch on them.
        titleName = getIntent().getExtras().getString("titlename");
        userRole = AppPropertyStore.getUserType(appPropertyDao);

        // Without extras the screen falls back to FROM_DEFAULT, which initView uses to hide the
        // delete/add-all bar.
        if (getIntent().getExtras() != null)
        {
            fromType = getIntent().getExtras().getInt("fromtype");
        }
        else
        {
            fromType = FROM_DEFAULT;
        }
        departmentId = getIntent().getExtras().getString("departmentId");

        // Compares the characters StringUtils.getPYCharAtIndex returns for positions 0, 1 and 2 of
        // each name, moving to the next position only on a tie. Negating rhs minus lhs gives
        // ascending order. Example: if position 0 yields 'L' for lhs and 'W' for rhs, value = 'W'
        // - 'L' = 11, and returning -11 puts lhs first.
        nameComparator = new Comparator<GetStudentListResponseModel>()
        {

            @Override public int compare(GetStudentListResponseModel lhs, GetStudentListResponseModel rhs)
            {
                int comparator = 0;
                int value;
                value = StringUtils.getPYCharAtIndex(rhs.name, 0) - StringUtils
                        .getPYCharAtIndex(lhs.name, 0);

                if (value != 0)
                {
                    comparator = -value;
                }
                else
                {
                    value = StringUtils.getPYCharAtIndex(rhs.name, 1) - StringUtils
                            .getPYCharAtIndex(lhs.name, 1);
                    if (value != 0)
                    {
                        comparator = -value;
                    }
                    else
                    {
                        value = StringUtils.getPYCharAtIndex(rhs.name, 2) - StringUtils
                                .getPYCharAtIndex(lhs.name, 2);
                        // At the third position the difference is returned even when it is zero.
                        // Names that tie in all three compared characters therefore count as
                        // equal, and Collections.sort, being stable, keeps their previous relative
                        // order.
                        comparator = -value;
                    }
                }
                return comparator;
            }
        };


        // Newest submission first: when lhs has the larger newestHomeworkSubmitTime the result is
        // -1, when rhs has the larger time it is 1, and equal times give 0.
        timeComparator = new Comparator<GetStudentListResponseModel>()
        {
            @Override public int compare(GetStudentListResponseModel lhs, GetStudentListResponseModel rhs)
            {
                int comparator = 0;
                if (lhs.newestHomeworkSubmitTime - rhs.newestHomeworkSubmitTime < 0)
                {
                    comparator = 1;
                }
                else if (lhs.newestHomeworkSubmitTime - rhs.newestHomeworkSubmitTime > 0)
                {
                    comparator = -1;
                }
                return comparator;
            }
        };

        correctRateComparator = new Comparator<GetStudentListResponseModel>()
        {
            @Override public int compare(GetStudentListResponseModel lhs, GetStudentListResponseModel rhs)
            {
                // Highest correct rate first. Each rate is scaled by 100000 and truncated to int
                // before subtracting, so rates closer together than 0.00001 can compare as equal.
                // Example: rhs 0.5 and lhs 0.25 give 50000 - 25000 = 25000, which places rhs
                // first.
                return (int) (rhs.homeworkCorrectRate * 100000.0F) - (int) (lhs.homeworkCorrectRate * 100000.0F);
            }
        };

        memberAdapter = new BaseRecyclerAdapter()
        {

            // Adapter position 0 becomes the add-members row only while a teacher edits in manage
            // mode. Every other position maps to a student row.
            @Override protected int getLayoutResId(int position)
            {
                return (userRole == ROLE_TEACHER && fromType == FROM_MANAGE && position == 0
                        && editMode) ?
                        R.layout.item_name_list_teacher_group :
                        R.layout.item_name_list_student;
            }

            @Override protected void onBindView(BaseViewHolder helper, int position)
            {
                // 为老师管理班级时，逻辑上将添加成员按钮设置为第0项,且只在编辑模式生效
                if (userRole == ROLE_TEACHER && fromType == FROM_MANAGE
                        && position == 0
                        && editMode)
                {
                    ImageView imageView = helper.getView(R.id.iv_newslist);
                    LinearLayout ll = helper.getView(R.id.ll_item);
                    if (editMode)
                    {
                        ll.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        ll.setVisibility(View.GONE);
                    }
                    TextView textView = helper.getView(R.id.tv_newslist);

                    imageView.setImageDrawable(DrawableUtils
                            .getDrawableStateListRes(getResources(),
                                    R.mipmap.ic_answer_add_blank,
                                    com.lm.android.utils.R.color.colorPrimary));
                    textView.setText(getResources().getString(R.string.add_members));
                }
                else
                {
                    // 由于存在添加成员，故对position进行处理
                    if (userRole == ROLE_TEACHER && fromType == FROM_MANAGE && editMode)
                    {
                        // Shift past the add-members row so that adapter position 1 reads students
                        // index 0. getItemCount adds one in the same case, so the last adapter
                        // position maps to the last student.
                        position--;
                    }

                    CheckBox checkBox = helper
                            .getView(com.hyphenate.easeui.R.id.checkbox);

                    GetStudentListResponseModel model = students.get(position);
                    TextView tv_student_name = helper.getView(R.id.tv_newslist);

                    ImageView iv = helper.getView(R.id.iv_newslist);
                    ImageView newslist_ic = helper.getView(R.id.iv_newslist_ic);
                    tv_student_name.setText(model.name);
                    newslist_ic.setImageDrawable(DrawableUtils
                            .getDrawableStateListRes(getResources(),
                                    R.mipmap.ic_class_namelist,
                                    R.color.color_light_gray));

                    // Draws the name as a circular bitmap when there is no avatar and the name is
                    // non-empty; otherwise the avatar is loaded into the row.
                    if (StringUtils.isEmpty(model.avatar)
                            && !StringUtils.isEmpty(model.name))
                    {
                        Bitmap bitmap = StringUtils
                                .StringToBitmap(model.name,
                                        getResources()
                                                .getDimensionPixelSize(
                                                        R.dimen.text_to_bitmap_textsize),
                                        ColorUtil.getColorFromString(model.name));
                        RoundedBitmapDrawable circleBitmapDrawable = RoundedBitmapDrawableFactory
                                .create(activity.getResources(), bitmap);
                        circleBitmapDrawable.setCircular(true);
                        iv.setImageDrawable(circleBitmapDrawable);
                    }
                    else
                    {
                        Glide.with(activity).load(model.avatar).transform(new CircleCrop(activity)).into(iv);
                    }

                    // The checkbox shows only in edit mode, but isChecked is stored on the model.
                    // Ticks therefore survive leaving edit mode, re-sorting and searching, because
                    // filtered lists hold the same model objects. A reload builds new models and
                    // drops them.
                    checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
                    checkBox.setChecked(students.get(position).isChecked);
                }
            }

            @Override public int getItemCount()
            {
                // One extra row for the add-members entry in teacher manage edit mode; every other
                // case returns the student count.
                return (userRole == ROLE_TEACHER && fromType == FROM_MANAGE
                        && editMode) ?
                        students.size() + 1 :
                        (userRole == 2) ?
                                students.size() :
                                students.size();
            }
        };

        memberAdapter.setOnItemClickListener(new OnItemClickListener()
        {
            @Override public void onItemClick(int position)
            {
                // Chat mode opens a conversation with the tapped member and closes this list.
                // Positions are used directly because the add-members row exists only in manage
                // mode.
                if (fromType == FROM_CHAT)
                {
                    ChatActivity.startChat(activity,
                            students.get(position).userId,
                            students.get(position).name);
                    finish();
                    return;
                }
                if (userRole == ROLE_TEACHER && fromType == FROM_MANAGE
                        && editMode)
                {

                    // Position 0 is the add-members row. Its result returns to onActivityResult
                    // under request code 1, where RESULT_OK reloads the list.
                    if (position == 0)
                    {

                        Intent intent = new Intent(activity, SelectStudentActivity.class);
                        intent.putExtra("departmentId", departmentId);
                        startActivityForResult(intent, 1);
                        return;
                    }
                    if (editMode)
                    {
                        // In edit mode, a tap on a member row only toggles its tick and redraws;
                        // no screen is opened. The position is first shifted by one to skip the
                        // add-members row.
                        position--;
                        students.get(position).isChecked  = !students.get(position).isChecked;
                        memberAdapter.notifyDataSetChanged();
                    }
                }
                else
                {

                    // Outside edit mode, a tap opens the member's detail screen and passes the
                    // userId, name and department.
                    String userId = students.get(position).userId;

                    Intent intent = new Intent(activity, StudentDetailsActivity.class);
                    intent.putExtra("userId", students.get(position).userId);
                    intent.putExtra("departmentId", departmentId);
                    intent.putExtra("name", students.get(position).name);
                    startActivity(intent);

                }
            }
        });


    }

    @Override protected void initView()
    {
        enableHomeButton();
        applyTitle(titleName);
        deleteButton = (Button) findViewById(R.id.btn_del);
        addAllButton = (Button) findViewById(R.id.btn_addall);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_btn);
        // The delete/add-all bar is hidden only for FROM_DEFAULT. In other modes the edit-mode
        // toggle in initMenu sets the buttons' visibility.
        if (fromType == FROM_DEFAULT)
        {
            linearLayout.setVisibility(View.GONE);
        }
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // The list is filled only when the user confirms, not when the dialog opens, so it
                // reflects the ticks present at confirmation time.
                final ArrayList<GetStudentListResponseModel> deleteItemName = new ArrayList<>();
                new android.support.v7.app.AlertDialog.Builder(activity).setMessage(
                        getResources().getString(R.string.confirm_delete_students))
                        .setPositiveButton(getString(com.hyphenate.easeui.R.string.confirm),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override public void onClick(DialogInterface dialog, int which)
                                    {
                                        deleteItemName.clear();
                                        for (GetStudentListResponseModel model : students)
                                        {
                                            if (model.isChecked)
                                            {
                                                deleteItemName.add(model);
                                            }
                                        }
                                        // Deleting every member is refused with a toast, so the
                                        // group keeps at least one member. An empty selection
                                        // still goes on to deleteMembers, which dismisses the
                                        // loading and shows its own toast.
                                        if (deleteItemName.size() == students.size())
                                        {
                                            ToastUtils.showToast(activity,
                                                    getResources().getString(
                                                            R.string.at_least_one_member_in_group));
                                        }
                                        else
                                        {
                                            // Loading is shown here; it is dismissed when nothing is
                                            // checked or when the reload after deletion succeeds.
                                            showLoading();
                                            deleteMembers(deleteItemName);
                                            dialog.dismiss();
                                        }
                                    }
                                })
                        .setNegativeButton(getString(com.hyphenate.easeui.R.string.cancel),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                }).show();
                // This runs as soon as show() returns, before the user answers. After an actual
                // deletion, the list is refreshed by the reload in deleteMembers.
                memberAdapter.notifyDataSetChanged();
            }
        });
        addAllButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Ticks every row in students, so after a search only the members matching the
                // query are selected.
                for (GetStudentListResponseModel model : students)
                {
                    model.isChecked = true;
                }
                memberAdapter.notifyDataSetChanged();
            }
        });

        ImageView searchIv = (ImageView) findViewById(R.id.iv_search);
        searchIv.setImageDrawable(DrawableUtils
                .getDrawableStateListRes(getResources(),
                        R.drawable.ic_search,
                        com.lm.android.utils.R.color.colorPrimary));
        searchEditText = (EditText) findViewById(R.id.edittext);

        View sortMenuView = View.inflate(activity, R.layout.classlist_checkbox, null);
        popupMenu = new CustomPopupMenu(activity, sortMenuView, 0);
        RecyclerView sortMenuRecyclerView = (RecyclerView) sortMenuView
                .findViewById(R.id.recycler_view);
        sortMenuRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        sortMenuAdapter = new BaseRecyclerAdapter()
        {

            @Override protected int getLayoutResId(int position)
            {
                return R.layout.student_namelist_menu_item;
            }

            @Override protected void onBindView(BaseViewHolder helper, int position)
            {
                // Row texts come from a string array indexed by position. getItemCount fixes the
                // popup at three rows, one per comparator, in the order name, time, correct rate.
                String[] itemTexts = getResources().getStringArray(R.array.student_name_list);
                TextView sortMenuTextView = helper.getView(com.lm.android.utils.R.id.title);
                CheckBox checkBox = helper.getView(com.hyphenate.easeui.R.id.checkbox);
                sortMenuTextView.setText(itemTexts[position]);
                checkBox.setChecked(checkedSortOptions[position]);

                if (checkedSortOptions[position])
                {
                    checkBox.setBackground(DrawableUtils
                            .getDrawableStateListRes(getResources(),
                                    R.mipmap.ic_radio_button_normal,
                                    com.lm.android.utils.R.color.colorPrimary));
                }
                else
                {
                    checkBox.setBackground(DrawableUtils
                            .getDrawableStateListRes(getResources(),
                                    R.mipmap.ic_radio_button_selected,
                                    com.lm.android.utils.R.color.colorPrimary));
                }
            }

            @Override public int getItemCount()
            {
                return 3;
            }
        };

        sortMenuAdapter.setOnItemClickListener(new OnItemClickListener()
        {
            @Override public void onItemClick(int position)
            {
                // The toggle here is overwritten by the switch. Each case leaves exactly one
                // option true, so tapping the active option sorts again instead of clearing it.
                checkedSortOptions[position] = !checkedSortOptions[position];
                switch (position)
                {
                    case 0:
                        // Sorting reorders students in place. While a search is active only the
                        // filtered list is sorted; clearing the search reloads the list, which
                        // sorts by name again.
                        Collections.sort(students, nameComparator);
                        checkedSortOptions[0] = true;
                        checkedSortOptions[1] = false;
                        checkedSortOptions[2] = false;
                        sortMenuAdapter.notifyDataSetChanged();
                        memberAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        Collections.sort(students, timeComparator);
                        checkedSortOptions[0] = false;
                        checkedSortOptions[1] = true;
                        checkedSortOptions[2] = false;
                        sortMenuAdapter.notifyDataSetChanged();
                        memberAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        Collections.sort(students, correctRateComparator);
                        checkedSortOptions[0] = false;
                        checkedSortOptions[1] = false;
                        checkedSortOptions[2] = true;
                        sortMenuAdapter.notifyDataSetChanged();
                        memberAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        });
        sortMenuRecyclerView.setAdapter(sortMenuAdapter);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(memberAdapter);


        // Loading starts before the search watcher is attached. allStudents stays empty until the
        // first response, so typing before then finds no one.
        loadStudents();
        searchEditText.addTextChangedListener(new TextWatcher()
        {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            /**
             * 模糊查询，有过滤的数据时，再次查询时，students应该用allStudents
             */
            @Override public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                ArrayList<GetStudentListResponseModel> filterNamelists = new ArrayList<>();
                // Clearing the query reloads from the server instead of restoring allStudents.
                // That reload rebuilds both lists and sorts them by name.
                if (StringUtils.isEmpty(s.toString()))
                {
                    loadStudents();
                }
                else
                {
                    for (int i = 0; i < allStudents.size(); i++)
                    {
                        // Case-sensitive substring match of each name against the query over the
                        // full list. Example: the query "an" keeps "Jan" and "Dana" but not "Ann".
                        if (allStudents.get(i).name.contains(s))
                        {
                            filterNamelists.add(allStudents.get(i));
                        }
                    }

                    // students now points to a new list, which leaves allStudents intact for the
                    // next keystroke. Tick toggles and the add-members offset now act on this
                    // filtered list.
                    students = filterNamelists;
                    memberAdapter.notifyDataSetChanged();
                }
            }

            @Override public void afterTextChanged(Editable s)
            {

            }
        });

    }

    @Override protected void initMenu(Menu menu)
    {
        sortMenuItem = menu.findItem(R.id.sorts);
        // Chat mode hides the item, so neither edit mode nor the sort popup can be reached there.
        if (fromType == FROM_CHAT)
        {
            sortMenuItem.setVisible(false);
        }
        sortMenuItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag)
        {
            @Override public void onMenuItemClicked(MenuItem item)
            {
                // For teachers in manage mode the item is an edit toggle. Its title is set before
                // editMode flips, so it reads done while editing and manager otherwise.
                if (userRole == ROLE_TEACHER && fromType == FROM_MANAGE)
                {
                    if (editMode)
                    {
                        sortMenuItem.setTitle(getString(R.string.manager));
                    }
                    else
                    {
                        sortMenuItem.setTitle(getString(R.string.done));
                    }

                    editMode = editMode ? false : true;
                    deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
                    addAllButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
                    // A redraw is needed because the row count, the layout of row 0 and the
                    // position mapping all change when editMode flips.
                    memberAdapter.notifyDataSetChanged();
                }
                else
                {
                    // All other users get the sort popup, which the item opens and closes in turn,
                    // anchored under the toolbar.
                    if (popupMenu.isShowing())
                    {
                        popupMenu.dismiss();
                    }
                    else
                    {
                        popupMenu.showAsDropDown(toolbar, 0, 0);
                    }
                }

            }
        });
    }

    @Override protected void onViewClick(View view)
    {

    }

    @Override protected void onNavigateBack()
    {
        finish();
    }

    @Override protected void onRequestSuccess(int requestCode)
    {
    }

    @Override protected void onRequestCancel(int requestCode)
    {

    }


    private void loadStudents()
    {
        // Chat mode loads the chat members instead; every other mode loads the students of
        // departmentId.
        if (fromType != FROM_CHAT)
        {

            GetStudentListRequestModel model = new GetStudentListRequestModel(
                    departmentId);
            Type type = new TypeToken<BaseGetResponseModel<ArrayList<GetStudentListResponseModel>>>()
            {
            }.getType();
            httpGet(Urls.getStudentList, model, new BaseGetResponseCallback(activity, type, gson,
                    50001)
            {
                @Override public void onRequestFailedOpt()
                {

                }

                @Override public void onGetDatas(BaseGetPayloadModel models)
                {
                    // The response list becomes both students and allStudents, so the two names
                    // refer to one list until the next search. Sorting or clearing students
                    // therefore affects allStudents too.
                    students = (ArrayList<GetStudentListResponseModel>) models.values;
                    allStudents = (ArrayList<GetStudentListResponseModel>) students;
                    Collections.sort(students, nameComparator);
                    sortMenuAdapter.notifyDataSetChanged();
                    memberAdapter.notifyDataSetChanged();
                    // Also ends the loading indicator that the delete flow shows before its
                    // reload.
                    dismissLoading();
                }
            });
        }
        else
        {
            loadChatMembers();
        }
    }

    /**
     * The join below needs a non-empty list, since deleteCharAt on an empty builder would receive
     * index -1. The empty case is handled first for that reason.
     */
    private void deleteMembers(List<GetStudentListResponseModel> deleteItem)
    {
        if (ListUtils.isEmpty(deleteItem))
        {
            dismissLoading();
            ToastUtils.showToast(activity,
                    getResources().getString(R.string.select_at_least_one_student));
        }
        else
        {

            // Builds one userId string joined by underscores. Example: ids 101 and 205 give
            // "101_205_", and the trailing underscore is removed below, leaving "101_205".
            StringBuilder studentIds = new StringBuilder();
            for (GetStudentListResponseModel model : deleteItem)
            {
                studentIds.append(model.userId.toString() + "_");
            }
            DeleteGroupMemberRequestModel deleteGroupMemberRequestModel = new DeleteGroupMemberRequestModel();
            deleteGroupMemberRequestModel.departmentId = departmentId;
            studentIds.deleteCharAt(studentIds.length() - 1);
            deleteGroupMemberRequestModel.userId = studentIds.toString().trim();

            httpGet(Urls.deleteGroupMember, deleteGroupMemberRequestModel,
                    new BaseGetResponseCallback(activity,
                            new TypeToken<BaseGetResponseModel<JsonNull>>()
                            {
                            }.getType(), gson, 50001)
                    {
                        @Override public void onGetDatas(BaseGetPayloadModel models)
                        {
                            // When no search is active, clearing here also empties allStudents,
                            // because both refer to one list. The reload then replaces both lists
                            // and dismisses the loading.
                            students.clear();
                            loadStudents();

                        }

                        @Override public void onRequestFailedOpt()
                        {

                        }
                    });

        }
    }

    /**
     * Flipped only by the toolbar item in teacher manage mode. The adapter reads it to add the
     * add-members row and to show checkboxes, and the click listener reads it to decide between
     * ticking and opening details.
     */
    private boolean editMode = false;


    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result reloads from scratch, which drops the current ticks and any
        // filtered list.
        if (resultCode == RESULT_OK)
        {
            students.clear();
            loadStudents();
        }
    }

    private void loadChatMembers()
    {
        GetChatMembersRequestModel model = new GetChatMembersRequestModel(appPropertyDao);
        Type type = new TypeToken<BaseGetResponseModel<ArrayList<GetStudentListResponseModel>>>()
        {
        }.getType();
        httpGet(Urls.getChatMembers, model, new BaseGetResponseCallback(activity, type, gson,
                50001)
        {
            @Override public void onGetDatas(BaseGetPayloadModel models)
            {
                String userId = AppPropertyStore.getUserId(appPropertyDao);
                // datas is the same list object as models.values. Removing the current user here
                // therefore also removes them from the list assigned to students below.
                ArrayList<GetStudentListResponseModel> datas = (ArrayList<GetStudentListResponseModel>) models.values;
                // 从列表中移除当前用户自己
                Iterator<GetStudentListResponseModel> iterator = datas.iterator();
                while (iterator.hasNext())
                {
                    if (TextUtils.equals(iterator.next().userId, userId))
                    {
                        iterator.remove();
                    }
                }
                students = (ArrayList<GetStudentListResponseModel>) models.values;
                allStudents = (ArrayList<GetStudentListResponseModel>) students;
                Collections.sort(students, nameComparator);
                sortMenuAdapter.notifyDataSetChanged();
                memberAdapter.notifyDataSetChanged();
                dismissLoading();
                Logger.checkTagAndMessage("mDataSize", " " + datas.size());
                Logger.checkMessage("===================================");
            }

            @Override public void onRequestFailedOpt()
            {

            }
        });
    }

    // 排序标识，默认名字排序
    boolean[] checkedSortOptions = new boolean[3];

}
