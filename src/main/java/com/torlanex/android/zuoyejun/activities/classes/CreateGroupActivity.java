/*
 * Lets the user create a group in two screens: first a form with an optional circular group image
 * and a name, then a list of related departments that each expand into a checkable student list.
 * The menu item moves from the form to the list, which loads the departments and then each
 * department's students one request at a time, and a second tap validates and submits. Student
 * taps keep selectedStudentIds in step with each model's isChecked flag. A picked image is shown
 * at once, then compressed and uploaded image by image, and the resulting url is sent as the group
 * image on submit.
 */
package com.torlanex.android.zuoyejun.activities.classes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.classes.model.ClassStudentModel;
import com.torlanex.android.zuoyejun.activities.homework.model.FileItem;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.listeners.UploadCallback;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.CreateGroupRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.GetRelateDepartmentsRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.GetStudentListByIdRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.CreateGroupResponceModel;
import com.torlanex.android.zuoyejun.net.model.response.GetClassesGroupListResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.GetDepartmentStudentsResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.UploadAttachmentResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.StorageUtils;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.utils.glide.CircleCrop;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.DividerDecoration;
import com.torlanex.android.zuoyejun.widgets.imageselector.view.ImageSelectorActivity;
import com.lm.android.imagecompress.CompressListener;
import com.lm.android.imagecompress.Luban;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.FileUtils;
import com.lm.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Description: 创建群组
 */
public class CreateGroupActivity extends BaseActivity{

