/*
 * Signs the user in through a chain of asynchronous GET requests: fetch the application config for
 * an RSA public key when none is stored, authenticate with the encrypted password, authorize with
 * the returned token, then load the user profile. Each step is started from the previous step's
 * success callback, and every result is written through AppPropertyStore into appPropertyDao,
 * which later steps read back. A loading indicator is shown when the login click starts the chain
 * and is dismissed on each failure path or when the profile arrives. After the profile is stored
 * the activity either hands its launch intent back as a RESULT_OK result or opens MainActivity,
 * and then finishes.
 */
package com.torlanex.android.zuoyejun.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.AuthenticateRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.AuthorizeRequest;
import com.torlanex.android.zuoyejun.net.model.request.GetUserByLongTickerRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.AuthenticateResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.AuthorizeResponse;
import com.torlanex.android.zuoyejun.net.model.response.GetApplicationResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.GetUserByLongTickerResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.Logger;
import com.torlanex.android.zuoyejun.utils.NameListLauncher;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.utils.TrackingUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.lm.android.utils.ActivityUtils;
import com.lm.android.utils.AppUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.RSAUtil;
import com.lm.android.utils.StringUtils;

import java.math.BigInteger;
import java.util.List;

public class LoginActivity extends BaseActivity {
    private EditText usernameInput;
    private EditText passwordInput;
    private Button loginButton;
    private TextView forgetPasswordButton;
    private TextView howToUseButton;

