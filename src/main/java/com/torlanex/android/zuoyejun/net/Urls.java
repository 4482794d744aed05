/*
 * Holds every server endpoint address in mutable static strings, so network code can read them
 * without an instance. Most fields start null and are filled only by refreshUrls. That method
 * takes a root address and stores it in BASE_URL. It first sets the section prefixes (user,
 * department, homework report, homework, exercise, resource), then builds each endpoint by
 * appending a fixed path to the root or to one of those prefixes. refreshUrls must therefore run
 * before any endpoint is read, and calling it again with another root rewrites every derived
 * field. The few fields initialised at declaration near the end are never touched by refreshUrls.
 */
package com.torlanex.android.zuoyejun.net;

/**
 * All members are static, so the whole program shares one set of addresses, and a refreshUrls call
 * is seen by every later reader.
 */
public class Urls {
    // 获取班级全部老师学生
    public static String getChatMembers;
    // 获取学生的部门关系
    public static String getRelateDepartments;
    //通过部门的Id获取部门里的人
    public static String getDepartmentAllMember;
    // 机构段
    public static String USER_BASE_URL;
    // 获取分享微信的班级相:
    public static String getUserRelation;
    // 登陆
    public static String authenticate;
    /**
     * Set by refreshUrls to the root plus "/user/authorize", next to authenticate and not under
     * the "/account/user" prefix held in USER_BASE_URL.
     */
    public static String authorize;
    // 登陆第二段
    public static String getUserByLongTicket;
    // 获取相册
    public static String getMyAlbum;
    // 获取学生信息
    public static String getStudentBasic;
    /**
     * Like the user fields above it, this is null until refreshUrls runs, and then it holds a path
     * under USER_BASE_URL.
     */
    public static String getStudentGroupsList;
    public static String getTeachersList;
    public static String getTeacherBasic;
    /**
     * These three are built from the root's "/user" section rather than from USER_BASE_URL, so
     * changing USER_BASE_URL alone would not move them.
     */
    public static String getEducationalStageSubjects;
    public static String getDefaultEducationalStageSubject;
    public static String saveEducationalStageSubject;

    // 班级统计段:
    public static String DEPARTMENT_BASE_URL;
    //删除分组成员
    public static String deleteGroupMember;
    //删除分组
    public static String deleteGroup;
    //创建分组:
    public static String createGroup;
    //修改班级信息:
    public static String updateDepartment;
    //获取部门下所有人/部门下某种类型的人
    public static String getDepartmentStudents;
    //根据关键字搜索学生:
    public static String getStudentByKeywork;
    //    获取部门基本信息
    public static String getDepartmentBasic;
    //获取部门资讯列表
    public static String getDepartmentMessage;
    //创建部门资讯
    public static String createDepartmentMessage;
    //删除部门资讯
    public static String deleteDepartmentMessage;
    //获取部门通知列表
    public static String getDepartmentNotices;
    //    创建部门通知
    public static String createDepartmentNotice;
    //    删除部门通知
    public static String deleteDepartmentNotice;
    //    获取外校的好友
    public static String getExternalStudentList;
    //加入分组
    public static String addGroupMember;
    //    获取系统消息
    public static String getSystemMessage;
    //    创建意见反馈
    public static String createSuggestionFeedback;
    //统计段
    public static String HOMEWORK_REPORT_BASE_URL;
    //老师查询学生的基本信息/getStudentDetails
    public static String getTeacherStudentBasicDetails;
    //    获取课程部门下班级成绩数据
    public static String getStudentList;
    //获取部门排名
    public static String getStudentRankList;
    //    获取部门下资讯动态统计数据
    public static String getTotalNewsList;
    /**
     * Student counterpart of getTotalNewsList; both sit under the "/news" subpath of
     * HOMEWORK_REPORT_BASE_URL, not directly under it.
     */
    public static String getStudentTotalNewsList;
    //    获取部门下各小题得分率统计
    public static String getQuestionRate;
    //获取指定部门的历史作业量
    public static String getHomeworkCount;
    /**
     * Student counterpart of getHomeworkCount, appended directly to HOMEWORK_REPORT_BASE_URL with
     * its own name as the path segment.
     */
    public static String getStudentHomeworkCount;
    //获取部门作业最近一次的练习/考试完成情况
    public static String getRecentCompletion;
    //    获取作业的考试报告/审核分享
    public static String getSurvey;
    //    获取作业知识点掌
    public static String getkonwledgeMastery;
    //获取作业部门容错率
    public static String getCorrectRate;
    //获取学生最近一次的练习/考试完成情况
    public static String getStudentRecentCompletion;
    //    获取作业的考试报告/审核分享
    public static String getStudentSurvey;
    //    获取作业知识点掌
    public static String getStudentkonwledgeMastery;
    //获取作业部门容错率
    public static String getStudentCorrectRate;
    //get classmate list
    public static String getClassmateList;

