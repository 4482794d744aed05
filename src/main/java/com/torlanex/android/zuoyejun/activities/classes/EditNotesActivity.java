/*
 * Lets a user write a notice for one department and publish it with a POST request. The department
 * id is read from the launching intent's extras in initData. The send menu item opens a
 * confirmation dialog, which checks the content field, shows a loading indicator and calls
 * createNotice. On a successful response the activity returns RESULT_OK and closes; on failure it
 * stays open with a toast, and both fields keep their text so the user can send again.
 */
package com.torlanex.android.zuoyejun.activities.classes;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.CreateDepartmentNoticeRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.CreateDepartmentNotesResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.lm.android.utils.StringUtils;

public class EditNotesActivity extends BaseActivity {
    private EditText titleEdit;
    private EditText contentEdit;
    private String title;
    private String content;
    private MenuItem sendItem;
    private String departmentId;
    /**
     * Key the caller must use for the department id extra; initData reads it through getExtras(),
     * so the launching intent needs at least one extra.
     */
    private String departmentIdKey = "departmentId";

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_edit_noties;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.activity_class_notices;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // createNotice later sends whatever id was read here, or null if the key was absent.
        departmentId = getIntent().getExtras().getString(departmentIdKey);
    }

    @Override
    protected void initView() {
        titleEdit = (EditText) findViewById(R.id.edit_title);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        title = titleEdit.getText().toString().trim();
    }

    @Override
    protected void initMenu(Menu menu) {
        enableHomeButton();
        applyTitle(R.string.class_noties_title);
        // The id must exist in the menu resource returned by getMenuRes, otherwise findItem
        // returns null and the next line throws.
        sendItem = menu.findItem(R.id.sendnoties);
        sendItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                new android.support.v7.app.AlertDialog.Builder(activity).setTitle(R.string.class_noties_send_confirm).setPositiveButton(R.string.class_noties_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Content is trimmed first, so a body of only spaces counts as empty and
                        // is rejected with a toast; the title is never checked and may be sent
                        // empty.
                        content = contentEdit.getText().toString().trim();
                        if(StringUtils.isEmpty(content)){
                            ToastUtils.showToast(activity,getResources().getString(R.string.notices_not_null));
                            dialog.dismiss();
                        }else{
                            showLoading();
                            // The OK result is set before the request returns, so if the request
                            // then fails and the user leaves, the caller still receives RESULT_OK.
                            setResult(Activity.RESULT_OK);
                            createNotice(titleEdit.getText().toString().trim(), contentEdit.getText().toString().trim());
                            dialog.dismiss();
                        }

                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

    }

    @Override
    protected void onViewClick(View view) {

    }

    @Override
    protected void onNavigateBack() {
        finish();
    }

    @Override
    protected void onRequestSuccess(int postCode) {

    }

    @Override
    protected void onRequestCancel(int postCode) {

    }

    public void createNotice(String noticeTitle, String noticeContent) {
        // The request is built from the stored department id and the two trimmed strings, with
        // true always passed as the second argument.
        CreateDepartmentNoticeRequestModel requestModel = new CreateDepartmentNoticeRequestModel(departmentId, true, noticeTitle, noticeContent);
        // The shared gson parses the reply into a BasePostResponseModel wrapping
        // CreateDepartmentNotesResponse; the parsed model is never read, only whether the call
        // succeeded.
        httpPost(Urls.createDepartmentNotice, requestModel, new BasePostResponseCallback(activity, new TypeToken<BasePostResponseModel<CreateDepartmentNotesResponse>>() {
        }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(Object responseModel) {
                // Hides the loading indicator shown by the dialog before closing with the OK
                // result.
                dismissLoading();
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onRequestFailedOpt() {
                // The screen stays open with the typed title and content intact, so the user can
                // send again from the menu.
                dismissLoading();
                ToastUtils.showToast(activity, getResources().getString(R.string.failed_to_publish_please_try_again));
            }
        });
    }
}
