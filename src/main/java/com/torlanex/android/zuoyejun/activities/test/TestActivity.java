/*
 * Gathers developer test actions on one screen: generating a knowledge-point JSON file, opening
 * other screens, recording audio, picking a date and time, showing dialogs and popups, and
 * configuring several custom widgets. initData builds the checkbox and filter popups, which the
 * tab button and the toolbar filter item show later, so both must exist before those clicks. The
 * recorder is launched with recordRequestCode, and its outcome returns through onActivityResult.
 * uploadFile overrides the base upload hook: it builds signed form parameters, posts the file, and
 * reports success or failure to the given UploadCallback together with the caller's type and
 * index.
 */
package com.torlanex.android.zuoyejun.activities.test;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.AssignHomeworkZSDActivity;
import com.torlanex.android.zuoyejun.activities.homework.StudentPaperActivity;
import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.listeners.SafeClickListener;
import com.torlanex.android.zuoyejun.listeners.UploadCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;
import com.torlanex.android.zuoyejun.net.model.response.UploadAttachmentResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.Logger;
import com.torlanex.android.zuoyejun.utils.RequestSigner;
import com.torlanex.android.zuoyejun.utils.StorageUtils;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.audiorecorder.AndroidAudioRecorder;
import com.torlanex.android.zuoyejun.widgets.audiorecorder.model.AudioChannel;
import com.torlanex.android.zuoyejun.widgets.audiorecorder.model.AudioSampleRate;
import com.torlanex.android.zuoyejun.widgets.audiorecorder.model.AudioSource;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.hyphenate.easeui.adapter.bean.ColorUtil;
import com.lm.android.utils.EncryptUtils;
import com.lm.android.utils.FileUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.utils.TimeUtils;
import com.lm.android.widgets.CircleProgressBar;
import com.lm.android.widgets.CircleTextView;
import com.lm.android.widgets.HardStarView;
import com.lm.android.widgets.LabelTextView;
import com.lm.android.widgets.PointImageView;
import com.lm.android.widgets.TabButtonView;
import com.lm.android.widgets.TagView;
import com.lm.android.widgets.countuptimer.CountupView;
import com.lm.android.widgets.popupmenu.CustomPopupMenu;
import com.lm.android.widgets.popupmenu.CustomPopupMenuItem;
import com.lm.android.widgets.popupmenu.OnCustomPopupMenuClickListener;
import com.lm.android.widgets.timepicker.TimePickerDialog;
import com.lm.android.widgets.timepicker.data.Type;
import com.lm.android.widgets.timepicker.listener.OnDateSetListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TestActivity extends BaseActivity {

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_test;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setupCheckboxPopup();
        setupFilterPopup();
    }

    /**
     * Built once in setupCheckboxPopup and shown as a drop-down under the tab button.
     */
    private PopupWindow checkboxPopup;
    private void setupCheckboxPopup() {
        LinearLayout contentView = new LinearLayout(activity);
        contentView.setOrientation(LinearLayout.VERTICAL);
        // The width is a fixed 320 pixels, and this same params object is reused for every row
        // added below.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(320, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(layoutParams);
        contentView.addView(createCheckboxItem("checkbox 1"), layoutParams);
        contentView.addView(createCheckboxItem("checkbox 2"), layoutParams);
        contentView.addView(createCheckboxItem("checkbox 3"), layoutParams);
        checkboxPopup = new PopupWindow(contentView, layoutParams.height, layoutParams.height);
        checkboxPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_indicator_square));
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        checkboxPopup.setOutsideTouchable(true);
    }

    /**
     * Inflates one row per call and sets its label. The row is inflated without a parent, so the
     * caller attaches it with its own layout params.
     */
    private View createCheckboxItem(String name) {
        View listitem = LayoutInflater.from(activity).inflate(R.layout.listitem_setup_answersheet_jd_type, null, false);
        TextView text = (TextView) listitem.findViewById(com.shanbay.mock.api.R.id.text);
        ImageView checkbox = (ImageView) listitem.findViewById(com.hyphenate.easeui.R.id.checkbox);
        text.setText(name);
        return listitem;
    }

    @Override
    protected void initView() {
        enableHomeButton();
        findViewById(R.id.create_json).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds 3 level-1 items, each with 4 level-2 children, each with 5 level-3
                // children, giving 3 + 12 + 60 = 75 items. Level-2 and level-3 ids restart under
                // every parent, so ids such as "id-level2-1" repeat across branches, and only
                // parentId ties a child to its branch. Level-1 parentId is "0" plus the index,
                // e.g. "01".
                List<KnowledgePointItem> datas = new ArrayList<>();
                for (int i = 1; i < 4; i++) {
                    KnowledgePointItem l1Item = new KnowledgePointItem();
                    l1Item.id = "id-level1-" + i;
                    l1Item.name = "一级知识点" + i;
                    l1Item.subjectId = 1;
                    l1Item.educationalStageId = 1;
                    l1Item.parentId = "0" + i;
                    l1Item.children = new ArrayList<>();
                    for (int j = 1; j < 5; j++) {
                        KnowledgePointItem l2Item = new KnowledgePointItem();
                        l2Item.id = "id-level2-" + j;
                        l2Item.name = "二级知识点" + j;
                        l2Item.subjectId = 1;
                        l2Item.educationalStageId = 1;
                        l2Item.parentId = l1Item.id;
                        l2Item.children = new ArrayList<>();
                        for (int k = 1; k < 6; k++) {
                            KnowledgePointItem l3Item = new KnowledgePointItem();
                            l3Item.id = "id-level3-" + k;
                            l3Item.name = "三级知识点" + k;
                            l3Item.subjectId = 1;
                            l3Item.educationalStageId = 1;
                            l3Item.parentId = l2Item.id;
                            l2Item.children.add(l3Item);
                        }
                        l1Item.children.add(l2Item);
                    }
                    datas.add(l1Item);
                }

                // The append flag is false, so each click overwrites the file with the full tree
                // serialized by Gson.
                FileUtils.writeFileFromString("/sdcard/kps.txt", new Gson().toJson(datas), false);
            }
        });
        findViewById(R.id.test_kps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the knowledge-point assignment screen with an empty string argument.
                AssignHomeworkZSDActivity.start(activity, "");
            }
        });

        findViewById(R.id.test_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, KpsTestActivity.class);
                startActivity(intent);
            }
        });

        ((TextView) findViewById(R.id.goto_paint)).setOnClickListener(new SafeClickListener(tag) {
            @Override
            public void onSafeClick(View v) {
                Intent intent = new Intent(activity, StudentPaperActivity.class);
                startActivity(intent);
            }
        });
        ((TextView) findViewById(R.id.layout_test)).setOnClickListener(new SafeClickListener(tag) {
            @Override
            public void onSafeClick(View v) {
                Intent intent = new Intent(activity, LayoutTestActivity.class);
                startActivity(intent);
            }
        });
        ((TextView) findViewById(R.id.test_record)).setOnClickListener(new SafeClickListener(tag) {
            @Override
            public void onSafeClick(View v) {
                // The millisecond timestamp gives each recording a new .wav name in the storage
                // dir. The request code sends the recorder's result back to onActivityResult.
                // Capture is stereo from the microphone at 48 kHz.
                AndroidAudioRecorder
                        .with(activity)
                        .setFilePath(StorageUtils.getStorageDir() + File.separator + System.currentTimeMillis() + ".wav")
                        .setColor(getResources().getColor(com.lm.android.utils.R.color.colorPrimary))
                        .setRequestCode(recordRequestCode)
                        .setSource(AudioSource.MIC)
                        .setChannel(AudioChannel.STEREO)
                        .setSampleRate(AudioSampleRate.HZ_48000)
                        .record();
            }
        });
        PointImageView pointImageView = (PointImageView) findViewById(R.id.test);
        pointImageView.setImageMultiStateDrawable(R.drawable.ic_test_white, R.color.text_normal_selector);
        // Shows the point badge on the image with the text "88".
        pointImageView.showPointWithText("88");
        pointImageView.setOnClickListener(new SafeClickListener(tag) {
            @Override
            public void onSafeClick(View v) {
                Date date = new Date();
                // Date.getMinutes returns the minute in local time. Example: at 10:57 the earliest
                // selectable time becomes 11:01.
                int minute = date.getMinutes();
                // 分钟数不小于55时,最小可选时间推后4分钟
                long l = System.currentTimeMillis();
                if (minute >= 55) {
                    l += 4 * 60 * 1000;
                }
                // Only the day part is kept, so after the shift a click at 23:57 already yields
                // the next day's date.
                String currentDate = TimeUtils.milliseconds2String(l, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
                Logger.checkMessage(currentDate);
                // 默认下一天的 8 点
                long defaultMillis = TimeUtils.string2Milliseconds(currentDate, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())) + (32 * 60 * 60 * 1000);
                String dateTmp = TimeUtils.milliseconds2String(defaultMillis);
                Logger.checkMessage(dateTmp);
                // The picker shows full date and time on non-cyclic wheels, cannot go below l,
                // starts at defaultMillis, and toasts the chosen time.
                new TimePickerDialog.Builder()
                        .setCallBack(new OnDateSetListener() {
                            @Override
                            public void onDateSet(TimePickerDialog dialog, long millseconds) {
                                ToastUtils.showToast(activity, TimeUtils.milliseconds2String(millseconds));
                            }
                        })
                        .setCyclic(false)
                        .setMinMillseconds(l)
                        .setCurrentMillseconds(defaultMillis)
                        .setThemeColor(getResources().getColor(com.lm.android.utils.R.color.colorPrimary))
                        .setType(Type.ALL)
                        .build()
                        .show(getSupportFragmentManager(), "");
            }
        });
        TabButtonView tabButtonView = (TabButtonView) findViewById(R.id.tab_button);
        tabButtonView.setOnClickListener(new SafeClickListener(tag) {
            @Override
            public void onSafeClick(View v) {
                // Anchors the popup built in setupCheckboxPopup directly under the tab button,
                // with no offset.
                checkboxPopup.showAsDropDown(tabButtonView, 0, 0);
            }
        });
        tabButtonView.setupImage(R.drawable.ic_test2_white, R.color.text_normal_selector);
        TagView tagView = (TagView) findViewById(R.id.tagview);
        tagView.setOnClickListener(new SafeClickListener(tag) {
            @Override
            public void onSafeClick(View v) {
                // Tapping the tag view opens the camera permission test screen.
                Intent intent = new Intent(activity, PermissionTestActivity.class);
                startActivity(intent);
            }
        });
        tagView.setBackgroundColorTintList(R.color.test_color2_tint_list);
        LabelTextView labelTextView = (LabelTextView) findViewById(R.id.labeltextview);
        labelTextView.setLTVText("AA");
        labelTextView.setTextColor(ColorUtil.getColorFromString("ZZZ"));

        HardStarView hardStarView = (HardStarView) findViewById(R.id.hardstartview);
        hardStarView.setLableText("测试难度");
        // The difficulty view is given 5 stars in total with a current value of 1.
        hardStarView.setTotalStar(5);
        hardStarView.setCurrentStar(1);

        CircleTextView circleTextView = (CircleTextView) findViewById(R.id.circletextview);
        circleTextView.setOnClickListener(new SafeClickListener(tag) {
            @Override
            public void onSafeClick(View v) {
                // This is an indeterminate progress dialog; canceledOnTouchOutside(false) keeps it
                // open when the user taps outside it.
                new MaterialDialog.Builder(activity)
                        .content("Loading...")
                        .progress(true, 0)
                        .progressIndeterminateStyle(false)
                        .canceledOnTouchOutside(false)
                        .show();
            }
        });
        circleTextView.setTextColorTintList(R.color.test_color2_tint_list);
        circleTextView.setBackgroundColorTintList(R.color.text_normal_selector);

        CircleProgressBar circleProgressBar = (CircleProgressBar) findViewById(R.id.circleprogressbar);
        SpannableStringBuilder style = new SpannableStringBuilder("4/8题");
        // The range 0 to 1 colors only the leading "4" of "4/8题". With EXCLUSIVE_EXCLUSIVE, text
        // inserted at either edge does not take the color.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(com.lm.android.utils.R.color.colorPrimary)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //设置指定位置textview的颜色
        circleProgressBar.setText1Content(style);
        circleProgressBar.setText1Size(25);

        ((ImageView) findViewById(R.id.avatarimageview)).setImageBitmap(StringUtils.toBitmap(
                "LM"
                , getResources().getDimensionPixelSize(R.dimen.text_to_bitmap_textsize)
                , getResources().getColor(R.color.black)
                , ColorUtil.getColorFromString("lm")));

        CountupView mCvCountupView = (CountupView) findViewById(R.id.cv_CountupViewTest3);
        // The count-up starts from 1.
        mCvCountupView.start(1L);
        // The Handler binds to the looper of the thread running initView, so the Runnable runs on
        // that same thread 5000 ms later and logs the elapsed hour, minute and second.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("test", mCvCountupView.getHour() + ":" + mCvCountupView.getMinute() + ":" + mCvCountupView.getSecond());
            }
        }, 5000L);
    }

    /**
     * Passed to the recorder and matched in onActivityResult, so it must differ from any other
     * request code this activity starts.
     */
    private final int recordRequestCode = 50010;

    private MenuItem filterMenuItem;

    @Override
    protected int getMenuRes() {
        return R.menu.menu_single_filter_with_icon;
    }

    @Override
    protected void initMenu(Menu menu) {
        // The filter item comes from the menu resource above; a click shows filterPopup under the
        // toolbar, so setupFilterPopup must have run first.
        filterMenuItem = menu.findItem(R.id.filter);
        filterMenuItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                filterPopup.showAsDropDown(toolbar, 0, 0);
            }
        });
    }

    /**
     * Holds a CustomPopupMenu with two entries. Each click toasts the position the menu reports.
     */
    private PopupWindow filterPopup;

    private void setupFilterPopup() {
        List<CustomPopupMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new CustomPopupMenuItem("menu1", R.drawable.icon_password));
        menuItems.add(new CustomPopupMenuItem("menu2", R.drawable.icon_username));
        filterPopup = new CustomPopupMenu(activity, menuItems, new OnCustomPopupMenuClickListener() {
            @Override
            public void onItemClick(int posiotion) {
                ToastUtils.showToast(activity, "click menu " + posiotion);
            }
        }, activity.getResources().getDimensionPixelSize(com.lm.android.utils.R.dimen.popup_menu_default_height));
    }

    /**
     * Sixteen filter labels, indexed the same way as filterChecked.
     */
    String[] filters = new String[]{ "filter1", "filter2", "filter3", "filter4", "filter5",
        "filter6", "filter7", "filter8", "filter9", "filter10", "filter11",
        "filter12", "filter13", "filter14", "filter15", "filter16"};

    /**
     * This field is declared after filters, so filters.length is already set when it is
     * initialized. Java starts every flag as false.
     */
    boolean[] filterChecked = new boolean[filters.length];

    @Override
    protected void uploadFile(int attachmentType, int itemIndex, String appToken, File file, final UploadCallback callback) {
        // The map is raw because its values mix Strings and a long timestamp.
        Map requestParams = new HashMap<>();
        requestParams.put("appAccessKey", "YOUR_APP_ACCESS_KEY");
        requestParams.put("longTicket", AppPropertyStore.getLongTicket(appPropertyDao));
        // requestId 由客户端标识、接口地址和当前参数生成
        String requestId = EncryptUtils.encryptMD5ToString(application.getAppDeviceId() + Urls.uploadResource + gson.toJson(requestParams));
        requestParams.put("requestId", requestId);
        // 系统时间戳=本地机时间戳+服务端时间差,用于计算签名
        long timestamp = System.currentTimeMillis() + AppPropertyStore.getServerTimeDiff(appPropertyDao);
        requestParams.put("timestamp", timestamp);
        // The signer gets uploadResource with the defaultUrl prefix removed, so uploadResource
        // must start with defaultUrl, or substring throws. The sign is computed before it is put
        // into the map, so it does not sign itself.
        String sign = RequestSigner.signRequest("POST", Urls.uploadResource.substring(Urls.defaultUrl.length()), requestParams);
        requestParams.put("sign", sign);

        Map<String, String> params = new HashMap<>();
        // Each value becomes a String form field; for example, the long timestamp becomes its
        // decimal text.
        for (String key : (Set<String>) requestParams.keySet()) {
            params.put(key, String.valueOf(requestParams.get(key)));
        }
        // The file is sent under the form field "files", with appToken as its file name.
        PostFormBuilder builder = OkHttpUtils.post().addFile("files", appToken, file);
        // The request is tagged with this activity, so it can be cancelled by that tag.
        builder.url(Urls.testUpload).params(params).tag(this).build()
                .execute(new BasePostResponseCallback(activity
                        , new TypeToken<BasePostResponseModel<List<UploadAttachmentResponseModel>>>() {
                }.getType(), gson, Utils.UPLOAD_ATTACHMENT_NET_REQUESTCODE, false) {

                    @Override
                    public void onGetDatas(Object o) {
                        // onGetDatas casts its argument to the list of upload results described by
                        // the TypeToken above.
                        List<UploadAttachmentResponseModel> list = (List<UploadAttachmentResponseModel>) o;
                        // attachmentType and itemIndex are passed back unchanged, so the caller
                        // can match the result to the item it started.
                        callback.onUploadSuccess(attachmentType, itemIndex, list);

                    }

                    @Override
                    public void onRequestFailedOpt() {
                        // On failure the same type and index are returned, so the caller can mark
                        // that item as failed.
                        callback.onUploadFailed(attachmentType, itemIndex);
                    }
                });
    }


    @Override
    protected void onViewClick(View v) {

    }


    @Override
    protected void onNavigateBack() {
        // Going back simply closes this screen.
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestId) {

    }

    @Override
    protected void onRequestCancel(int requestId) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the recorder's code is handled here; every other result goes only through super.
        if (requestCode == recordRequestCode) {
            if (resultCode == RESULT_OK) {
                // The recorder returns the saved file path in the "record_audio_path" extra.
                String audioPath = data.getStringExtra("record_audio_path");
                ToastUtils.showToast(activity, "Audio recorded successfully!");
            } else if (resultCode == RESULT_CANCELED) {
                ToastUtils.showToast(activity, "Audio was not recorded!");
            }
        }
    }
}