    // 作业段
    public static String BASE_HOMEWORK_URL;
    // 获取作业部署信息
    public static String getHomeworkOverview;
    //   获取作业批改状态
    public static String getCorrectingStatus;
    // 上传文件获取id
    public static String uploadAttachment;
    // 创建作业
    public static String createHomework;
    // 创建题目
    public static String createQuestions;
    //删除题目
    public static String deleteQuestions;
    // 发布作业
    public static String publishHomework;
    // 获取作业部署列表
    public static String getHomeworkDeployments;
    //催作业
    public static String hurryupHomeworkDeployment;
    //删除作业
    public static String deleteHomeworkDeployment;
    // 查看作业
    public static String reviewHomework;
    //作业题目相关批改信息
    public static String getRelatedHomeworkDeploymentInfo;
    //读取作业提交状态
    public static String reviewHomeworkSubmissionsStatus;
    //读取已提交作业的学员名单
    public static String getStudentsByGradingResult;
    //查看作业单题情
    public static String reviewHomeworkQuestion;
    /**
     * From here to getLatestGradingHomeworkSubmission every field is built as BASE_HOMEWORK_URL
     * plus "/" plus the field's own name, so a field can be found from its path segment.
     */
    public static String getHomeworkQuestionSingleSubmissionSummary;
//    查看某个学生作业批改情况
    public static String startReviewingHomeworkCorrection;
    /**
     * Paired with startReviewingHomeworkCorrection under the same prefix; this class keeps no
     * state that ties the two calls together.
     */
    public static String reviewHomeworkCorrection;

//    开始单题单生批改
    public static String startGradingHomework;
//    单题单生批改提交
    public static String gradingHomework;
    /**
     * Like the other homework fields, these five are null until refreshUrls has set
     * BASE_HOMEWORK_URL and appended each name.
     */
    public static String gradingHomeworkByStudent;
    public static String completeHomeworkDeployment;
    public static String getEarliestHomeworkDeployment;
    public static String getLatestHomeworkDeployment;
    public static String getHomeworkDeploymentsWithGradingSubmission;
//    单题单班发布
    public static String submitGradingResult;
    //    单统请求重新批改
    public static String requireCorrection;
//    单题单班推荐作业
    public static String recommendHomeworkSubmission;
//    单题单生点评
    public static String commentHomeworkQuestionSingleSubmission;

    /**
     * Built as BASE_HOMEWORK_URL plus "/reviewHomeworkQuestionSingleSubmissionQA", the same
     * pattern as the single-submission fields around it.
     */
    public static String reviewHomeworkQuestionSingleSubmissionQA;

//    查看答案情
    public static String getHomeworkQuestionSingleSubmissionsInfo;
    /**
     * Built under BASE_HOMEWORK_URL; it is separate from getHomeworkDeployments, which lists
     * deployments and has its own path.
     */
    public static String getHomeworkDeployment;

    /**
     * These four follow the same name-as-path rule under BASE_HOMEWORK_URL.
     */
    public static String getHomeworkSubmissions;
    public static String startHomework;
    public static String nextHomeworkQuestionGroupSubmissionInfo;
    public static String submitQuestionResult;

    //错题报告
    public static String reportError;
    /**
     * Built under BASE_HOMEWORK_URL like reportError above it.
     */
    public static String submitHomework;
    public static String getHomeworkReport;
    public static String reviewHomeworkAnalysis;
    //    我的学习笔记
    public static String createStudyNote;
    /**
     * Together with createStudyNote and getStudyNote, these form the note endpoints, all under
     * BASE_HOMEWORK_URL.
     */
    public static String updateStudyNote;
    public static String getStudyNote;

