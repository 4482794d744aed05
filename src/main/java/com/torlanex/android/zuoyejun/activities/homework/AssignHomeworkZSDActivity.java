/*
 * Lets the teacher pick an educational stage and subject, then browse or search knowledge points
 * for the homework whose id arrives in the intent. initView wires up the search box and calls
 * loadSubjects. Its response starts loadDefaultSubject and builds the stage popup. When the server
 * returns nothing or the request fails, the popup falls back to entries built from local grade
 * names and the stored subject. selectStage clears the search, relabels the subject button and
 * shows a KnowledgeListFragment for the chosen stage, while typing brings in or updates a
 * KnowledgeSearchFragment. Back navigation returns to AssignHomeworkActivity with a flag that
 * makes it reload the saved draft.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.fragments.homework.KnowledgeListFragment;
import com.torlanex.android.zuoyejun.fragments.homework.KnowledgeSearchFragment;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.SaveEducationalStageSubjectRequest;
import com.torlanex.android.zuoyejun.net.model.response.EducationalStageSubjectsResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;

import java.util.List;

public class AssignHomeworkZSDActivity extends BaseActivity {
    private EditText searchInput;
    private ImageView searchIcon;
    private RelativeLayout subjectButton;
    private TextView subjectNameView;

    /**
     * Built by showSubjectPopup once the subject list request has finished, whether it succeeded
     * or failed.
     */
    private PopupWindow subjectPopup;
    private String homeworkId;
    /**
     * Index into subjectNames for the fallback entries, read from the store in initData.
     */
    private int subjectId;
    /**
     * Stage and subject whose knowledge points are shown; it is passed to every fragment this
     * screen creates.
     */
    private EducationalStageSubjectsResponse selectedStage;
    private String[] gradeNames;
    private String[] subjectNames;

    /**
     * homeworkId is the only extra, and initData reads it back under the same key.
     */
    public static void start(Activity activity, String homeworkId) {
        Intent intent = new Intent(activity, AssignHomeworkZSDActivity.class);
        intent.putExtra("homeworkId", homeworkId);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_assign_homework_zsd;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        homeworkId = getIntent().getStringExtra("homeworkId");
        gradeNames = activity.getResources().getStringArray(R.array.homework_list_grade);
        subjectNames = activity.getResources().getStringArray(R.array.all_subjects);
        subjectId = AppPropertyStore.getUserSubject(appPropertyDao);
    }

    @Override
    protected void initView() {
        enableHomeButton();

        searchInput = (EditText) findViewById(R.id.input);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change to the box, so each keystroke refilters.
                searchKps(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchIcon = (ImageView) findViewById(R.id.iv_search);
        searchIcon.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.drawable.ic_search, com.lm.android.utils.R.color.colorPrimary));
        searchIcon.setOnClickListener(clickListener);

        subjectButton = (RelativeLayout) findViewById(R.id.btn_subject);
        subjectNameView = (TextView) findViewById(R.id.btn_subject_name);
        subjectButton.setOnClickListener(clickListener);

        loadSubjects();
    }

    private void searchKps(String key) {
        // An empty key, as when the box is cleared, swaps the full knowledge list back in under
        // the kps_list tag.
        if (StringUtils.isEmpty(key)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, KnowledgeListFragment.newInstance(homeworkId, selectedStage), "kps_list").commit();
        } else {
            // The search fragment is found by tag and reused, so only the first character of a
            // search creates it; later keystrokes just call filterPoints.
            KnowledgeSearchFragment fragment = (KnowledgeSearchFragment) getSupportFragmentManager().findFragmentByTag("kps_filter");
            if (null != fragment) {
                fragment.filterPoints(key);
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.container, KnowledgeSearchFragment.newInstance(homeworkId, selectedStage, key), "kps_filter").commit();
            }
        }
    }

    private void showSubjectPopup(List<EducationalStageSubjectsResponse> educationalStageSubjectsResponses) {
        LinearLayout wrapper = new LinearLayout(activity);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams wp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapper.setGravity(Gravity.CENTER_HORIZONTAL);
        wrapper.setLayoutParams(wp);

        // Fallback: one entry per grade name from index 1, all with the stored subject. E.g. four
        // grade names give stages 1 to 3, and stage 2 becomes the default unless a stage is
        // already chosen.
        if (ListUtils.isEmpty(educationalStageSubjectsResponses)) {
            for (int i = 1; i < gradeNames.length; i++) {
                final EducationalStageSubjectsResponse item = new EducationalStageSubjectsResponse();
                item.subjectId = subjectId;
                item.subjectName = subjectNames[subjectId];
                item.educationalStageId = i;
                item.educationalStageName = gradeNames[i];
                if (i == 2 && selectedStage == null) {
                    selectedStage = item;
                }
                View view = createSubjectItem(item);
                wrapper.addView(view, wp);
            }
        } else {
            for (final EducationalStageSubjectsResponse item : educationalStageSubjectsResponses) {
                View view = createSubjectItem(item);
                wrapper.addView(view, wp);
            }

            // The first server entry becomes the default only when nothing has set selectedStage
            // yet.
            if (selectedStage == null) {
                selectedStage = educationalStageSubjectsResponses.get(0);
            }
        }

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        wrapper.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Shows the default stage without saving it to the server; searchKps(null) then replaces
        // the list again, this time under the kps_list tag.
        selectStage(selectedStage, false);
        searchKps(null);

        // The popup takes the wrapper's MATCH_PARENT width and WRAP_CONTENT height; touches
        // outside it dismiss it.
        subjectPopup = new PopupWindow(wrapper, wp.width, wp.height);
        subjectPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_indicator_square));
        subjectPopup.setOutsideTouchable(true);
    }

    private View createSubjectItem(final EducationalStageSubjectsResponse item) {
        View view = LayoutInflater.from(activity).inflate(R.layout.listitem_assign_homework_zsd_subject, null, false);
        TextView textView = (TextView) view.findViewById(com.shanbay.mock.api.R.id.text);
        // The stage name is followed directly by the subject name, the same text selectStage puts
        // on the subject button.
        textView.setText(item.educationalStageName + item.subjectName);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A choice made by the user is saved to the server, unlike the defaults picked
                // during loading.
                selectStage(item, true);
                subjectPopup.dismiss();
            }
        });
        return view;
    }

    private void selectStage(EducationalStageSubjectsResponse stage, boolean shouldSave) {
        // The query is cleared so the list shown below is not filtered by text typed for the
        // previous stage.
        searchInput.setText("");
        selectedStage = stage;
        subjectNameView.setText(selectedStage.educationalStageName + selectedStage.subjectName);
        if (shouldSave) {
            saveSubject();
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.container, KnowledgeListFragment.newInstance(homeworkId, selectedStage)).commit();
    }

    @Override
    protected void initMenu(Menu menu) {

    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_subject:
                // Drops the popup below the toolbar, shifted up by 12 pixels.
                subjectPopup.showAsDropDown(toolbar, 0, -12);
                break;
        }
    }

    @Override
    protected void onNavigateBack() {
        // CLEAR_TOP removes the screens above AssignHomeworkActivity, and the extra tells its
        // onNewIntent to reload the draft from the store.
        Intent intent = new Intent(activity, AssignHomeworkActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from_assign_homework_zsd", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestId) {

    }

    @Override
    protected void onRequestCancel(int requestId) {

    }

    private void loadSubjects() {
        showLoading();
        // After a successful response the default-subject request starts before the popup is
        // built. The popup's default (the first entry, or stage 2) can therefore be replaced when
        // that second response arrives.
        httpGet(Urls.getEducationalStageSubjects, null, new BaseGetResponseCallback(activity, new TypeToken<BaseGetResponseModel<List<EducationalStageSubjectsResponse>>>() {
        }.getType(), gson, 50001, false) {
            @Override
            public void onGetDatas(BaseGetPayloadModel data) {
                dismissLoading();
                loadDefaultSubject();
                List items = (List) data.values;
                if (!ListUtils.isEmpty(items)) {
                    showSubjectPopup(items);
                } else {
                    showSubjectPopup(null);
                }
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
                // A failed list request still builds the fallback popup so the subject button has
                // entries to show.
                showSubjectPopup(null);
            }

        });
    }

    private void loadDefaultSubject() {
        showLoading();
        httpGet(Urls.getDefaultEducationalStageSubject, null, new BaseGetResponseCallback(activity, new TypeToken<BaseGetResponseModel<List<EducationalStageSubjectsResponse>>>() {
        }.getType(), gson, 50002, false) {
            @Override
            public void onGetDatas(BaseGetPayloadModel data) {
                dismissLoading();
                List items = (List) data.values;
                if (!ListUtils.isEmpty(items)) {
                    // The server's default replaces whatever the popup picked and is shown without
                    // being saved back.
                    selectedStage = (EducationalStageSubjectsResponse) items.get(0);
                    selectStage(selectedStage, false);
                }
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
                // A failed default lookup builds the popup only when none has been built yet.
                if (subjectPopup == null) {
                    showSubjectPopup(null);
                }
            }

        });
    }

    private void saveSubject() {
        showLoading();
        SaveEducationalStageSubjectRequest model = new SaveEducationalStageSubjectRequest();
        // Sends the ids of the stage just chosen; the response only ends the loading state.
        model.subjectId = selectedStage.subjectId;
        model.educationalStageId = selectedStage.educationalStageId;
        httpPost(Urls.saveEducationalStageSubject, model, new BasePostResponseCallback(activity, new TypeToken<BasePostResponseModel<Object>>() {
        }.getType(), gson, 50003, false) {

            @Override
            public void onGetDatas(Object data) {
                dismissLoading();
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }

        });
    }
}
