/*
 * Builds one test case per layout id, SCREENS first and then HOMEWORK. Each layout is inflated
 * through the application wrapped in AppTheme, under a FrameLayout parent it is not attached to.
 * An exception thrown while inflating becomes an assertion failure naming the layout by its
 * resource entry name; that covers a missing resource, an attribute that does not resolve, or a
 * view class that cannot be found. The two arrays are the only place a layout is listed, so a
 * layout is tested only once its id is in one of them, and an id listed twice simply runs twice.
 */
package com.torlanex.android.zuoyejun.shev;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Every layout whose view classes are in the build inflates with the app's theme, so no screen,
 * list row or dialog fails for want of a resource, an attribute or a view class.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
// utils/AppAplication does not compile yet, so Robolectric gets a plain Application.
@Config(application = Application.class)
public class LayoutsInflateTest {

    /** Layouts of the screens outside homework. */
    private static final int[] SCREENS = {
                R.layout.activity_about_us,
                R.layout.activity_class_notices,
                R.layout.activity_class_studentinfo,
                R.layout.activity_create_group,
                R.layout.activity_create_message,
                R.layout.activity_department_allmember,
                R.layout.activity_edit_noties,
                R.layout.activity_emchat,
                R.layout.activity_feedback,
                R.layout.activity_image_selector_crop,
                R.layout.activity_image_selector_result,
                R.layout.activity_launch,
                R.layout.activity_login,
                R.layout.activity_main,
                R.layout.activity_myalbum,
                R.layout.activity_myteacher,
                R.layout.activity_namelist,
                R.layout.activity_photo_view,
                R.layout.activity_recent_complection,
                R.layout.activity_register,
                R.layout.activity_select_student,
                R.layout.activity_setting_group,
                R.layout.activity_settings,
                R.layout.activity_system_message,
                R.layout.activity_teacher_details,
                R.layout.activity_test,
                R.layout.activity_test_imageselector,
                R.layout.classlist_checkbox,
                R.layout.classname_dialog,
                R.layout.clazzbasic_activity_student,
                R.layout.clazzbasic_activity_teacher,
                R.layout.dialog,
                R.layout.fragment_accuracy,
                R.layout.fragment_blank,
                R.layout.fragment_charts,
                R.layout.fragment_chats,
                R.layout.fragment_class,
                R.layout.fragment_class_group_list,
                R.layout.fragment_class_info,
                R.layout.fragment_course_student,
                R.layout.fragment_course_teacher,
                R.layout.fragment_homework_deployments,
                R.layout.fragment_homework_stat,
                R.layout.fragment_image_preview,
                R.layout.fragment_me,
                R.layout.fragment_myalbum,
                R.layout.fragment_recycle,
                R.layout.fragment_recycle_total,
                R.layout.fragment_subject,
                R.layout.fragment_timeline,
                R.layout.item_child_create_group,
                R.layout.item_circle,
                R.layout.item_circledata,
                R.layout.item_class_info_image,
                R.layout.item_class_info_item,
                R.layout.item_create_group,
                R.layout.item_knowledge_point,
                R.layout.item_name_list_student,
                R.layout.item_name_list_teacher_group,
                R.layout.item_noties_recycleview,
                R.layout.item_photo_view,
                R.layout.item_popwindow,
                R.layout.item_recent_complection,
                R.layout.item_teacherlist,
                R.layout.item_totaldetail_recycleview,
                R.layout.layout_loading_dialog,
                R.layout.listitem_class_group_list,
                R.layout.listitem_class_group_list_publish_homework,
                R.layout.listitem_class_group_listhead,
                R.layout.listitem_class_timeline_footer,
                R.layout.listitem_imageselector_albumitem,
                R.layout.listitem_imageselector_resultitem,
                R.layout.listitem_system_message,
                R.layout.popmenu_recycler,
                R.layout.recycle_album,
                R.layout.rv_image,
                R.layout.rv_image_grid,
                R.layout.student_namelist_menu_item,
                R.layout.activity_audio_recorder,
                R.layout.activity_image_preview,
                R.layout.activity_image_selector,
                R.layout.activity_kps_test,
                R.layout.activity_layout_test,
                R.layout.activity_permission_test,
                R.layout.dialog_update,
                R.layout.ease_fragment_chat,
                R.layout.ease_fragment_conversation_list,
                R.layout.ease_row_chat_history,
                R.layout.ease_row_message,
                R.layout.filter_view_layout,
                R.layout.hard_star_view_layout,
                R.layout.listitem_imageselector_camera,
                R.layout.listitem_imageselector_imageitem,
                R.layout.notingview_layout,
                R.layout.popup_menuitem_layout,
                R.layout.tab_button_layout_horizontal,
                R.layout.tab_button_layout_vertical,
    };