    private EditText groupNameInput;
    /**
     * False while the name/image form (createClassLayout) is shown; true while the department list
     * is shown and the menu item submits instead of switching screens.
     */
    boolean inEditMode = false;
    /**
     * One flag per entry of classStudentList, true when that department's students are expanded;
     * it must match classStudentList's length whenever the outer adapter binds, and
     * loadStudentsForClasses rebuilds it only after every department has loaded.
     */
    private boolean[] expandedFlags;
    private RecyclerView classListView;
    /**
     * One entry per department with its students, in request order; cleared and refilled each time
     * the list screen is entered.
     */
    ArrayList<ClassStudentModel> classStudentList = new ArrayList<>();
    private RecyclerView studentListView;
    private BaseRecyclerAdapter gradeAdapter;
    /**
     * Departments from the latest related-departments response; they drive the sequential student
     * requests.
     */
    private ArrayList<GetClassesGroupListResponseModel> classGroups = new ArrayList<>();
    /**
     * Paths waiting for upload, one per picked image: the compressed file on success, or the
     * original path if compression failed.
     */
    private ArrayList<FileItem> fileItems = new ArrayList<>();
    /**
     * Url of the most recently uploaded attachment, sent as the group image on submit; stays null
     * when no image was uploaded.
     */
    private String uploadedImageUrl;
    private ImageView addGroupImage;
    private RelativeLayout createClassLayout;
    private GetDepartmentStudentsResponseModel currentStudent;
    /**
     * studentIds of checked students in the order they were checked; emptied when backing out of
     * the list screen.
     */
    private ArrayList<String> selectedStudentIds;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_create_group;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.activity_create_group;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        selectedStudentIds = new ArrayList<>();
        // Outer adapter with one row per department: grade and class name, an arrow showing
        // expanded state, and a nested RecyclerView of that department's students.
        gradeAdapter = new BaseRecyclerAdapter() {

            @Override
            public int getItemCount() {
                return classStudentList.size();
            }

            @Override
            protected void onBindView(BaseViewHolder holder, int position) {
                // Held in a final local so the nested adapter and its click listener keep pointing
                // at this row's department.
                final ClassStudentModel classStudent = classStudentList.get(position);
                TextView className = holder.getView(R.id.tv_class_name);
                ImageView arrow = holder.getView(R.id.iv_arrow);
                className.setText(classStudentList.get(position).gradeName+" "+classStudentList.get(position).className);
                // Down arrow when expanded, right arrow when collapsed.
                if (expandedFlags[position]){
                    arrow.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_arrow_down_big, com.lm.android.utils.R.color.colorPrimary));
                }else {
                    arrow.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_arrow_right_big, com.lm.android.utils.R.color.colorPrimary));
                }
               // Each bind makes a new layout manager and a new nested adapter, so after
               // notifyDataSetChanged the student rows are rebuilt from the models' isChecked
               // flags.
               studentListView = (RecyclerView) holder.getView(R.id.rv_student_list);
                studentListView.setLayoutManager(new LinearLayoutManager(activity));
                final BaseRecyclerAdapter studentListAdapter = new BaseRecyclerAdapter() {

                    @Override
                    protected void onBindView(BaseViewHolder holder, int position) {
                        TextView studentName = holder.getView(R.id.tv_student_name);
                        final CheckBox checkbox = holder.getView(R.id.checkbox_student);
                        studentName.setText(classStudent.studentList.get(position).name);
                        currentStudent = classStudent.studentList.get(position);
                        // The checkbox is driven by the model, not by its own view state, so
                        // checks survive the nested list being rebuilt or hidden.
                        checkbox.setChecked(currentStudent.isChecked);
                        if (checkbox.isChecked()){
                            checkbox.setBackground(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_radio_button_normal, com.lm.android.utils.R.color.colorPrimary));
                        }else {
                            checkbox.setBackground(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_radio_button_selected, com.lm.android.utils.R.color.colorPrimary));
                        }

                    }

                    @Override
                    protected int getLayoutResId(int position) {
                        return R.layout.item_child_create_group;
                    }

                    @Override
                    public int getItemCount() {
                        return classStudent.studentList.size();
                    }
                };
                studentListView.setAdapter(studentListAdapter);
                studentListView.addItemDecoration(new DividerDecoration(activity, R.drawable.recycle_line_divider));
                // A tap flips isChecked on the model and adds or removes that studentId. Example:
                // tapping an unchecked student with id "s1" appends "s1"; tapping again clears the
                // flag and ArrayList.remove(Object) drops the first "s1".
                studentListAdapter.setOnItemClickListener(new OnItemClickListener(){

                    @Override
                    public void onItemClick(int position) {
                        GetDepartmentStudentsResponseModel currentStudent = classStudent.studentList.get(position);
                        currentStudent.isChecked = !currentStudent.isChecked;
                        if (classStudent.studentList.get(position).isChecked){
                            selectedStudentIds.add(classStudent.studentList.get(position).studentId);
                        }else{
                            selectedStudentIds.remove(classStudent.studentList.get(position).studentId);
                        }
                        studentListAdapter.notifyDataSetChanged();
                    }
                });
                // Visibility follows the expanded flag, so collapsing hides students without
                // losing their checks.
                if (expandedFlags[position]){
                    studentListView.setVisibility(View.VISIBLE);
                }else {
                    studentListView.setVisibility(View.GONE);
                }

            }

            @Override
            protected int getLayoutResId(int position) {
                return R.layout.item_create_group;
            }
        };
        // Tapping a department row flips its flag and rebinds every row so arrows and nested
        // visibility are redrawn.
        gradeAdapter.setOnItemClickListener(new OnItemClickListener(){

            @Override
            public void onItemClick(int position) {
                expandedFlags[position] = !expandedFlags[position];
                gradeAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initView() {
        enableHomeButton();
        applyTitle(R.string.create_group_title);
        RecyclerView classListRv = (RecyclerView) findViewById(R.id.recycler_view);
        classListView = classListRv;
        classListRv.setLayoutManager(new LinearLayoutManager(activity));
        classListRv.addItemDecoration(new DividerDecoration(activity, R.drawable.recycle_line_divider));
        classListRv.setAdapter(gradeAdapter);
        groupNameInput = (EditText) findViewById(R.id.et_classname);
        createClassLayout = (RelativeLayout) findViewById(R.id.rl_createclass);
        addGroupImage = (ImageView) findViewById(R.id.iv_addgroup);
        addGroupImage.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.drawable.ic_add_image, R.color.color_medium_gray));
        addGroupImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The chosen paths come back through onActivityResult with
                // ImageSelectorActivity.REQUEST_IMAGE.
                ImageSelectorActivity.start(activity, 1, 1, true, true, true);
            }
        });

    }

    @Override
    protected void initMenu(Menu menu) {
        // Only the first menu item is wired; it serves as both the next button and the submit
        // button.
        MenuItem btnFinish = menu.getItem(0);
        btnFinish.setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener(){
                    // In form mode this switches to the list screen and starts loading; in list
                    // mode it validates and submits. It returns false.
                    public boolean onMenuItemClick(MenuItem item){
                        if (!inEditMode){
                            // Cleared before reloading so entering the list screen again does not
                            // append the departments twice.
                            classStudentList.clear();
                            loadRelateDepartments();
                            // Only reached when inEditMode is false, so this sets it to true.
                            inEditMode = inEditMode ? false : true;
                            classListView.setVisibility(View.VISIBLE);
                            createClassLayout.setVisibility(View.GONE);
                        }else {
                            // Checks run in order: at least one student selected, a non-empty
                            // name, then a trimmed name of other than one character. Example: " a
                            // " trims to "a" and is rejected, while "ab" passes.
                            if (selectedStudentIds.isEmpty()){
                                ToastUtils.showToast(activity,getResources().getString(com.hyphenate.easeui.R.string.students_must_be_added));
                            }else if (StringUtils.isEmpty(groupNameInput.getText())){
                                ToastUtils.showToast(activity,getResources().getString(com.hyphenate.easeui.R.string.group_name_not_null));
                            }else if (groupNameInput.getText().toString().trim().length() == 1){
                                ToastUtils.showToast(activity,getResources().getString(com.hyphenate.easeui.R.string.group_name_at_least_two_characters));
                            }else{
                                // The loading indicator stays until the create request's success
                                // callback dismisses it.
                                showLoading();
                                submitCreateGroup(uploadedImageUrl,groupNameInput.getText().toString().trim(),selectedStudentIds);
                            }
                        }
                        return false;
                    }
                }
        );
    }

    @Override
    protected void onViewClick(View view) {

    }

    @Override
    protected void onNavigateBack() {
        if (inEditMode){
            selectedStudentIds.clear();
            classListView.setVisibility(View.GONE);
            createClassLayout.setVisibility(View.VISIBLE);
            // Only reached when inEditMode is true, so this sets it to false.
            inEditMode = inEditMode ? false : true;
        }else {
            if (createClassLayout.getVisibility() == View.VISIBLE){
                finish();
                classListView.setVisibility(View.VISIBLE);
                createClassLayout.setVisibility(View.GONE);
                inEditMode = inEditMode ? false : true;
            }
        }
    }

    @Override
    protected void onRequestSuccess(int threadId) {

    }

    @Override
    protected void onRequestCancel(int status) {

    }

    /**
     * Fetches students one department at a time: each success appends a ClassStudentModel and
     * calls this with index + 1, so entries keep the department order and requests never overlap.
     * Example: with 3 departments, requests run for indexes 0, 1 and 2, and the call with 3
     * finishes. A failure reaches the empty onRequestFailedOpt, so no later department is
     * requested.
     */
    public void loadStudentsForClasses(final int index, final ArrayList<GetClassesGroupListResponseModel> classList) {
        if (index >= classList.size()) {
            // Sized here, after every entry has been added, so there is one flag per department,
            // all collapsed.
            expandedFlags = new boolean[classStudentList.size()];
            gradeAdapter.notifyDataSetChanged();
            classListView.setVisibility(View.VISIBLE);
            dismissLoading();
        } else {
            GetStudentListByIdRequestModel getStudentListByIdRequestModel = new GetStudentListByIdRequestModel(classList.get(index).departmentId);
            httpGet(Urls.getDepartmentStudents, getStudentListByIdRequestModel, new BaseGetResponseCallback(activity, new TypeToken<BaseGetResponseModel<ArrayList<GetDepartmentStudentsResponseModel>>>() {
            }.getType(), gson, 50001) {
                @Override
                public void onGetDatas(BaseGetPayloadModel baseGetPayloadModel) {
                    final ArrayList<GetDepartmentStudentsResponseModel> classStudents = new ArrayList<>();
                    // The payload values are copied into a new list that belongs to this
                    // department's model.
                    classStudents.addAll((Collection<? extends GetDepartmentStudentsResponseModel>) baseGetPayloadModel.values);
                    ClassStudentModel classStudentModel = new ClassStudentModel(classList.get(index).departmentId, classList.get(index).name, classList.get(index).gradeName,
                            classStudents);
                    classStudentList.add(classStudentModel);
                    // The recursion runs from the success callback, which is what keeps the
                    // requests sequential.
                    loadStudentsForClasses(index + 1, classList);
                }

                @Override
                public void onRequestFailedOpt() {

                }
            });
        }
    }

    /**
     * Shows loading, requests the related departments, calls convertData on each one and then
     * starts the student chain at index 0. Loading is dismissed at the end of that chain.
     */
    public void loadRelateDepartments(){
        showLoading();
        GetRelateDepartmentsRequestModel getRelateDepartmentsRequestModel = new GetRelateDepartmentsRequestModel(appPropertyDao,1);
        httpGet(Urls.getRelateDepartments,getRelateDepartmentsRequestModel, new BaseGetResponseCallback(activity,
                new TypeToken<BaseGetResponseModel<ArrayList<GetClassesGroupListResponseModel>>>(){}.getType(),gson,50001){

            @Override
            public void onGetDatas(BaseGetPayloadModel baseGetPayloadModel) {
                // Replaces any earlier department list rather than merging into it.
                classGroups = (ArrayList<GetClassesGroupListResponseModel>) baseGetPayloadModel.values;
                for (GetClassesGroupListResponseModel departmentList :classGroups){
                    departmentList.convertData();
                }
                loadStudentsForClasses(0,classGroups);
            }

            @Override
            public void onRequestFailedOpt() {

            }
        });
    }

    /**
     * Posts the image url (null if none was uploaded), the trimmed name and the selected ids; on
     * success it dismisses loading and closes the activity.
     */
    public void submitCreateGroup(String imageUrl,String groupName,ArrayList<String> studentIdList){
        CreateGroupRequestModel createGroupRequestModel = new CreateGroupRequestModel(imageUrl,groupName,studentIdList);
        httpPost(Urls.createGroup,createGroupRequestModel,new BasePostResponseCallback(activity,
                new TypeToken<BasePostResponseModel<CreateGroupResponceModel>>(){}.getType(),gson,50001){

            @Override
            public void onGetDatas(Object o) {
                dismissLoading();
                finish();
            }

            @Override
            public void onRequestFailedOpt() {

            }
        });
    }

    /**
     * Compresses the picked images one at a time into the image cache directory, recursing from
     * each callback. Success adds the compressed file, failure adds the original path, so
     * fileItems gets exactly one entry per path, in order. Once index passes the end, the upload
     * chain starts at 0.
     */
    private void compressImages(final int index, final int requestCode, final ArrayList<String> paths) {
        if (index >= paths.size()) {
            uploadFiles(0, requestCode, fileItems);
        } else {
            Luban.get(activity, new File(StorageUtils.getImageCachePath()))
                    .load(new File(paths.get(index)))
                    .setFilename(FileUtils.getFileName(paths.get(index)))
                    .putGear(1)
                    .setCompressListener(new CompressListener() {
                        @Override
                        public void onStart() {
                            // Runs at the start of each compression; loading is dismissed when
                            // uploads finish or one fails.
                            showLoading();
                        }

                        @Override
                        public void onSuccess(File file) {
                            fileItems.add(new FileItem(file.getAbsolutePath()));
                            compressImages(index + 1, requestCode, paths);
                        }

                        @Override
                        public void onError(Throwable e) {
                            fileItems.add(new FileItem(paths.get(index)));
                            compressImages(index + 1, requestCode, paths);
                        }
                    }).launch();
        }
    }

    /**
     * Uploads fileItems one at a time, moving to the next index from each success callback. Every
     * success overwrites uploadedImageUrl, so with several images the last one wins. A failure
     * dismisses loading, shows a retry toast and stops the chain.
     */
    private void uploadFiles(final int index, final int requestCode, final ArrayList<FileItem> items) {
        if (index >= items.size()) {
            dismissLoading();
        } else {
            File file = new File(items.get(index).path);
            uploadFile(index, requestCode, file.getName(), file, new UploadCallback() {
                @Override
                public void onUploadSuccess(int index, int requestCode, List<UploadAttachmentResponseModel> attachments) {
                    if (attachments != null) {
                        // Only the first attachment in each response is used.
                        uploadedImageUrl = attachments.get(0).url;
                    }
                    // This index is the callback's own parameter, which shadows the outer one.
                    if (index < items.size()) {
                        uploadFiles(index + 1, requestCode, items);
                    }
                }

                @Override
                public void onUploadFailed(int progress, int max) {
                    dismissLoading();
                    ToastUtils.showResToast(activity, R.string.upload_failed_retry_later);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (fileItems == null) {
            fileItems = new ArrayList<>();
        } else {
            fileItems.clear();
        }
        if (resultCode == RESULT_OK && requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
            // The selector returns its chosen file paths in the "outputList" extra.
            ArrayList<String> result = (ArrayList<String>) data.getSerializableExtra("outputList");
            Glide.with(activity).load(new File(result.get(0))).centerCrop()
                    .transform(new BitmapTransformation[]{new CircleCrop(activity)})
                    .into(addGroupImage);
            compressImages(0, requestCode, result);

        }
    }

}
