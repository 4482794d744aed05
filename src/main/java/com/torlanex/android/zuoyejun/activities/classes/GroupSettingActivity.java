/*
 * Settings screen for one group (a department) with a rename row and a delete button, each sending
 * one request and reporting back to the launching activity through the result intent. start()
 * packs the department id, group name and a from-type into the intent and launches with request
 * code 1; initData unpacks them. When the from-type is 2, the rename row and delete button are
 * hidden. A successful delete returns "result" = "finish", a successful rename returns "result" =
 * "update" plus the new name under "NEWNAME", and both then close the screen, so the caller can
 * tell the two outcomes apart.
 */
package com.torlanex.android.zuoyejun.activities.classes;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.DeleteGroupRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.UpDateDepartmentNameRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.UpDateDepartmentNameResponceModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.widgets.SwitchButton;

import java.util.List;

public class GroupSettingActivity extends BaseActivity {

    /**
     * From-type 1 is the fallback when the extra is missing and keeps every control visible; 2
     * hides the rename row and delete button.
     */
    private int defaultFromType = 1;
    private int otherFromType = 2;
    private int fromType;
    private String departmentId;
    /**
     * Holds the rename dialog so its cancel button can dismiss it; it is replaced each time the
     * name row is tapped.
     */
    private android.support.v7.app.AlertDialog dialog;
    /**
     * A field rather than a local because the rename success callback reads the new name from it
     * after the request returns.
     */
    private EditText groupNameEdit;
    private String groupName;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_setting_group;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    /**
     * The extra keys must match those read in initData: "departmentId", "fromtype" and
     * "groupName". The caller's onActivityResult receives request code 1.
     */
    public static void start(Activity activity, String departmentId,String groupName, int fromType) {
        Intent intent = new Intent(activity, GroupSettingActivity.class);
        intent.putExtra("departmentId", departmentId);
        intent.putExtra("fromtype",fromType);
        intent.putExtra("groupName",groupName);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        departmentId = getIntent().getStringExtra("departmentId");
        // A missing "fromtype" extra falls back to 1, the value that shows all controls.
        fromType = getIntent().getIntExtra("fromtype", defaultFromType);
        groupName = getIntent().getStringExtra("groupName");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initView() {
        enableHomeButton();
        applyTitle(R.string.setting);

        TextView textRight = (TextView) findViewById(R.id.tv_group_name);
        Button buttonDelete = (Button) findViewById(R.id.btn_ungroup);
        SwitchButton toggleSetStickyTop = (SwitchButton) findViewById(R.id.toggle_button);

        // Only the value 2 hides the controls; 1 or any other value leaves them visible.
        if (fromType == otherFromType) {
            textRight.setVisibility(View.GONE);
            buttonDelete.setVisibility(View.GONE);
        }

        // setBounds is needed because setCompoundDrawables draws a drawable only within its
        // bounds; here they are the drawable's minimum size.
        Drawable rightDrawable = DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_arrow_right, R.color.color_gray);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        textRight.setCompoundDrawables(null, null, rightDrawable, null);
        toggleSetStickyTop.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {

            }
        });
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete request is sent on the first tap, with no confirmation step.
                showLoading();
                deleteGroup(departmentId);
            }
        });
        textRight.setOnClickListener(new View.OnClickListener() {
            private TextView oldNameText;

            @Override
            public void onClick(View v) {
              android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                // A fresh dialog view is inflated on every tap, so the input field starts empty.
                // The old name shown is the one passed in the intent.
                View group = LayoutInflater.from(activity).inflate(R.layout.classname_dialog, null);
                groupNameEdit = ((EditText) group.findViewById(R.id.et_group_name));
                oldNameText = ((TextView) group.findViewById(R.id.tv_oldname));
                oldNameText.setText(getResources().getString(R.string.original_group_name)+groupName);

                // Confirm is placed in the builder's negative button slot and cancel in the
                // positive one; AlertDialog closes after either button, so a rejected name still
                // closes the dialog and the user must tap the row again.
                builder.setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed before the check: " a " becomes "a", length 1, and
                        // is rejected; "ab" passes.
                        if(groupNameEdit.getText().toString().trim().length()<2){
                            ToastUtils.showToast(activity,getString(R.string.group_name_at_least_two_characters));
                        }else{
                            showLoading();
                            updateGroupName(departmentId, groupNameEdit.getText().toString().trim());
                        }
                    }
                });
                builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GroupSettingActivity.this.dialog.dismiss();
                    }
                });
                builder.setView(group);
                dialog = builder.show();
                dialog.show();
            }
        });


        if (fromType == defaultFromType) {
        }
    }

    @Override
    protected void initMenu(Menu menu) {

    }

    @Override
    protected void onViewClick(View view) {

    }

    @Override
    protected void onNavigateBack() {
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestCode) {

    }

    @Override
    protected void onRequestCancel(int requestCode) {

    }


    //删成员组
    private void deleteGroup(String departmentId) {
        // The delete request carries only the department id.
        DeleteGroupRequestModel deleteGroupRequestModel = new DeleteGroupRequestModel();
        deleteGroupRequestModel.departmentId = departmentId;
        // The reply is parsed with a JsonNull payload; only success or failure is used.
        httpPost(Urls.deleteGroup, deleteGroupRequestModel, new BasePostResponseCallback(activity, new TypeToken<BasePostResponseModel<JsonNull>>() {
        }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(Object responseModel) {
                ToastUtils.showToast(activity, "删除成功");
                Intent intent = new Intent();
                // "finish" tells the caller the group was deleted rather than renamed.
                intent.putExtra("result", "finish");
                setResult(Activity.RESULT_OK, intent);
                dismissLoading();
                finish();
            }

            @Override
            public void onRequestFailedOpt() {
                // On failure only the loading indicator is hidden; no message is shown and the
                // screen stays open.
                dismissLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //更名失败
    public void onRenameFailed(){

    }

    //修改部门名称
    private void updateGroupName(String departmentid, String departmentName) {
        UpDateDepartmentNameRequestModel requestModel = new UpDateDepartmentNameRequestModel(departmentid, departmentName);
        // Rename goes through httpGet with the request model, unlike delete's POST; the reply is
        // parsed as a list of UpDateDepartmentNameResponceModel, which is never read.
        httpGet(Urls.updateDepartment, requestModel, new BaseGetResponseCallback(activity, new TypeToken<BaseGetResponseModel<List<UpDateDepartmentNameResponceModel>>>() {
        }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(BaseGetPayloadModel responseModel) {
                dismissLoading();
                Intent intent = new Intent();
                intent.putExtra("result", "update");
                // The new name is read again from the dialog's field at response time, not from
                // the string that was sent.
                intent.putExtra("NEWNAME",groupNameEdit.getText().toString().trim());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onRequestFailedOpt() {
                // On failure the screen stays open after the toast, so the user can tap the name
                // row to try again.
                ToastUtils.showToast(activity, "更名失败,请重试");
                dismissLoading();
                onRenameFailed();
            }
        });
    }
}
