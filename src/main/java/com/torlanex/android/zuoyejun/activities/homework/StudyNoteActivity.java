/*
 * Lets a student view and edit a single study note attached to one question submission. Launch
 * extras supply three ids, and initView fetches any existing note, filling the input and
 * remembering its id and text. Saving posts a create request when no note id was loaded and an
 * update request otherwise; on success it records the text and finishes. Going back compares the
 * trimmed input with the last saved text and asks whether to submit or exit before leaving.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.CreateStudyNodeRequest;
import com.torlanex.android.zuoyejun.net.model.request.GetStudyNoteRequest;
import com.torlanex.android.zuoyejun.net.model.request.UpdateStudyNoteRequest;
import com.torlanex.android.zuoyejun.net.model.response.GetStudyNoteResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.lm.android.utils.KeyboardUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;

import java.util.List;

public class StudyNoteActivity extends BaseActivity {

    private TextInputEditText noteInput;
    private MenuItem saveItem;

    private String questionSingleSubmissionId;
    private String homeworkSubmissionId;
    private String questionGroupId;
    /**
     * Set only by loadNote from the first returned note; while it stays null or empty, saveNote
     * creates a new note instead of updating one.
     */
    private String studyNoteId;

    /**
     * Text of the note as last loaded or saved, the baseline promptUnsavedChanges compares the
     * input against; it stays null when no note was loaded.
     */
    private String savedComment;

    /**
     * The extra keys written here must match those read in initData; the question group id is only
     * sent when a new note is created.
     */
    public static void start(Activity activity, String homeworkQuestionSingleSubmissionId, String homeworkSubmissionId, String homeworkQuestionGroupId) {
        Intent intent = new Intent(activity, StudyNoteActivity.class);
        intent.putExtra("homeworkQuestionSingleSubmissionId", homeworkQuestionSingleSubmissionId);
        intent.putExtra("homeworkSubmissionId", homeworkSubmissionId);
        intent.putExtra("homeworkQuestionGroupId", homeworkQuestionGroupId);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_homework_study_note;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.menu_signle_item_with_text;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            questionSingleSubmissionId = getIntent().getStringExtra("homeworkQuestionSingleSubmissionId");
            homeworkSubmissionId = getIntent().getStringExtra("homeworkSubmissionId");
            questionGroupId = getIntent().getStringExtra("homeworkQuestionGroupId");
        }
    }

    @Override
    protected void initView() {
        enableHomeButton();
        applyTitle(R.string.homework_student_view_analysis_note);
        noteInput = (TextInputEditText) findViewById(R.id.input);
        // The existing note arrives later through the callback in loadNote, so the keyboard is
        // hidden while that request may still be pending.
        loadNote();
        KeyboardUtils.hideSoftInput(activity);
    }

    @Override
    protected void initMenu(Menu menu) {
        // The single item of the shared menu layout is reused as the save button and retitled
        // accordingly.
        saveItem = menu.findItem(R.id.sorts);
        saveItem.setTitle(com.hyphenate.easeui.R.string.save);
        saveItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                saveNote();
            }
        });
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onNavigateBack() {
        // Back navigation goes through the unsaved-changes check instead of finishing directly.
        promptUnsavedChanges();
    }

    @Override
    protected void onRequestSuccess(int requestType) {

    }

    @Override
    protected void onRequestCancel(int requestType) {

    }

    private void promptUnsavedChanges() {
        // Trimmed the same way as the text saveNote sends, so added leading or trailing spaces
        // alone never trigger the prompt.
        String newComment = noteInput.getEditableText().toString().trim();
        // Ask before leaving when the text differs from the last saved note
        if ((StringUtils.isEmpty(savedComment) && !StringUtils.isEmpty(newComment)) ||
                (!StringUtils.isEmpty(savedComment) && !savedComment.equalsIgnoreCase(newComment))) {
            // The comparison ignores case. With a saved note of "Review", an input of "review"
            // closes without asking, while an empty saved note and an input of "x" shows this
            // dialog. Submit saves, and the screen closes only if that save succeeds.
            new MaterialDialog.Builder(activity)
                    .content(R.string.homework_study_note_not_saved)
                    .positiveText(R.string.submit)
                    .positiveColor(getResources().getColor(R.color.colorAccent))
                    .negativeText(R.string.exit)
                    .negativeColor(getResources().getColor(R.color.black))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            saveNote();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    })
                    .show();
        } else {
            finish();
        }
    }

    /**
     * Both paths send the same trimmed text and show loading until the response. On failure they
     * only dismiss the loading, so the screen stays open with the input intact for another try.
     */
    private void saveNote() {
        showLoading();
        final String newComment = noteInput.getEditableText().toString().trim();
        // An empty id means loadNote found no note, so a new one is created instead of updated.
        if (StringUtils.isEmpty(studyNoteId)) {
            CreateStudyNodeRequest request = new CreateStudyNodeRequest();
            // A new note is tied to the submission, question group and single submission ids.
            // studyNoteId is not set on success because the activity finishes right away.
            request.homeworkSubmissionId = homeworkSubmissionId;
            request.homeworkQuestionGroupId = questionGroupId;
            request.homeworkQuestionSingleSubmissionId = questionSingleSubmissionId;
            request.comment = newComment;
            httpPost(Urls.createStudyNote, request, new BasePostResponseCallback(activity, new TypeToken<BasePostResponseModel<JsonObject>>() {
            }.getType(), gson, 50001) {
                @Override
                public void onGetDatas(Object v) {
                    dismissLoading();
                    savedComment = newComment;
                    ToastUtils.showResToast(activity, R.string.homework_study_note_saved);
                    finish();
                }

                @Override
                public void onRequestFailedOpt() {
                    dismissLoading();
                }
            });
        } else {
            UpdateStudyNoteRequest request = new UpdateStudyNoteRequest();
            request.comment = newComment;
            // An update needs only the existing note id and the new text.
            request.studyNoteId = studyNoteId;
            httpPost(Urls.updateStudyNote, request, new BasePostResponseCallback(activity, new TypeToken<BasePostResponseModel<JsonObject>>() {
            }.getType(), gson, 50002) {
                @Override
                public void onGetDatas(Object v) {
                    dismissLoading();
                    savedComment = newComment;
                    ToastUtils.showResToast(activity, R.string.homework_study_note_saved);
                    finish();
                }

                @Override
                public void onRequestFailedOpt() {
                    dismissLoading();
                }
            });
        }
    }

    /**
     * Fetches notes by the single submission id and uses only the first entry. An empty list
     * leaves studyNoteId and savedComment unset, so a later save creates a note and any non-empty
     * input counts as unsaved.
     */
    private void loadNote() {
        showLoading();
        GetStudyNoteRequest request = new GetStudyNoteRequest();
        request.homeworkQuestionSingleSubmissionId = questionSingleSubmissionId;
        httpGet(Urls.getStudyNote, request, new BaseGetResponseCallback<List<GetStudyNoteResponse>>(activity, new TypeToken<BaseGetResponseModel<List<GetStudyNoteResponse>>>() {
        }.getType(), gson, 50002) {
            @Override
            public void onGetDatas(BaseGetPayloadModel<List<GetStudyNoteResponse>> listBaseGetPayloadModel) {
                dismissLoading();
                List<GetStudyNoteResponse> list = listBaseGetPayloadModel.values;
                if (!ListUtils.isEmpty(list)) {
                    GetStudyNoteResponse first = list.get(0);
                    studyNoteId = first.id;
                    savedComment = first.comment;
                    noteInput.setText(savedComment);
                    // Places the cursor at the end of the loaded text so typing continues it.
                    noteInput.setSelection(savedComment.length());
                }
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }
        });
    }
}
