/*
 * Shows the signed-in user's profile and links to the album, system message, feedback and about
 * screens. Each onResume first paints the views from the values cached in AppPropertyStore, then
 * requests the user record from the server. The success callback writes every profile field back
 * into the store and repaints from it, so the views read only from the store. Failures change
 * nothing here, so the cached profile stays on screen. The request code 50001 ties this request to
 * the re-login path in userReLoginSuccess.
 */
package com.torlanex.android.zuoyejun.fragments.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.classes.MyAlbumActivity;
import com.torlanex.android.zuoyejun.activities.me.AboutUsActivity;
import com.torlanex.android.zuoyejun.activities.me.FeedbackActivity;
import com.torlanex.android.zuoyejun.activities.me.SystemMessageActivity;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetUserByLongTickerRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.GetUserByLongTickerResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.glide.CircleCrop;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.hyphenate.easeui.adapter.bean.ColorUtil;
import com.lm.android.utils.ImageUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;

import java.util.List;

public class MeFragment extends BaseFragment {

    private ImageView avatarView;
    private TextView nameView;
    private TextView phoneView;
    private TextView schoolNameView;
    private TextView classNameView;
    private LinearLayout albumButton;
    private LinearLayout systemMessageButton;
    private LinearLayout feedbackButton;
    private LinearLayout aboutUsButton;

    /**
     * Arguments are attached only when bundle is non-null; with a null bundle the fragment has no
     * arguments set.
     */
    public static MeFragment newInstance(Bundle bundle) {

        MeFragment fragment = new MeFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_me;
    }

    /**
     * Nothing is prepared here; all displayed data comes from the store and the server in
     * onResume.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Looks up the header views and the four menu rows, which share clickListener;
     * onViewClickListener below picks the target screen by view id.
     */
    @Override
    protected void initView(View view) {

        avatarView = (ImageView) view.findViewById(R.id.avatar);
        nameView = (TextView) view.findViewById(R.id.name);
        phoneView = (TextView) view.findViewById(R.id.phone);
        schoolNameView = (TextView) view.findViewById(R.id.schoolname);
        classNameView = (TextView) view.findViewById(R.id.classname);
        albumButton = (LinearLayout) view.findViewById(R.id.btn_album);
        systemMessageButton = (LinearLayout) view.findViewById(R.id.btn_system_message);
        feedbackButton = (LinearLayout) view.findViewById(R.id.btn_feedback);
        aboutUsButton = (LinearLayout) view.findViewById(R.id.btn_about_us);

        albumButton.setOnClickListener(clickListener);
        systemMessageButton.setOnClickListener(clickListener);
        feedbackButton.setOnClickListener(clickListener);
        aboutUsButton.setOnClickListener(clickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached values are drawn before the request so the screen fills at once; the request then
        // may replace them, and it runs on every resume, not only the first.
        updateProfileViews();
        requestUserInfo();
    }

    /**
     * Repaints every profile view from AppPropertyStore and reads only the store, so calling it
     * from the refresh callback cannot start another request.
     */
    private void updateProfileViews() {

        if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER) {

            // Teachers get a gender-specific placeholder: gender 2 selects the man icon, and 1, 0
            // or any other value keeps the woman icon. Example: a stored gender of 0, which is
            // what the refresh saves when the server sends neither 1 nor 2, shows
            // icon_teacher_woman.
            int placeholderRes = R.drawable.icon_teacher_woman;
            if (AppPropertyStore.getUserGender(appPropertyDao) == 2) {
                placeholderRes = R.drawable.icon_teacher_man;
            }
            // The same placeholder is shown while loading and when the load fails, and CircleCrop
            // rounds the loaded image.
            Glide.with(context)
                    .load(AppPropertyStore.getUserAvatar(appPropertyDao))
                    .placeholder(placeholderRes)
                    .error(placeholderRes)
                    .transform(new CircleCrop(context))
                    .into(avatarView);
        } else {

            // Non-teachers without an avatar get a generated image: the user name is drawn into a
            // bitmap at the text_to_bitmap_textsize dimension, with a color computed from that
            // same name.
            if (StringUtils.isEmpty(AppPropertyStore.getUserAvatar(appPropertyDao))) {

                Bitmap bitmap = StringUtils.StringToBitmap(AppPropertyStore.getUserName(appPropertyDao),
                        getResources().getDimensionPixelSize(R.dimen.text_to_bitmap_textsize),
                        ColorUtil.getColorFromString(AppPropertyStore.getUserName(appPropertyDao)));

                // Glide loads the JPEG bytes produced from that bitmap, with the same circle crop
                // as the URL branch below.
                Glide.with(context)
                        .load(ImageUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG))
                        .transform(new CircleCrop(context))
                        .into(avatarView);
            } else {

                Glide.with(context)
                        .load(AppPropertyStore.getUserAvatar(appPropertyDao))
                        .transform(new CircleCrop(context))
                        .into(avatarView);
            }
        }

