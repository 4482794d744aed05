/*
 * Shows a paged list of exercises for one knowledge point and lets the user add each one to, or
 * remove it from, the homework being built. The user can also filter the list by form type and
 * difficulty and open a preview of the saved homework. launch passes the knowledge point and
 * homework id as extras, and initData reads them and builds the ExerciseUtils helper and the
 * adapter. initView then wires the list and the bottom bar, loads the first page and builds the
 * filter popup, so initData must run first. loadExercises and its callback share startOffset,
 * totalCount, loading and resetOnLoad, while refreshHomeworkState re-reads the saved homework JSON
 * from AppPropertyStore and rebinds every row.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.model.ExerciseItem;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkReviewModel;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.EndlessScrollListener;
import com.torlanex.android.zuoyejun.listeners.ExerciseToHomeworkListener;
import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.listeners.SafeClickListener;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.ExercisesSearchRequest;
import com.torlanex.android.zuoyejun.net.model.response.GetExerciseDetailResponse;
import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;
import com.torlanex.android.zuoyejun.net.model.response.SearchResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.ExerciseUtils;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.CircleTextView;
import com.lm.android.widgets.HardStarView;
import com.lm.android.widgets.TagView;
import com.lm.android.widgets.popupmenu.CustomPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ExerciseListActivity extends BaseActivity {

  /**
   * Read from the "kp" extra; its id scopes every search request and its name becomes the title,
   * and initView dereferences it without a null check.
   */
  private KnowledgePointItem knowledgePoint;
  /**
   * Backing list for the adapter; each successful search appends up to 20 items, and it is cleared
   * only when resetOnLoad is set.
   */
  private List<ExerciseItem> exerciseItems;
  private RecyclerView recyclerView;
  private BaseRecyclerAdapter exerciseAdapter;
  /**
   * True from the moment a search is sent until its success or failure callback runs, so endless
   * scrolling cannot start an overlapping request.
   */
  private boolean loading = false;
  /**
   * Taken from the last response; it is 0 until the first page arrives, so onLoadMore does nothing
   * before then.
   */
  private int totalCount;
  /**
   * Index the next search starts at; set at random at first, then advanced to endCount + 1 after
   * each page.
   */
  private int startOffset;
  /**
   * Set by the filter popup's OK button so the next successful search replaces the list instead of
   * appending to it.
   */
  private boolean resetOnLoad = false;

  private TagView txAllTag, xzTag, pdTag, tkTag, jdTag;
  private TagView hardAllTag, hard1Tag, hard2Tag, hard3Tag, hard4Tag, hard5Tag;
  private TagView flAllTag, ptTag, csTag, ykqizqmTag, zgkTag;
  private MenuItem filterItem;
  private CustomPopupMenu filterPopup;
  /**
   * Empty means no form type filter, in which case loadExercises leaves the field off the request.
   */
  private List<Integer> formTypes;
  /**
   * Empty means no difficulty filter; each difficulty tag stores a pair of values here.
   */
  private List<Integer> difficulties;

  //bottom bar
  private RelativeLayout bottomBar;
  private TextView bottomText;
  private CircleTextView countView;
  /**
   * Snapshot parsed from the saved homework JSON; it is replaced on every refresh and preview
   * rather than updated in place.
   */
  private HomeworkReviewModel homeworkReview;
  /**
   * From the launch extra; when empty it falls back to the id stored in the saved homework.
   */
  private String homeworkId;

  private ExerciseUtils exerciseUtils;

  /**
   * The extra keys "kp" and "homeworkId" must match the keys initData reads back.
   */
  public static void launch(Context context, KnowledgePointItem kp, String homeworkId) {
    Intent intent = new Intent(context, ExerciseListActivity.class);
    intent.putExtra("kp", kp);
    intent.putExtra("homeworkId", homeworkId);
    context.startActivity(intent);
  }

  @Override protected int getLayoutRes() {
    return R.layout.activity_knowledge_detail;
  }

  @Override protected int getMenuRes() {
    return R.menu.activity_exerclise_list_filter;
  }

  @Override protected void initData(Bundle savedInstanceState) {
    formTypes = new ArrayList<>();
    difficulties = new ArrayList<>();
    // All add and remove requests go through this helper, and their results come back through the
    // listener below.
    exerciseUtils = new ExerciseUtils(activity, appPropertyDao, application);
    exerciseUtils.setExerciseToHomeworkListener(new ExerciseToHomeworkListener() {
      @Override public void onExerciseDetailLoaded(GetExerciseDetailResponse response) {
      }

      @Override public void onExerciseDetailFailed() {

      }

      // Stores the new group id on every item whose id matches, ignoring case, then records it in
      // the local cache and in the helper's id list. The row icon was already switched when the
      // click happened, so no rebind happens here.
      @Override public void onExerciseAdded(String homeworkGroupId, String exerciseId) {
        dismissLoading();
        for (ExerciseItem item : exerciseItems) {
          if (item.id.equalsIgnoreCase(exerciseId)) {
            item.homeworkGroupId = homeworkGroupId;
          }
        }
        exerciseUtils.saveExerciseToLocalCache(homeworkId, homeworkGroupId);
        exerciseUtils.addExerciseToHomeworkList(homeworkGroupId, exerciseId);
      }

      // Rebinding recomputes each icon from the helper's id list, which undoes the icon switched
      // at click time.
      @Override public void onPublishFailed() {
        dismissLoading();
        ToastUtils.showResToast(activity, R.string.assign_homework_save_error);
        exerciseAdapter.notifyDataSetChanged();
      }

      @Override public void onHomeworkGroupSaved() {
        dismissLoading();
        refreshHomeworkState();
      }

      @Override public void onHomeworkGroupSaveFailed() {
        dismissLoading();
      }

      // Re-reads the saved homework and rebinds before the exercise id is removed from the
      // helper's list.
      @Override public void onGroupDeleted(String exerciseId, String homeworkGroupId) {
        dismissLoading();
        refreshHomeworkState();
        exerciseUtils.delExerciseFromHomeworkList(homeworkGroupId, exerciseId);
      }

      // As on publish failure, rebinding puts the icon back to match the id list.
      @Override public void onGroupDeleteFailed() {
        dismissLoading();
        ToastUtils.showResToast(activity, R.string.data_error_please_retry_later);
        exerciseAdapter.notifyDataSetChanged();
      }
    });
    knowledgePoint = (KnowledgePointItem) getIntent().getSerializableExtra("kp");
    homeworkId = getIntent().getStringExtra("homeworkId");
    exerciseItems = new ArrayList<>();
    // Reads straight from exerciseItems, so any change to that list must be followed by
    // notifyDataSetChanged.
    exerciseAdapter = new BaseRecyclerAdapter() {
      @Override protected int getLayoutResId(int viewType) {
        return R.layout.item_knowledge_detail;
      }

      @Override protected void onBindView(BaseRecyclerAdapter.BaseViewHolder holder,
          final int position) {
        WebView webView = ((WebView) holder.getView(R.id.webview));
        // Returning true consumes the long press, so the WebView's default long-press handling
        // does not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
          @Override public boolean onLongClick(View v) {
            return true;
          }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // Builds a throwaway response from the list item's fields so the same statement renderer
        // can produce the row's HTML.
        GetExerciseDetailResponse exerciseDetailResponse = new GetExerciseDetailResponse();
        exerciseDetailResponse.content = exerciseItems.get(position).content;
        exerciseDetailResponse.answerOptions = exerciseItems.get(position).answerOptions;
        exerciseDetailResponse.formType = exerciseItems.get(position).formType;
        webView.loadDataWithBaseURL(null,
            exerciseUtils.getExerciseStatementContent(exerciseDetailResponse), "text/html",
            "utf-8", null);
        ((TextView) holder.getView(R.id.position)).setText(
            String.format(getResources().getString(R.string.exercise_listitem_title),
                String.valueOf(position + 1)));
        HardStarView hardStarView = ((HardStarView) holder.getView(R.id.hardstartview));
        hardStarView.setCurrentStar(
            exerciseUtils.getExerciseDifficulty(exerciseItems.get(position).difficulty));
        final ImageView addView = ((ImageView) holder.getView(R.id.btn_add));
        addView.setOnClickListener(new SafeClickListener("ExerciseListActivity") {
          @Override public void onSafeClick(View v) {
            showLoading();
            // Toggles membership. If the exercise is already in the list, it deletes the group,
            // using the item's group id or, when the item has none recorded, the id the helper
            // looks up.
            if (exerciseUtils.isExerciseInHomeworkList(exerciseItems.get(position).id)) {
              String homeworkGroupId = exerciseItems.get(position).homeworkGroupId;
              if (StringUtils.isEmpty(homeworkGroupId)) {
                homeworkGroupId = exerciseUtils.getExerciseHomeworkGroupId(exerciseItems.get(position).id);
              }
              exerciseUtils.delExerciseGroupFromHomework(homeworkId, homeworkGroupId, exerciseItems.get(position).id);
              // The icon changes right away, before the server replies; the failure callbacks
              // rebind to correct it.
              addView.setImageDrawable(
                  DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_add_answer_sheet,
                      com.lm.android.utils.R.color.colorPrimary));
            } else {
              exerciseUtils.publishExercise(homeworkId, exerciseItems.get(position).id);
              addView.setImageDrawable(
                  DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_del_answer_sheet,
                      R.color.color_homework_del_answersheet_normal));
            }
          }
        });

        // Sets the icon on every bind from the current id list, so a recycled view does not keep
        // another row's icon.
        if (exerciseUtils.isExerciseInHomeworkList(exerciseItems.get(position).id)) {
          addView.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(),
              R.mipmap.ic_del_answer_sheet, R.color.color_homework_del_answersheet_normal));
        } else {
          addView.setImageDrawable(
              DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_add_answer_sheet,
                  com.lm.android.utils.R.color.colorPrimary));
        }
      }

      @Override public int getItemCount() {
        return exerciseItems.size();
      }
    };
    exerciseAdapter.setOnItemClickListener(new OnItemClickListener() {
      @Override public void onItemClick(int position) {
        // The group id passed on may be null when the exercise has not been added from this
        // screen.
        ExerciseDetailsActivity.start(activity, homeworkId, exerciseItems.get(position).id,
            exerciseItems.get(position).homeworkGroupId);
      }
    });

    // Same parse as refreshHomeworkState, but without touching countView, which is not found until
    // initView.
    String saved = AppPropertyStore.getSavedCreateQuestionGroup(appPropertyDao);
    if (StringUtils.isEmpty(saved)) {
      homeworkReview = new HomeworkReviewModel();
      homeworkReview.homeworkGroups = new ArrayList<>();
    } else {
      dismissLoading();
      homeworkReview = gson.fromJson(saved, new TypeToken<HomeworkReviewModel>() {
      }.getType());
      if (StringUtils.isEmpty(homeworkId)) {
        homeworkId = homeworkReview.homeworkId;
      }
    }
  }

  /**
   * Re-reads the saved homework each time the screen returns, so changes stored while another
   * screen was open show up in the count and the icons.
   */
  @Override public void onResume() {
    super.onResume();
    refreshHomeworkState();
  }

  @Override protected void initView() {
    enableHomeButton();
    applyTitle(knowledgePoint.name);
    recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    recyclerView.setAdapter(exerciseAdapter);
    recyclerView.addOnScrollListener(new EndlessScrollListener(new EndlessScrollListener.LoadMoreCallback() {
      @Override public void onLoadMore() {
        // Loads only while fewer items are held than the server reported and no request is in
        // flight. For example, 40 of 100 held and not loading leads to a search starting at
        // startOffset.
        if (exerciseItems.size() < totalCount && !loading) {
          loadExercises(startOffset);
        }
      }
    }));

    bottomBar = ((RelativeLayout) findViewById(R.id.bottom_bar));
    bottomText = (TextView) bottomBar.findViewById(com.shanbay.mock.api.R.id.text);
    bottomText.setText(R.string.exercise_list_preview_homework);
    bottomBar.setOnClickListener(clickListener);
    countView = (CircleTextView) bottomBar.findViewById(R.id.tv_count);
    refreshHomeworkState();
    // The first page starts at a random index in the range 0 to 1999.
    startOffset = new Random().nextInt(2000);
    loadExercises(startOffset);
    initFilterMenu();
  }

  /**
   * The badge shows the number of homework groups and is hidden when nothing is saved. Needs
   * countView, so it must not run before initView has found it.
   */
  private void refreshHomeworkState() {
    String saved = AppPropertyStore.getSavedCreateQuestionGroup(appPropertyDao);
    if (StringUtils.isEmpty(saved)) {
      homeworkReview = new HomeworkReviewModel();
      homeworkReview.homeworkGroups = new ArrayList<>();
      countView.setVisibility(View.GONE);
    } else {
      dismissLoading();
      homeworkReview = gson.fromJson(saved, new TypeToken<HomeworkReviewModel>() {
      }.getType());
      if (StringUtils.isEmpty(homeworkId)) {
        homeworkId = homeworkReview.homeworkId;
      }
      countView.setVisibility(View.VISIBLE);
      countView.setText(homeworkReview.homeworkGroups.size() + "");
    }

    // Refreshes the helper's id list before rebinding, so the row icons reflect the saved
    // homework.
    exerciseUtils.updateExerciseIdList();
    exerciseAdapter.notifyDataSetChanged();
  }

  @Override protected void initMenu(Menu menu) {
    filterItem = menu.findItem(R.id.filter);
    filterItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
      @Override public void onMenuItemClicked(MenuItem menuItem) {
        // Shows the popup built in initFilterMenu below the toolbar.
        filterPopup.showAsDropDown(toolbar, 0, 0);
      }
    });
  }

  /**
   * Every tag and the OK button share clickListener, which leads to onViewClick. Choosing a tag
   * only changes state; nothing is fetched until OK is pressed.
   */
  private void initFilterMenu() {
    View filterView =
        LayoutInflater.from(activity).inflate(R.layout.layout_menu_exercise_list_filter, null,
            false);
    txAllTag = (TagView) filterView.findViewById(R.id.btn_tx_all);
    xzTag = (TagView) filterView.findViewById(R.id.btn_xz);
    pdTag = (TagView) filterView.findViewById(R.id.btn_pd);
    tkTag = (TagView) filterView.findViewById(R.id.btn_tk);
    jdTag = (TagView) filterView.findViewById(R.id.btn_jd);
    txAllTag.setOnClickListener(clickListener);
    xzTag.setOnClickListener(clickListener);
    pdTag.setOnClickListener(clickListener);
    tkTag.setOnClickListener(clickListener);
    jdTag.setOnClickListener(clickListener);
    hardAllTag = (TagView) filterView.findViewById(R.id.btn_hard_all);
    hard1Tag = (TagView) filterView.findViewById(R.id.btn_hard1);
    hard2Tag = (TagView) filterView.findViewById(R.id.btn_hard2);
    hard3Tag = (TagView) filterView.findViewById(R.id.btn_hard3);
    hard4Tag = (TagView) filterView.findViewById(R.id.btn_hard4);
    hard5Tag = (TagView) filterView.findViewById(R.id.btn_hard5);
    hardAllTag.setOnClickListener(clickListener);
    hard1Tag.setOnClickListener(clickListener);
    hard2Tag.setOnClickListener(clickListener);
    hard3Tag.setOnClickListener(clickListener);
    hard4Tag.setOnClickListener(clickListener);
    hard5Tag.setOnClickListener(clickListener);
    flAllTag = (TagView) filterView.findViewById(R.id.btn_fl_all);
    ptTag = (TagView) filterView.findViewById(R.id.btn_pt);
    csTag = (TagView) filterView.findViewById(R.id.btn_cs);
    ykqizqmTag = (TagView) filterView.findViewById(R.id.btn_ykqizqm);
    zgkTag = (TagView) filterView.findViewById(R.id.btn_zgk);
    flAllTag.setOnClickListener(clickListener);
    ptTag.setOnClickListener(clickListener);
    csTag.setOnClickListener(clickListener);
    ykqizqmTag.setOnClickListener(clickListener);
    zgkTag.setOnClickListener(clickListener);
    filterView.findViewById(R.id.btn_ok).setOnClickListener(clickListener);
    filterPopup = new CustomPopupMenu(activity, filterView, 0);
  }

  /**
   * Each tag group keeps exactly one tag selected by clearing the others explicitly. The bottom
   * bar opens the preview instead.
   */
  @Override protected void onViewClick(View v) {
    switch (v.getId()) {
      case R.id.bottom_bar:
        previewHomework();
        break;
      // form type codes sent with the search request
      case R.id.btn_xz:
        formTypes.clear();
        formTypes.add(2);
        txAllTag.setSelected(false);
        xzTag.setSelected(true);
        pdTag.setSelected(false);
        tkTag.setSelected(false);
        jdTag.setSelected(false);
        break;
      case R.id.btn_tk:
        formTypes.clear();
        formTypes.add(1);
        txAllTag.setSelected(false);
        xzTag.setSelected(false);
        pdTag.setSelected(false);
        tkTag.setSelected(true);
        jdTag.setSelected(false);
        break;
      case R.id.btn_jd:
        formTypes.clear();
        // This tag sends two codes, so the search matches either of them.
        formTypes.add(3);
        formTypes.add(5);
        txAllTag.setSelected(false);
        xzTag.setSelected(false);
        pdTag.setSelected(false);
        tkTag.setSelected(false);
        jdTag.setSelected(true);
        break;
      case R.id.btn_pd:
        formTypes.clear();
        formTypes.add(4);
        txAllTag.setSelected(false);
        xzTag.setSelected(false);
        pdTag.setSelected(true);
        tkTag.setSelected(false);
        jdTag.setSelected(false);
        break;
      case R.id.btn_ok:
        // Starts a fresh random offset and flags the list for replacement. The old items stay on
        // screen until the response arrives. If this search fails, resetOnLoad stays true, so the
        // next successful load, such as one from scrolling, clears the list instead.
        startOffset = new Random().nextInt(2000);
        resetOnLoad = true;
        loadExercises(startOffset);
        filterPopup.dismiss();
        break;
      case R.id.btn_tx_all:
        // Clearing the list makes loadExercises omit the form type field.
        formTypes.clear();
        txAllTag.setSelected(true);
        xzTag.setSelected(false);
        pdTag.setSelected(false);
        tkTag.setSelected(false);
        jdTag.setSelected(false);
        break;
      case R.id.btn_hard_all:
        // With the list cleared, loadExercises omits the difficulty field.
        difficulties.clear();
        hardAllTag.setSelected(true);
        hard1Tag.setSelected(false);
        hard2Tag.setSelected(false);
        hard3Tag.setSelected(false);
        hard4Tag.setSelected(false);
        hard5Tag.setSelected(false);
        break;
      case R.id.btn_hard1:
        difficulties.clear();
        // Each difficulty tag adds two consecutive values: btn_hard1 adds 1 and 2, and btn_hard5
        // adds 9 and 10.
        difficulties.add(1);
        difficulties.add(2);
        hardAllTag.setSelected(false);
        hard1Tag.setSelected(true);
        hard2Tag.setSelected(false);
        hard3Tag.setSelected(false);
        hard4Tag.setSelected(false);
        hard5Tag.setSelected(false);
        break;
      case R.id.btn_hard2:
        difficulties.clear();
        difficulties.add(3);
        difficulties.add(4);
        hardAllTag.setSelected(false);
        hard1Tag.setSelected(false);
        hard2Tag.setSelected(true);
        hard3Tag.setSelected(false);
        hard4Tag.setSelected(false);
        hard5Tag.setSelected(false);
        break;
      case R.id.btn_hard3:
        difficulties.clear();
        difficulties.add(5);
        difficulties.add(6);

        hardAllTag.setSelected(false);
        hard1Tag.setSelected(false);
        hard2Tag.setSelected(false);
        hard3Tag.setSelected(true);
        hard4Tag.setSelected(false);
        hard5Tag.setSelected(false);
        break;
      case R.id.btn_hard4:
        difficulties.clear();
        difficulties.add(7);
        difficulties.add(8);

        hardAllTag.setSelected(false);
        hard1Tag.setSelected(false);
        hard2Tag.setSelected(false);
        hard3Tag.setSelected(false);
        hard4Tag.setSelected(true);
        hard5Tag.setSelected(false);
        break;
      case R.id.btn_hard5:
        difficulties.clear();
        difficulties.add(9);
        difficulties.add(10);

        hardAllTag.setSelected(false);
        hard1Tag.setSelected(false);
        hard2Tag.setSelected(false);
        hard3Tag.setSelected(false);
        hard4Tag.setSelected(false);
        hard5Tag.setSelected(true);
        break;
      case R.id.btn_fl_all:
        flAllTag.setSelected(true);
        ptTag.setSelected(false);
        csTag.setSelected(false);
        ykqizqmTag.setSelected(false);
        zgkTag.setSelected(false);
        break;
      case R.id.btn_pt:
        flAllTag.setSelected(false);
        ptTag.setSelected(true);
        csTag.setSelected(false);
        ykqizqmTag.setSelected(false);
        zgkTag.setSelected(false);
        break;
      case R.id.btn_cs:
        flAllTag.setSelected(false);
        ptTag.setSelected(false);
        csTag.setSelected(true);
        ykqizqmTag.setSelected(false);
        zgkTag.setSelected(false);
        break;
      case R.id.btn_ykqizqm:
        flAllTag.setSelected(false);
        ptTag.setSelected(false);
        csTag.setSelected(false);
        ykqizqmTag.setSelected(true);
        zgkTag.setSelected(false);
        break;
      case R.id.btn_zgk:
        flAllTag.setSelected(false);
        ptTag.setSelected(false);
        csTag.setSelected(false);
        ykqizqmTag.setSelected(false);
        zgkTag.setSelected(true);
        break;
    }
  }

  /**
   * Shows a toast when nothing is saved; otherwise it parses the saved homework again and passes
   * it, with the value 2, to the preview screen.
   */
  private void previewHomework() {
    String saved = AppPropertyStore.getSavedCreateQuestionGroup(appPropertyDao);
    if (StringUtils.isEmpty(saved)) {
      ToastUtils.showResToast(activity, R.string.homework_assign_no_saved_homework);
    } else {
      homeworkReview = gson.fromJson(saved, new TypeToken<HomeworkReviewModel>() {
      }.getType());
      PreviewHomeworkActivity.startActivity(activity, homeworkReview, 2);
    }
  }

  @Override protected void onNavigateBack() {
    // Persists the helper's id list before the screen closes.
    exerciseUtils.saveExerciseIdList();
    finish();
  }

  @Override protected void onRequestSuccess(int type) {

  }

  @Override protected void onRequestCancel(int type) {

  }

  /**
   * Requests one page of 20 from start, scoped to the knowledge point and adding only the filters
   * that are non-empty. The loading indicator and the loading flag stay on until one of the
   * callbacks runs.
   */
  private void loadExercises(int start) {
    showLoading();
    loading = true;
    ExercisesSearchRequest request = new ExercisesSearchRequest();
    request.knowledgePointId = knowledgePoint.id;
    request.pageSize = 20;
    request.start = start;
    if (!ListUtils.isEmpty(formTypes)) {
      request.formType = formTypes;
    }
    if (!ListUtils.isEmpty(difficulties)) {
      request.difficulty = difficulties;
    }
    httpPost(Urls.search, request,
        new BasePostResponseCallback(activity, new TypeToken<BasePostResponseModel<SearchResponse>>() {
        }.getType(), gson, 50001) {
          @Override public void onGetDatas(Object datas) {
            dismissLoading();
            loading = false;
            SearchResponse response = (SearchResponse) datas;
            // The next page starts right after the last item returned: endCount 519 gives
            // startOffset 520.
            startOffset = response.endCount + 1;
            totalCount = response.totalCount;
            // Clears before adding, so a filtered search replaces the old results; the flag is
            // reset so later pages append again.
            if (resetOnLoad) {
              exerciseItems.clear();
              resetOnLoad = false;
            }
            exerciseItems.addAll(response.values);
            exerciseAdapter.notifyDataSetChanged();
          }

          // Clears the flag so scrolling can retry; startOffset is unchanged, so the retry asks
          // for the same page.
          @Override public void onRequestFailedOpt() {
            dismissLoading();
            loading = false;
          }
        });
  }
}
