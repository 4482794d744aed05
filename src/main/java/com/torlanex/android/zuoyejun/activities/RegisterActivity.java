/*
 * Registration screen: the button with id aaa reads the trimmed username and password fields and
 * posts them to the createUser endpoint. The callback then shows a toast for success or failure.
 * There is no menu and no initial data to load, and back simply finishes the activity.
 */
package com.torlanex.android.zuoyejun.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.RegisterModel;
import com.torlanex.android.zuoyejun.net.model.response.RegisterResponceModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;

public class RegisterActivity extends BaseActivity {
    private EditText usernameEdit;
    private EditText passwordEdit;
    private String username;
    private String password;
    /**
     * 布局
     *
     * @return int
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_register;
    }

    /**
     * toolbar菜单
     *
     * @return int
     */
    @Override
    protected int getMenuRes() {
        return 0;
    }

    /**
     * 初始化数据
     *
     * @param savedInstanceState
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
       
    }

    /**
     * 初始化View
     */
    @Override
    protected void initView() {
        usernameEdit =(EditText)findViewById(R.id.tv_username);
        passwordEdit=(EditText)findViewById(R.id.tv_password);
        Button button =(Button)findViewById(R.id.aaa);
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Trimming drops leading and trailing spaces; empty fields are still passed on,
                // because nothing here checks them.
                username=usernameEdit.getText().toString().trim();
                password=passwordEdit.getText().toString().trim();
                register(username,password);
                ToastUtils.showToast(activity,"passwords");
            }
        });

    }

    /**
     * toolbar
     *
     * @param menu
     */
    @Override
    protected void initMenu(Menu menu) {
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    protected void onViewClick(View v) {
    }

    /**
     * 返回到上一页
     */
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
    /**
     * The same username fills both name and userName in the request model. The callback carries
     * request code 50001, but onRequestSuccess here is empty, so that code re-issues nothing.
     */
    public void register(String username,String password){
        RegisterModel registerModel =new  RegisterModel();
        registerModel.name=username;
        registerModel.password=password;
        registerModel.userName=username;
        httpPost(Urls.createUser,registerModel,new BasePostResponseCallback<RegisterResponceModel>(activity,new TypeToken<BasePostResponseModel<RegisterResponceModel>>(){}.getType(),gson,50001){
            @Override
            public void onRequestFailedOpt() {
                ToastUtils.showToast(activity,"注册失败");
            }

            @Override
            public void onGetDatas(RegisterResponceModel registerResponceModel) {
                ToastUtils.showToast(activity,"注册成功");
            }
        });
    }
}