    /**
     * Read from the netRequestCode extra; nonzero selects returning a result instead of opening
     * MainActivity once login completes.
     */
    private int requestCode;
    /**
     * Kept so the same intent can be passed back to setResult at the end of the chain.
     */
    private Intent launchIntent;
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long lastBackPressTime = 0;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_login;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Any earlier EMClient session is logged out on entry, so no previous chat login stays
        // active while a new user signs in.
        EMClient.getInstance().logout(true);
        launchIntent = getIntent();
        // Defaults to 0 when the extra is absent, which leads to the open-MainActivity path after
        // login.
        requestCode = launchIntent.getIntExtra("netRequestCode", 0);
    }

    @Override
    protected void initView() {
        applyTitle(com.hyphenate.easeui.R.string.login);
        usernameInput = (EditText) findViewById(R.id.input_username);
        passwordInput = (EditText) findViewById(R.id.input_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        forgetPasswordButton = (TextView) findViewById(R.id.btn_forget_password);
        howToUseButton = (TextView) findViewById(R.id.btn_how_to_use);

        // Only btn_login has a case in onViewClick; the other two ids fall to the default branch
        // and do nothing there.
        loginButton.setOnClickListener(clickListener);
        forgetPasswordButton.setOnClickListener(clickListener);
        howToUseButton.setOnClickListener(clickListener);
    }

    @Override
    protected void initMenu(Menu menu) {

    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Both fields must be non-empty after trimming; otherwise only a toast is shown
                // and no request is made.
                if (!StringUtils.isEmpty(usernameInput.getText().toString().trim()) &&
                        !StringUtils.isEmpty(passwordInput.getText().toString().trim())) {
                    // Without a stored RSA modulus and exponent the password cannot be encrypted,
                    // so the config is fetched first; fetchAppConfig calls authenticate once both
                    // are stored.
                    if (StringUtils.isEmpty(AppPropertyStore.getRsaModulus(appPropertyDao)) ||
                            StringUtils.isEmpty(AppPropertyStore.getRsaExponent(appPropertyDao))) {
                        // Loading is shown on both branches here, before the first request of the
                        // chain goes out.
                        showLoading();
                        fetchAppConfig();
                    } else {
                        showLoading();
                        authenticate();
                    }
                } else {
                    ToastUtils.showToast(activity, getString(R.string.login_request_username_password));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestSuccess(int requestCode) {

    }

    @Override
    protected void onRequestCancel(int requestCode) {

    }

    @Override
    protected void onNavigateBack() {
        // Two presses within 2000 ms exit: a press at t=10000 stores that time and shows the hint,
        // and a press at t=11500 differs by 1500, which is not above 2000, so the app exits.
        if (System.currentTimeMillis() - lastBackPressTime > 2000){
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.showResToast(activity, R.string.double_click_to_exit_app);
        } else {
            TrackingUtils.recordAppExit(activity, "Exit App");
            // When MainActivity is already running in this app, it is brought forward with
            // CLEAR_TOP and the from_login_exit_app extra before this screen finishes.
            if (ActivityUtils.isExistActivity(activity, AppUtils.getAppPackageName(activity), MainActivity.class.getName())) {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("from_login_exit_app", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any toast still on screen so it does not stay up after the activity is gone.
        ToastUtils.cancelToast();
    }

    private void authenticate() {
        // Repeats the key check so this method stands alone: with no key it fetches the config,
        // which calls back here once a key is stored.
        if (StringUtils.isEmpty(AppPropertyStore.getRsaModulus(appPropertyDao)) ||
                StringUtils.isEmpty(AppPropertyStore.getRsaExponent(appPropertyDao))) {
            fetchAppConfig();
        } else {
            AuthenticateRequestModel params = new AuthenticateRequestModel();
            // The tenant name comes from the stored properties, not from user input.
            params.tenantName = AppPropertyStore.getTenantName(appPropertyDao);
            params.username = usernameInput.getText().toString().trim();
            String encryptedPassword = "";
            try {
                // The trimmed password is encrypted with the stored modulus and exponent, both
                // parsed as decimal BigIntegers; an exception is only printed and the request
                // still goes out.
                encryptedPassword = RSAUtil.encryptByPublicKey(passwordInput.getText().toString().trim(),
                        new BigInteger(AppPropertyStore.getRsaModulus(appPropertyDao)),
                        new BigInteger(AppPropertyStore.getRsaExponent(appPropertyDao)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.password = encryptedPassword;
            params.name = "SHEV";
            // Taken just before the request is sent so the server time offset can be worked out
            // from the response.
            final long requestTime = System.currentTimeMillis();
            // The TypeToken makes the callback parse values as a list of
            // AuthenticateResponseModel; 50001 is passed as this request's code.
            httpGet(Urls.authenticate, params, new BaseGetResponseCallback(activity, new TypeToken<BaseGetResponseModel<List<AuthenticateResponseModel>>>() {
            }.getType(), gson, 50001, false) {
                @Override
                public void onGetDatas(BaseGetPayloadModel getResponse) {
                    // Only the first element of values is read.
                    AuthenticateResponseModel data = (AuthenticateResponseModel) ((List) getResponse.values).get(0);
                    AppPropertyStore.setTenantId(appPropertyDao, data.tenantId);
                    // Stores server time minus local send time; e.g. serverTime 1000500 and
                    // requestTime 1000000 store 500.
                    AppPropertyStore.setServerTimeDiff(appPropertyDao, data.serverTime - requestTime);
                    // Chains straight into authorize, leaving the loading indicator up.
                    authorize(data.token, data.tenantId);
                }

                @Override
                public void onGetDatasFailed(String errorType, String errorMessage) {
                    // A wrong password clears only the password field, keeping the username for a
                    // retry.
                    if (errorType.equalsIgnoreCase("Invalid.Password")) {
                        ToastUtils.showResToast(activity, R.string.login_username_password_not_match);
                        passwordInput.setText("");
                    } else if (errorType.equalsIgnoreCase("Invalid.Signature")) {
                        // Invalid.Signature clears the stored key so fetchAppConfig stores a fresh
                        // one and then runs authenticate again.
                        AppPropertyStore.setRsaModulus(appPropertyDao, "");
                        AppPropertyStore.setRsaExponent(appPropertyDao, "");
                        showLoading();
                        fetchAppConfig();
                    } else {
                        ToastUtils.showToast(activity, errorMessage);
                    }
                }

                @Override
                public void onRequestFailedOpt() {
                    // Dismisses the loading indicator shown by the click handler when this request
                    // fails.
                    dismissLoading();
                }
            });
        }
    }

    /**
     * Second step: trades the token and tenant id from authenticate for a long ticket and a user
     * type, then moves on to the profile.
     */
    private void authorize(String token, String tenantId) {
        AuthorizeRequest params = new AuthorizeRequest();
        params.token = token;
        params.name = AppPropertyStore.getTenantName(appPropertyDao);
        params.tenantId = tenantId;
        httpGet(Urls.authorize, params, new BaseGetResponseCallback(activity, new TypeToken<BaseGetResponseModel<List<AuthorizeResponse>>>() {
        }.getType(), gson, 50002) {
            @Override
            public void onGetDatas(BaseGetPayloadModel getResponse) {
                AuthorizeResponse data = (AuthorizeResponse) ((List) getResponse.values).get(0);
                // The long ticket is stored before fetchUserInfo runs, and that request sets no
                // fields of its own.
                AppPropertyStore.setLongTicket(appPropertyDao, data.longTicket);
                // Only a userType of T, in any letter case, marks a teacher; every other value is
                // stored as student.
                if (data.userType.equalsIgnoreCase("T")) {
                    AppPropertyStore.setUserType(appPropertyDao, Utils.USER_TYPE_TECHER);
                } else {
                    AppPropertyStore.setUserType(appPropertyDao, Utils.USER_TYPE_STUDENT);
                }
                // Starts the name list sync with the application context before the profile
                // request goes out.
                NameListLauncher.startNameListSync(application.getApplicationContext());
                fetchUserInfo();
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }
        });
    }

    /**
     * Last step: loads the profile, copies each field into the property store, starts the chat
     * login and leaves the screen.
     */
    private void fetchUserInfo() {
        GetUserByLongTickerRequestModel params = new GetUserByLongTickerRequestModel();
        httpGet(Urls.getUserByLongTicket, params, new BaseGetResponseCallback(activity, new TypeToken<BaseGetResponseModel<List<GetUserByLongTickerResponseModel>>>() {
        }.getType(), gson, 50003) {
            @Override
            public void onGetDatas(BaseGetPayloadModel getResponse) {
                // Loading is dismissed before the list is checked, so an empty values list leaves
                // the user on this screen with no message.
                dismissLoading();
                if (!ListUtils.isEmpty((List) getResponse.values)) {
                    final GetUserByLongTickerResponseModel userInfo = (GetUserByLongTickerResponseModel) ((List) getResponse.values).get(0);
                    // setSchoolName and setGradeName run before schoolName and gradeName are read
                    // below.
                    userInfo.setSchoolName();
                    //设置年级
                    userInfo.setGradeName();

                    Logger.checkMessage(userInfo.schoolName);

                    //若id不为空 ,则登录即时通讯服务器
                    if(!StringUtils.isEmpty(userInfo.id)) {
                        AppPropertyStore.setUserId(appPropertyDao, userInfo.id);
                        EMClient.getInstance().login(AppPropertyStore.getUserId(appPropertyDao).toString().trim(),
                                "IM_PASSWORD_PLACEHOLDER",
                                new EMCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        // After a successful chat login, groups and conversations
                                        // are loaded before ImLogin is set to true.
                                        EMClient.getInstance().groupManager().loadAllGroups();
                                        EMClient.getInstance().chatManager().loadAllConversations();
                                        AppPropertyStore.setImLogin(appPropertyDao, true);
                                    }

                                    @Override
                                    public void onProgress(int progress, String status) {

                                    }

                                    @Override
                                    public void onError(int code, String message) {
                                        AppPropertyStore.setImLogin(appPropertyDao, false);
                                    }
                                });
                    }else {
                        // Each missing field is stored as an empty string rather than skipped, so
                        // values left by an earlier user are overwritten.
                        AppPropertyStore.setUserId(appPropertyDao, "");
                    }
                    if (!StringUtils.isEmpty(userInfo.name)) {
                        AppPropertyStore.setUserName(appPropertyDao, userInfo.name);
                    } else {
                        AppPropertyStore.setUserName(appPropertyDao, "");
                    }
                    if (!StringUtils.isEmpty(userInfo.avatar)) {
                        AppPropertyStore.setUserAvatar(appPropertyDao, userInfo.avatar);
                    } else {
                        AppPropertyStore.setUserAvatar(appPropertyDao, "");
                    }
                    if (!StringUtils.isEmpty(userInfo.subjectId)) {
                        AppPropertyStore.setUserSubject(appPropertyDao, userInfo.subjectId);
                    } else {
                        AppPropertyStore.setUserSubject(appPropertyDao, "");
                    }
                    // Only 1 and 2 are kept as a gender; any other number is stored as 0.
                    if (userInfo.gender == 1 || userInfo.gender == 2) {
                        AppPropertyStore.setUserGender(appPropertyDao, userInfo.gender);
                    } else {
                        AppPropertyStore.setUserGender(appPropertyDao, 0);
                    }
                    if (!StringUtils.isEmpty(userInfo.schoolName)) {
                        AppPropertyStore.setUserSchool(appPropertyDao, userInfo.schoolName);
                    } else {
                        AppPropertyStore.setUserSchool(appPropertyDao, "");
                    }
                    if (!StringUtils.isEmpty(userInfo.gradeName)) {
                        AppPropertyStore.setUserGradeName(appPropertyDao, userInfo.gradeName);
                    } else {
                        AppPropertyStore.setUserGradeName(appPropertyDao, "");
                    }
                    if(!StringUtils.isEmpty(userInfo.className)){
                        AppPropertyStore.setUserDepartmentName(appPropertyDao,userInfo.className);
                    }else{
                        AppPropertyStore.setUserDepartmentName(appPropertyDao,"");
                    }
                    if(!StringUtils.isEmpty(userInfo.phoneNumber)){
                        AppPropertyStore.setUserPhoneNumber(appPropertyDao ,userInfo.phoneNumber);
                    }else{
                        AppPropertyStore.setUserPhoneNumber(appPropertyDao,"");
                    }
                    // With a nonzero netRequestCode the launch intent is returned as the RESULT_OK
                    // data; otherwise MainActivity is opened with CLEAR_TOP.
                    if (requestCode != 0) {
                        setResult(RESULT_OK, launchIntent);
                    } else {
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    finish();
                }
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }
        });
    }

    /**
     * Fetches the application config with no parameters, stores the RSA key and tenant id it
     * returns, and continues to authenticate.
     */
    private void fetchAppConfig() {
        httpGet(Urls.getApplication, null, new BaseGetResponseCallback(activity,
                new TypeToken<BaseGetResponseModel<List<GetApplicationResponseModel>>>() {
                }.getType(), gson, 50000) {
            @Override
            public void onGetDatas(BaseGetPayloadModel getResponse) {
                List applications = (List) getResponse.values;
                // An empty list ends the chain with an error toast.
                if (ListUtils.isEmpty(applications)) {
                    dismissLoading();
                    ToastUtils.showResToast(activity, R.string.data_error_please_contact_admin);
                } else {
                    GetApplicationResponseModel response = (GetApplicationResponseModel) applications.get(0);
                    // Each value overwrites the stored one only when non-empty, so an empty field
                    // keeps whatever was stored before.
                    if (!StringUtils.isEmpty(response.rsaModulus)) {
                        AppPropertyStore.setRsaModulus(appPropertyDao, response.rsaModulus);
                    }
                    if (!StringUtils.isEmpty(response.rsaPublicExponent)) {
                        AppPropertyStore.setRsaExponent(appPropertyDao, response.rsaPublicExponent);
                    }
                    if (!StringUtils.isEmpty(response.tenantId)) {
                        AppPropertyStore.setTenantId(appPropertyDao, response.tenantId);
                    }
                    // This check reads the store, not the response, so a key stored earlier still
                    // lets the chain go on.
                    if (StringUtils.isEmpty(AppPropertyStore.getRsaModulus(appPropertyDao)) ||
                            StringUtils.isEmpty(AppPropertyStore.getRsaExponent(appPropertyDao))) {
                        dismissLoading();
                        ToastUtils.showResToast(activity, R.string.data_error_please_contact_admin);
                    } else {
                        // Continues to authenticate, which now finds a stored key and sends the
                        // login request.
                        authenticate();
                    }
                }
            }

            @Override
            public void onGetDatasFailed(String errorType, String errorMessage) {
                // Loading is not dismissed here; that happens in onRequestFailedOpt below.
                ToastUtils.showResToast(activity, R.string.data_error_please_contact_admin);
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }
        });
    }


}