        // Empty values clear the text explicitly, so a field that the refresh stored as "" does
        // not leave the previous value on screen.
        if (!StringUtils.isEmpty(AppPropertyStore.getUserName(appPropertyDao))) {
            nameView.setText(AppPropertyStore.getUserName(appPropertyDao));
        } else {
            nameView.setText("");
        }

        if (!StringUtils.isEmpty(AppPropertyStore.getUserPhoneNumber(appPropertyDao))) {
            phoneView.setText(AppPropertyStore.getUserPhoneNumber(appPropertyDao));
        } else {
            phoneView.setText("");
        }

        if (!StringUtils.isEmpty(AppPropertyStore.getUserSchool(appPropertyDao))) {
            schoolNameView.setText(AppPropertyStore.getUserSchool(appPropertyDao));
        } else {
            schoolNameView.setText("");
        }

        // The second line depends on user type: students see grade and department joined by a
        // space, and teachers see their subject. If only one of grade or department is set, the
        // space stays, e.g. grade "Grade 3" with an empty department gives "Grade 3 ". Any other
        // user type leaves this view's text unchanged.
        if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_STUDENT) {
            if (StringUtils.isEmpty(AppPropertyStore.getUserGradeName(appPropertyDao)) && StringUtils.isEmpty(AppPropertyStore.getUserDepartmentName(appPropertyDao))) {
                classNameView.setText("");
            } else {
                classNameView.setText(AppPropertyStore.getUserGradeName(appPropertyDao) + " " + AppPropertyStore.getUserDepartmentName(appPropertyDao));
            }
        } else if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER) {

            // The stored subject is used as an index into the all_subjects string array; e.g. a
            // stored 2 shows the array's third entry.
            String[] subjects = getResources().getStringArray(R.array.all_subjects);
            classNameView.setText(subjects[AppPropertyStore.getUserSubject(appPropertyDao)]);
        }

    }

    @Override
    protected void onViewClickListener(View v) {

        // Each menu row opens its own activity; any other view id falls through and does nothing.
        switch (v.getId()) {
            case R.id.btn_album:
                startActivity(new Intent(context, MyAlbumActivity.class));
                break;
            case R.id.btn_system_message:
                startActivity(new Intent(context, SystemMessageActivity.class));
                break;
            case R.id.btn_feedback:
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.btn_about_us:
                startActivity(new Intent(context, AboutUsActivity.class));
                break;
        }
    }

    @Override
    protected void userReLoginSuccess(int requestCode) {

        // 50001 is the netRequestCode given to the callback in requestUserInfo, so a re-login
        // reported with that code repeats the profile request; other codes are ignored.
        switch (requestCode) {
            case 50001:
                requestUserInfo();
                break;
        }
    }

    /**
     * Cancelling the login leaves the cached profile on screen as it is.
     */
    @Override
    protected void userReLoginCancel(int requestCode) {

    }

    /**
     * No fields are set on the request model here. The response type given to the callback is
     * BaseGetResponseModel of a List of GetUserByLongTickerResponseModel, so payload.values
     * arrives as that list; context is passed where the callback requires an Activity.
     */
    private void requestUserInfo() {

        GetUserByLongTickerRequestModel requestModel = new GetUserByLongTickerRequestModel();
        httpGetRequest(Urls.getUserByLongTicket, requestModel, new BaseGetResponseCallback(context, new TypeToken<BaseGetResponseModel<List<GetUserByLongTickerResponseModel>>>(){}.getType(), gson, 50001) {

            @Override
            public void onGetDatas(BaseGetPayloadModel responseModel) {

                // An empty list leaves the store and the views untouched; otherwise only the first
                // record is used.
                if (!ListUtils.isEmpty(((List<GetUserByLongTickerResponseModel>) responseModel.values))) {

                    GetUserByLongTickerResponseModel model = ((List<GetUserByLongTickerResponseModel>) responseModel.values).get(0);
                    // These three calls run before schoolName, gradeName and className are read
                    // below, so whatever they set is in place for the store writes.
                    model.setSchoolName();
                    model.setGradeName();
                    model.setClassName();

                    // Every field is written, with empty ones stored as "", so a value the server
                    // no longer sends overwrites the old cached one instead of surviving.
                    if (!StringUtils.isEmpty(model.id)) {
                        AppPropertyStore.setUserId(appPropertyDao, model.id);
                    } else {
                        AppPropertyStore.setUserId(appPropertyDao, "");
                    }

                    if (!StringUtils.isEmpty(model.name)) {
                        AppPropertyStore.setUserName(appPropertyDao, model.name);
                    } else {
                        AppPropertyStore.setUserName(appPropertyDao, "");
                    }

                    if (!StringUtils.isEmpty(model.avatar)) {
                        AppPropertyStore.setUserAvatar(appPropertyDao, model.avatar);
                    } else {
                        AppPropertyStore.setUserAvatar(appPropertyDao, "");
                    }

                    if (!StringUtils.isEmpty(model.subjectId)) {
                        AppPropertyStore.setUserSubject(appPropertyDao, model.subjectId);
                    } else {
                        AppPropertyStore.setUserSubject(appPropertyDao, "");
                    }

                    // Only 1 and 2 are kept as gender; anything else, e.g. 5, is stored as 0,
                    // which updateProfileViews treats like 1.
                    if (model.gender == 1 || model.gender == 2) {
                        AppPropertyStore.setUserGender(appPropertyDao, model.gender);
                    } else {
                        AppPropertyStore.setUserGender(appPropertyDao, 0);
                    }

                    if (!StringUtils.isEmpty(model.schoolName)) {
                        AppPropertyStore.setUserSchool(appPropertyDao, model.schoolName);
                    } else {
                        AppPropertyStore.setUserSchool(appPropertyDao, "");
                    }

                    if (!StringUtils.isEmpty(model.gradeName)) {
                        AppPropertyStore.setUserGradeName(appPropertyDao, model.gradeName);
                    } else {
                        AppPropertyStore.setUserGradeName(appPropertyDao, "");
                    }

                    if (!StringUtils.isEmpty(model.className)) {
                        AppPropertyStore.setUserDepartmentName(appPropertyDao, model.className);
                    } else {
                        AppPropertyStore.setUserDepartmentName(appPropertyDao, "");
                    }

                    if (!StringUtils.isEmpty(model.phoneNumber)) {
                        AppPropertyStore.setUserPhoneNumber(appPropertyDao, model.phoneNumber);
                    } else {
                        AppPropertyStore.setUserPhoneNumber(appPropertyDao, "");
                    }

                    // Repaints from the values just written, so the views and the cache agree.
                    updateProfileViews();
                }
            }

            // Failures need no handling here, because the cached profile is already on screen.
            @Override
            public void onRequestFailedOpt() {

            }
        });
    }
}