    /**
     * Both are homework-prefix endpoints whose paths equal their field names.
     */
    public static String myHomeworkAnswers;
    public static String reviewHomeworkAnswerDetail;

//    提交订正结果
  public static String submitQuestionCorrectionResult;
    // 下一题
    public static String nextHomeworkQuestionGroupInfo;
    /**
     * Built next to nextHomeworkQuestionGroupInfo under the same prefix, with a different final
     * segment.
     */
    public static String nextHomeworkQuestionGroupDetail;
/**
 * The last field derived from BASE_HOMEWORK_URL; the fields after it use the root or other
 * prefixes.
 */
public static String getLatestGradingHomeworkSubmission;

    //    // 公
    public static String BASE_URL;
    /**
     * Set from the root's "/errormsg" section; no prefix field holds that section.
     */
    public static String getSystemErrorMessageMapping;
    //    获取系统时间
    public static String getSystemTime;
    //    //获取应用信息
    public static String getApplication;

    //=================================================资源
//获取知识点树
    public static String getKnowledgePoints;
    /**
     * Shares the root's "/kp" section with getKnowledgePoints, and no prefix field holds it.
     */
    public static String getKnowledgePointResource;
    // 搜索题库
    public static String BASE_EXERCISE_URL;
    /**
     * Derived from BASE_EXERCISE_URL, so refreshUrls must assign that prefix before this field.
     */
    public static String search;

    /**
     * Also derived from BASE_EXERCISE_URL and assigned after it.
     */
    public static String getExerciseDetail;
    /**
     * Holds the root plus "/resource" after refreshUrls; uploadResource is the only field built on
     * it.
     */
    public static String BASE_RESOURCE_URL;
    public static String uploadResource;

    //word新版公式插
public static String FORMULA_BASE_URL_BASE="http://img.qiujieda.com/cgi-bin/qjdtex.cgi?";
// 公式插
public static String FORMULA_BASE_URL=FORMULA_BASE_URL_BASE+"\\dpi{320}";
    /**
     * Set once at class load and left unchanged by refreshUrls, so it keeps this value whatever
     * root is chosen.
     */
    public static String handwriting="http://static.app.example/handwriting/android.html";
    /**
     * Also a fixed initial value that refreshUrls does not overwrite.
     */
    public static String defaultUrl = "http://service.app.example/shev";

    /**
     * Kept across refreshUrls calls because it is assigned only at declaration.
     */
    public static String appUpdateInfo="http://update.app.example/android/update/update.json";
    // 内网测试服务器: 开发用注册, 测试页上传
    public static String createUser = "http://192.168.1.240/user/createUser";
    /**
     * Fixed at declaration like createUser above and not derived from BASE_URL.
     */
    public static String testUpload = "https://203.0.113.13:8080/system/upload";