    /** Layouts of the homework screens, fragments, list rows and dialogs. */
    private static final int[] HOMEWORK = {
                R.layout.activity_add_knowledge_points,
                R.layout.activity_answersheet_card,
                R.layout.activity_assign_homework,
                R.layout.activity_assign_homework_camera,
                R.layout.activity_assign_homework_zsd,
                R.layout.activity_exercise_details,
                R.layout.activity_hand_writing_web,
                R.layout.activity_homework_correct_rate_details,
                R.layout.activity_homework_details,
                R.layout.activity_homework_grade_overview,
                R.layout.activity_homework_grade_student_status,
                R.layout.activity_homework_jd_answer,
                R.layout.activity_homework_list,
                R.layout.activity_homework_overview,
                R.layout.activity_homework_rank_list,
                R.layout.activity_homework_report,
                R.layout.activity_homework_student_view_answer_details,
                R.layout.activity_homework_study_note,
                R.layout.activity_knowledge_detail,
                R.layout.activity_preview_homework,
                R.layout.activity_publish_homework,
                R.layout.activity_publish_homework_done,
                R.layout.activity_setup_answersheet,
                R.layout.activity_student_do_homework,
                R.layout.activity_student_do_homework_done,
                R.layout.activity_student_paper,
                R.layout.activity_student_start_homework,
                R.layout.activity_student_view_analysis,
                R.layout.activity_teacher_grade_comments,
                R.layout.activity_teacher_grade_homework,
                R.layout.activity_teacher_paper,
                R.layout.activity_total_news_list,
                R.layout.fragment_answer_sheet,
                R.layout.fragment_answersheet_card,
                R.layout.fragment_dialog_report_error,
                R.layout.fragment_homework,
                R.layout.fragment_homework_comments,
                R.layout.fragment_homework_correct_rate,
                R.layout.fragment_homework_correct_rate_details,
                R.layout.fragment_homework_grading_question_group,
                R.layout.fragment_homework_grading_question_single,
                R.layout.fragment_homework_jd_answer,
                R.layout.fragment_homework_list,
                R.layout.fragment_homework_list_filter,
                R.layout.fragment_homework_question_details,
                R.layout.fragment_homework_question_details_tk,
                R.layout.fragment_homework_rank_list,
                R.layout.fragment_knowledge_points,
                R.layout.fragment_knowledgelist,
                R.layout.fragment_kp_content_layout,
                R.layout.fragment_kp_treeview_layout,
                R.layout.fragment_news_list,
                R.layout.fragment_student_do_homework,
                R.layout.fragment_student_view_analysis,
                R.layout.fragment_student_view_answer,
                R.layout.item_knowledge_detail,
                R.layout.item_three,
                R.layout.layout_homework_grade_student_name_list,
                R.layout.layout_knowledge_point_dir,
                R.layout.layout_knowledge_point_file,
                R.layout.layout_menu_exercise_list_filter,
                R.layout.listitem_answer_sheet_card_item,
                R.layout.listitem_answersheet_jd_answer_layout,
                R.layout.listitem_answersheet_jd_layout,
                R.layout.listitem_assign_homework_analysis_image_item,
                R.layout.listitem_assign_homework_answer_sheet_item,
                R.layout.listitem_assign_homework_image_item,
                R.layout.listitem_assign_homework_image_item_big,
                R.layout.listitem_assign_homework_image_item_big_hori,
                R.layout.listitem_assign_homework_voice_item,
                R.layout.listitem_assign_homework_zsd_subject,
                R.layout.listitem_correct_rate_card_item,
                R.layout.listitem_exercise_solution_layout,
                R.layout.listitem_filter_item,
                R.layout.listitem_grading_student_list_item,
                R.layout.listitem_home_newslist_footer,
                R.layout.listitem_home_newslist_header,
                R.layout.listitem_home_newslist_item,
                R.layout.listitem_homework_comment_left,
                R.layout.listitem_homework_comment_right,
                R.layout.listitem_homework_correct_rate,
                R.layout.listitem_homework_list_filter_item,
                R.layout.listitem_homework_list_item,
                R.layout.listitem_homework_report_student_rank,
                R.layout.listitem_homework_teacher_grade_student_status,
                R.layout.listitem_setup_answersheet_jd_type,
                R.layout.listitem_setup_answersheet_tk,
                R.layout.listitem_setup_answersheet_tk_additem,
                R.layout.listitem_setup_answersheet_xz_pd,
                R.layout.listitem_setup_answersheet_xz_pd_with_divider,
                R.layout.listitem_submitted_rate_card_item,
                R.layout.recycler_listitem_level3,
    };