    // 根据服务器根地址重建全部接口地址
    public static void refreshUrls(String url) {
        // BASE_URL must be assigned first because every following line reads it. The url is used
        // exactly as given: a root "R/" gives "R//account/getChatMembers", and a null url makes
        // every derived field start with the text "null".
        BASE_URL = url;
        getChatMembers = BASE_URL + "/account/getChatMembers";
        getRelateDepartments = BASE_URL + "/account/getRelateDepartments";
        getDepartmentAllMember = BASE_URL + "/account/getDepartmentAllMember";
        // USER_BASE_URL must be set before the fields that append to it. If it were moved below
        // them, they would read the previous value, giving "null/getUserRelation" on the first
        // call or the old root on later calls.
        USER_BASE_URL = BASE_URL + "/account/user";
        getUserRelation = USER_BASE_URL + "/getUserRelation";
        // The two login steps use different sections: with root R, authenticate becomes
        // "R/user/authenticate" while getUserByLongTicket becomes
        // "R/account/user/getUserByLongTicket".
        authenticate = BASE_URL + "/user/authenticate";
        authorize = BASE_URL + "/user/authorize";
        getUserByLongTicket = USER_BASE_URL + "/getUserByLongTicket";
        getMyAlbum = USER_BASE_URL + "/getMyAlbum";
        getStudentBasic = USER_BASE_URL + "/getStudentBasic";
        getStudentGroupsList = USER_BASE_URL + "/getStudentGroupsList";
        getTeachersList = USER_BASE_URL + "/getTeachersList";
        getTeacherBasic = USER_BASE_URL + "/getTeacherBasic";
        // 非用户体系
        getEducationalStageSubjects = BASE_URL + "/user/getEducationalStageSubjects";
        getDefaultEducationalStageSubject = BASE_URL + "/user/getDefaultEducationalStageSubject";
        saveEducationalStageSubject = BASE_URL + "/user/saveEducationalStageSubject";
        // The same ordering rule applies here: DEPARTMENT_BASE_URL is assigned before the
        // seventeen fields below that append to it.
        DEPARTMENT_BASE_URL = BASE_URL + "/account/department";
        deleteGroupMember = DEPARTMENT_BASE_URL + "/deleteGroupMember";
        deleteGroup = DEPARTMENT_BASE_URL + "/deleteGroup";
        createGroup = DEPARTMENT_BASE_URL + "/createGroup";
        updateDepartment = DEPARTMENT_BASE_URL + "/updateDepartment";
        getDepartmentStudents = DEPARTMENT_BASE_URL + "/getDepartmentStudents";
        getStudentByKeywork = DEPARTMENT_BASE_URL + "/getStudentByKeywork";
        getDepartmentBasic = DEPARTMENT_BASE_URL + "/getDepartmentBasic";
        getDepartmentMessage = DEPARTMENT_BASE_URL + "/getDepartmentMessage";
        createDepartmentMessage = DEPARTMENT_BASE_URL + "/createDepartmentMessage";
        deleteDepartmentMessage = DEPARTMENT_BASE_URL + "/deleteDepartmentMessage";
        getDepartmentNotices = DEPARTMENT_BASE_URL + "/getDepartmentNotices";
        createDepartmentNotice = DEPARTMENT_BASE_URL + "/createDepartmentNotice";
        deleteDepartmentNotice = DEPARTMENT_BASE_URL + "/deleteDepartmentNotice";
        getExternalStudentList = DEPARTMENT_BASE_URL + "/getExternalStudentList";
        addGroupMember = DEPARTMENT_BASE_URL + "/addGroupMember";
        // Despite their names, system messages and suggestion feedback are also built under the
        // department prefix, "/account/department".
        getSystemMessage = DEPARTMENT_BASE_URL + "/getSystemMessage";
        createSuggestionFeedback = DEPARTMENT_BASE_URL + "/createSuggestionFeedback";
        //统计段
        HOMEWORK_REPORT_BASE_URL = BASE_URL + "/homeworkReport";
        // The path nests two segments: with root R this gives
        // "R/homeworkReport/getStudentDetails/getTeacherStudentBasicDetails".
        getTeacherStudentBasicDetails = HOMEWORK_REPORT_BASE_URL + "/getStudentDetails/getTeacherStudentBasicDetails";
        getStudentList = HOMEWORK_REPORT_BASE_URL + "/getStudentList";
        getStudentRankList = HOMEWORK_REPORT_BASE_URL + "/getStudentRankList";
        // These two insert "/news" between the report prefix and the endpoint name.
        getTotalNewsList = HOMEWORK_REPORT_BASE_URL + "/news/getTotalNewsList";
        getStudentTotalNewsList = HOMEWORK_REPORT_BASE_URL + "/news/getStudentTotalNewsList";
        getQuestionRate = HOMEWORK_REPORT_BASE_URL + "/getQuestionRate";
        getHomeworkCount = HOMEWORK_REPORT_BASE_URL + "/getHomeworkCount";
        getStudentHomeworkCount = HOMEWORK_REPORT_BASE_URL + "/getStudentHomeworkCount";
        getRecentCompletion = HOMEWORK_REPORT_BASE_URL + "/getRecentCompletion";
        // The survey, mastery and correct-rate endpoints, for both department and student, go
        // under "/getStudentDetails", while the completion endpoints on the neighbouring lines sit
        // directly under the report prefix.
        getSurvey = HOMEWORK_REPORT_BASE_URL + "/getStudentDetails/getSurvey";
        getkonwledgeMastery = HOMEWORK_REPORT_BASE_URL + "/getStudentDetails/getkonwledgeMastery";
        getCorrectRate = HOMEWORK_REPORT_BASE_URL + "/getStudentDetails/getCorrectRate";
        getStudentRecentCompletion = HOMEWORK_REPORT_BASE_URL + "/getStudentRecentCompletion";
        getStudentSurvey = HOMEWORK_REPORT_BASE_URL + "/getStudentDetails/getStudentSurvey";
        getStudentkonwledgeMastery = HOMEWORK_REPORT_BASE_URL + "/getStudentDetails/getStudentkonwledgeMastery";
        getStudentCorrectRate = HOMEWORK_REPORT_BASE_URL + "/getStudentDetails/getStudentCorrectRate";
        getClassmateList = HOMEWORK_REPORT_BASE_URL + "/getClassmateList";
        // BASE_HOMEWORK_URL is set before the long run of homework endpoints that read it.
        BASE_HOMEWORK_URL = BASE_URL + "/homework";
        getHomeworkOverview = BASE_HOMEWORK_URL + "/getHomeworkOverview";
//   获取作业批改状态
        getCorrectingStatus = BASE_HOMEWORK_URL + "/getCorrectingStatus";
// 上传文件获取id
        uploadAttachment = BASE_HOMEWORK_URL + "/uploadAttachment";
// 创建作业
        createHomework = BASE_HOMEWORK_URL + "/createHomework";
// 创建题目
        createQuestions = BASE_HOMEWORK_URL + "/createQuestions";
        //删除题目
        deleteQuestions = BASE_HOMEWORK_URL + "/deleteQuestions";
// 发布作业
        publishHomework = BASE_HOMEWORK_URL + "/publishHomework";
        // 获取作业部署列表
        getHomeworkDeployments = BASE_HOMEWORK_URL + "/getHomeworkDeployments";
        //催作业
        hurryupHomeworkDeployment = BASE_HOMEWORK_URL + "/hurryupHomeworkDeployment";
        //删除作业
        deleteHomeworkDeployment = BASE_HOMEWORK_URL + "/deleteHomeworkDeployment";
        // 查看作业
        reviewHomework = BASE_HOMEWORK_URL + "/reviewHomework";
        //作业题目相关批改信息
        getRelatedHomeworkDeploymentInfo = BASE_HOMEWORK_URL + "/getRelatedHomeworkDeploymentInfo";
        //读取作业提交状态
        reviewHomeworkSubmissionsStatus = BASE_HOMEWORK_URL + "/reviewHomeworkSubmissionsStatus";
        //读取已提交作业的学员名单
        getStudentsByGradingResult = BASE_HOMEWORK_URL + "/getStudentsByGradingResult";
        //查看作业单题情
        reviewHomeworkQuestion = BASE_HOMEWORK_URL + "/reviewHomeworkQuestion";
        // Appends the field's own name to BASE_HOMEWORK_URL, like the review endpoints before it.
        getHomeworkQuestionSingleSubmissionSummary = BASE_HOMEWORK_URL + "/getHomeworkQuestionSingleSubmissionSummary";
//    查看某个学生作业批改情况
        startReviewingHomeworkCorrection = BASE_HOMEWORK_URL + "/startReviewingHomeworkCorrection";
        reviewHomeworkCorrection = BASE_HOMEWORK_URL + "/reviewHomeworkCorrection";

//    开始单题单生批改
        startGradingHomework = BASE_HOMEWORK_URL + "/startGradingHomework";
//    单题单生批改提交
        gradingHomework = BASE_HOMEWORK_URL + "/gradingHomework";
        // Per-student grading gets its own path, separate from gradingHomework above.
        gradingHomeworkByStudent = BASE_HOMEWORK_URL + "/gradingHomeworkByStudent";
        completeHomeworkDeployment = BASE_HOMEWORK_URL + "/completeHomeworkDeployment";
        getEarliestHomeworkDeployment = BASE_HOMEWORK_URL + "/getEarliestHomeworkDeployment";
        getLatestHomeworkDeployment = BASE_HOMEWORK_URL + "/getLatestHomeworkDeployment";
        getHomeworkDeploymentsWithGradingSubmission = BASE_HOMEWORK_URL + "/getHomeworkDeploymentsWithGradingSubmission";
//    单题单班发布
        submitGradingResult = BASE_HOMEWORK_URL + "/submitGradingResult";
        //    单统请求重新批改
        requireCorrection = BASE_HOMEWORK_URL + "/requireCorrection";
//    单题单班推荐作业
        recommendHomeworkSubmission = BASE_HOMEWORK_URL + "/recommendHomeworkSubmission";
//    单题单生点评
        commentHomeworkQuestionSingleSubmission = BASE_HOMEWORK_URL + "/commentHomeworkQuestionSingleSubmission";

        // Uses the same prefix and naming pattern as the other single-submission endpoints.
        reviewHomeworkQuestionSingleSubmissionQA = BASE_HOMEWORK_URL + "/reviewHomeworkQuestionSingleSubmissionQA";

//    查看答案情
        getHomeworkQuestionSingleSubmissionsInfo = BASE_HOMEWORK_URL + "/getHomeworkQuestionSingleSubmissionsInfo";
        getHomeworkDeployment = BASE_HOMEWORK_URL + "/getHomeworkDeployment";

        // From here the homework fields keep the rule that the path segment equals the field name.
        getHomeworkSubmissions = BASE_HOMEWORK_URL + "/getHomeworkSubmissions";
        startHomework = BASE_HOMEWORK_URL + "/startHomework";
        nextHomeworkQuestionGroupSubmissionInfo = BASE_HOMEWORK_URL + "/nextHomeworkQuestionGroupSubmissionInfo";
        submitQuestionResult = BASE_HOMEWORK_URL + "/submitQuestionResult";

        //错题报告
        reportError = BASE_HOMEWORK_URL + "/reportError";
        // Built after reportError under the same prefix; assignment order among non-prefix fields
        // does not matter.
        submitHomework = BASE_HOMEWORK_URL + "/submitHomework";
        getHomeworkReport = BASE_HOMEWORK_URL + "/getHomeworkReport";
        reviewHomeworkAnalysis = BASE_HOMEWORK_URL + "/reviewHomeworkAnalysis";
        //    我的学习笔记
        createStudyNote = BASE_HOMEWORK_URL + "/createStudyNote";
        updateStudyNote = BASE_HOMEWORK_URL + "/updateStudyNote";
        getStudyNote = BASE_HOMEWORK_URL + "/getStudyNote";

        myHomeworkAnswers = BASE_HOMEWORK_URL + "/myHomeworkAnswers";
        reviewHomeworkAnswerDetail = BASE_HOMEWORK_URL + "/reviewHomeworkAnswerDetail";

//    提交订正结果
        submitQuestionCorrectionResult = BASE_HOMEWORK_URL + "/submitQuestionCorrectionResult";
        // 下一题
        nextHomeworkQuestionGroupInfo = BASE_HOMEWORK_URL + "/nextHomeworkQuestionGroupInfo";
        nextHomeworkQuestionGroupDetail = BASE_HOMEWORK_URL + "/nextHomeworkQuestionGroupDetail";
        // The last assignment that reads BASE_HOMEWORK_URL; the remaining lines use the root or
        // the exercise and resource prefixes.
        getLatestGradingHomeworkSubmission = BASE_HOMEWORK_URL + "/getLatestGradingHomeworkSubmission";

        //=================================
        //    // 公
        getSystemErrorMessageMapping = BASE_URL + "/errormsg/getSystemErrorMessageMapping";
//    获取系统时间
        getSystemTime = BASE_URL + "/system/getSystemTime";
//    //获取应用信息
        getApplication = BASE_URL + "/application/getApplicationByAccessKey";
        //=================================================资源
//获取知识点树
        getKnowledgePoints = BASE_URL + "/kp/getKnowledgePoints";
        // Built from the root and "/kp", next to getKnowledgePoints.
        getKnowledgePointResource = BASE_URL + "/kp/getKnowledgePointResource";
        // 搜索题库
        BASE_EXERCISE_URL = BASE_URL + "/exercise";
        // With root R this becomes "R/exercise/search".
        search = BASE_EXERCISE_URL + "/search";

        getExerciseDetail = BASE_EXERCISE_URL + "/getExerciseDetail";
        // The resource prefix is assigned last and used only by uploadResource on the next line,
        // so it must stay above that line.
        BASE_RESOURCE_URL = BASE_URL + "/resource";
        uploadResource = BASE_RESOURCE_URL + "/uploadResource";
    }

}