    /**
     * Each case is named by its index in the list layouts() returns, not by layout. SCREENS' 97
     * entries are cases 0 to 96, and HOMEWORK's first entry, activity_add_knowledge_points, is
     * case 97. The layout name appears only in a failure message.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{index}")
    public static Collection<Object[]> layouts() {
        // Each element is a one-entry array because the runner passes an array's entries to the
        // constructor as its arguments.
        List<Object[]> layouts = new ArrayList<>();
        // SCREENS goes in first, so its order fixes the low indices; moving a layout from one
        // array to the other renumbers the cases after it.
        for (int layout : SCREENS) {
            layouts.add(new Object[]{layout});
        }
        // HOMEWORK adds 92 more cases, 189 in all.
        for (int layout : HOMEWORK) {
            layouts.add(new Object[]{layout});
        }
        // The runner builds one LayoutsInflateTest per returned array and runs
        // inflatesWithTheAppTheme on each instance.
        return layouts;
    }

    /**
     * The layout resource id this instance checks, set once through the constructor.
     */
    private final int layout;

    /**
     * Receives the single int from one array of layouts(), so one instance covers exactly one
     * layout.
     */
    public LayoutsInflateTest(int layout) {
        this.layout = layout;
    }

    @Test
    public void inflatesWithTheAppTheme() {
        // Wrapping the application in R.style.AppTheme lets theme attribute references and styles
        // in a layout resolve as they would in a screen using that theme.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // Read before inflating so a failure can name the layout, such as activity_about_us,
        // instead of its numeric id. An id that is not a resource would throw here, outside the
        // try.
        String name = context.getResources().getResourceEntryName(layout);
        View view;
        // Only RuntimeException is caught. InflateException and Resources.NotFoundException are
        // both of that kind, so every inflation failure ends up below.
        try {
            // With a FrameLayout parent and attachToRoot false, the root element's layout_width
            // and layout_height become LayoutParams, as for a list row or fragment. The returned
            // view stays out of that parent.
            view = LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
        } catch (RuntimeException e) {
            // The cause is kept, so the report shows the layout name and the original exception
            // together.
            throw new AssertionError("layout " + name + " does not inflate", e);
        }
        // The layout name is the message if the inflater returned null.
        assertNotNull(name, view);
    }
}
