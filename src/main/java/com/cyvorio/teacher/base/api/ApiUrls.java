/*
 * Builds the request URLs the teacher app sends to its backend. Each URL is a base address, then
 * an endpoint path, then query parameters. getApiBaseUrl picks the base address, and in debug mode
 * it uses a stored server choice. buildUrl adds the endpoint path and the shared source, version
 * and channel parameters, then returns a mutable buffer. Each public builder appends its own
 * "&name=value" pairs to that buffer. The only shared state is the static debug flag and the
 * preferences read on every call, so a changed server choice applies to the next URL built. Most
 * later builders forward to earlier ones under other names, some with reordered arguments.
 */
package com.cyvorio.teacher.base.api;

import android.os.Build;
import android.text.TextUtils;

import com.cyvorio.wb.framework.utils.AppPkgUtils;
import com.cyvorio.teacher.App;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.umeng.analytics.AnalyticsConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Every member is static and nothing is cached. Each call rebuilds its URL from the current flag
 * and preferences, so results from before a server switch keep the old address.
 */
public class ApiUrls {

    // 调试模式是否开启
    private static boolean debugEnabled = false;

    /**
     * This is a process-wide switch. Once it is true, every later getApiBaseUrl call reads the
     * stored server index instead of using the fixed release address.
     */
    public static void setDebugEnabled(boolean debugEnabled) {
        ApiUrls.debugEnabled = debugEnabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Returns the scheme, host, optional port and trailing slash that every endpoint path is
     * appended to. The trailing slash matters because paths such as "v1_user/..." are appended
     * with no separator of their own.
     */
    public static String getApiBaseUrl() {
        StringBuffer sb = new StringBuffer();
        if (isDebugEnabled()) {
            // The index is read fresh on every call and defaults to 1. A debug build with nothing
            // stored therefore takes the beta branch, and storing another index redirects the next
            // URL without a restart.
            int server = PreferenceUtils.getInt("cyvorio_teacher_debug_api", 1);
            // Indexes 0 to 5 each pick one branch. Any other stored value matches none of them, so
            // the buffer stays empty and every URL built from it is just the endpoint path and its
            // query.
            if (server == 0) { // 测试
                sb.append("http://h5.test.teachapp.example/");
            } else if (server == 1) { // beta
                sb.append("http://betapi.teachapp.example:9002/");
            } else if (server == 2) { // 模拟
                sb.append("http://test.api.teachapp.example:8204/");
            } else if (server == 3) { // preview
                sb.append("http://preview.api.teachapp.example/");
            } else if (server == 4) {
                sb.append("http://api.teachapp.example/");
            } else if (server == 5) { // 自定义
                // The custom prefix is used verbatim, so it must include its own scheme and
                // trailing slash. An empty or missing prefix falls back to the release address
                // used at index 4.
                String prefix = PreferenceUtils.getString("cyvorio_teacher_debug_apiprefix");
                sb.append(TextUtils.isEmpty(prefix) ? "http://api.teachapp.example/" : prefix);
            }
        } else {
            // With debug off, the stored index and custom prefix are never read.
            sb.append("http://api.teachapp.example/");
        }
        return sb.toString();
    }

    /**
     * Starts every API URL with the base address, the endpoint path and then the shared
     * parameters. The path must end with "?" because "source=" is appended straight after it and
     * every later parameter begins with "&". For example, with debug off, getLoginUrl gives base +
     * "v1_user/teacher/login?source=androidTeacher&version=" + versionName + "&channel=" +
     * channel. The buffer is returned rather than a string so callers can keep appending.
     */
    private static StringBuffer buildUrl(String api) {
        StringBuffer sb = new StringBuffer();
        sb.append(getApiBaseUrl());
        sb.append(api);
        // If reading the version name or the channel throws, the exception is only printed.
        // Whatever was already appended stays, so the URL may end after "source=androidTeacher" or
        // after the version pair, and the caller's own parameters still follow.
        try {
            sb.append("source=androidTeacher");
            sb.append("&version=" + AppPkgUtils.getVersionName(App.getAppContext()));
            // The channel comes from the analytics SDK's configuration for the application
            // context.
            String value = AnalyticsConfig.getChannel(App.getAppContext());
            // 渠道占位符未被替换时使用默认渠道
            if("${UMENG_CHANNEL_VALUE}".equals(value)) {
                value = "teachapp";
            }
            // After the substitution above, the channel pair always has a value unless the lookup
            // itself threw.
            sb.append("&channel=" + value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    public static String getLoginUrl() {
        // The login, mix-register-login and register builders add nothing beyond the shared
        // parameters, so each result ends with the channel pair.
        return buildUrl("v1_user/teacher/login?").toString();
    }

    public static String getMixRegisterLoginUrl() {
        return buildUrl("v1_user/teacher/mix-register-login?").toString();
    }

    public static String getRegisterUrl() {
        return buildUrl("v1_user/teacher/register?").toString();
    }

    /**
     * mobile and sms_type are inserted as given. In this class only getAddLabelUrl escapes a value
     * (through encode), so callers must pass text that is already valid inside a query string.
     */
    public static String getSendMobileCodeUrl(String mobile,String sms_type) {
        return buildUrl("v1_user/teacher/send-mobile-code?").append("&mobile=" + mobile).append("&sms_type=" + sms_type).toString();
    }

    public static String getSendPasswordCodeUrl(String mobile,String sms_type) {
        // This has the same shape as getSendMobileCodeUrl and differs only in the endpoint path.
        return buildUrl("v1_user/teacher/send-password-code?").append("&mobile=" + mobile).append("&sms_type=" + sms_type).toString();
    }

    public static String getVerifyPasswordCodeUrl(String mobile,String code) {
        // The code is appended verbatim after the mobile number.
        return buildUrl("v1_user/teacher/verify-password-code?").append("&mobile=" + mobile).append("&code=" + code).toString();
    }

    public static String getTeacherSchoolUrl(String token, String city_id) {
        // A null argument appears as the text "null", because string concatenation converts null
        // that way. The same holds for every parameter this class appends with "+".
        return buildUrl("v1_user/school/get-teacher-school?").append("&token=" + token).append("&city_id=" + city_id).toString();
    }

    public static String getLoginOutUrl(String token) {
        // The token is appended even when empty, which yields a bare "&token=". Compare
        // getModifyPasswordUrl, which leaves the pair out.
        return buildUrl("v1_user/student/login-out?").append("&token=" + token).toString();
    }

    public static String getCheckVersionUrl(String token) {
        // The version check carries the token on top of the version pair that buildUrl already
        // adds.
        return buildUrl("v1_common/version/check-version?").append("&token=" + token).toString();
    }

    public static String getDeleteClassUrl(String token) {
        // The class write endpoints here take only the token in the URL. Nothing else identifies
        // the class in the query string.
        return buildUrl("v1_class/teacher/delete-class?").append("&token=" + token).toString();
    }

    public static String getCloseClassUrl(String token) {
        return buildUrl("v1_class/teacher/close-class?").append("&token=" + token).toString();
    }

    public static String getUpdateInfoUrl(String token) {
        return buildUrl("v1_user/teacher/update-info?").append("&token=" + token).toString();
    }

    public static String getModifyPasswordUrl(String token) {
        // The token is optional here. A null or empty token omits the pair entirely, so the URL
        // ends with the shared channel pair.
        StringBuffer sb = buildUrl("v1_user/teacher/modify-password?");
        if(!TextUtils.isEmpty(token)) {
            sb.append("&token=" + token);
        }
        return sb.toString();
    }

    public static String getHomeworkRankUrl(String token, String class_id
            , String filter_dim, String filter_value) {
        // token and class_id are always appended.
        StringBuffer sb = buildUrl("v1_class/teacher/get-homework-rank?");
        sb.append("&token=" + token);
        sb.append("&class_id=" + class_id);
        // Each filter pair is independent. Either one may appear alone, and with both empty the
        // URL has neither. For example, filter_dim "score" with an empty filter_value appends only
        // "&filter_dim=score".
        if(!TextUtils.isEmpty(filter_dim)) {
            sb.append("&filter_dim=" + filter_dim);
        }
        if(!TextUtils.isEmpty(filter_value)) {
            sb.append("&filter_value=" + filter_value);
        }
        return sb.toString();
    }

    public static String getRemoveClassStudentUrl(String token) {
        // Only the token goes into the URL. The student to remove is not part of this query
        // string.
        return buildUrl("v1_class/teacher/remove-class-student?").append("&token=" + token).toString();
    }

    public static String getStudentInfoUrl(String token, String user_id) {
        // user_id is appended as given after the token.
        return buildUrl("v1_class/teacher/get-student-info?").append("&token=" + token).append("&user_id=" + user_id).toString();
    }

    public static String getHomeworkListUrl(String token, int page_size, int type, String last_add_time, String class_id) {
        // page_size and type are ints, so they always render as digits. For example, 20 and 0 give
        // "&page_size=20&type=0". The string arguments pass through unchecked.
        return buildUrl("v1_class/teacher/get-homework-list?").append("&token=" + token).append("&class_id=" + class_id)
                .append("&last_add_time=" + last_add_time).append("&page_size=" + page_size).append("&type=" + type).toString();
    }

    public static String getCorrectUrl(String token) {
        // The homework write endpoints from here to getReassignHomeworkUrl put only the token in
        // the URL.
        return buildUrl("v1_homework/teacher/correct?").append("&token=" + token).toString();
    }

    public static String getAssignHomeworkUrl(String token) {
        return buildUrl("v1_homework/teacher/assign-homework?").append("&token=" + token).toString();
    }

    public static String getHomeworkDetailUrl(String token, String homework_id) {
        // homework_id follows the token and is not checked for emptiness.
        return buildUrl("v1_homework/teacher/get-homework-detail?").append("&token=" + token).append("&homework_id=" + homework_id).toString();
    }

    public static String getPraiseAnswerUrl(String token) {
        return buildUrl("v1_homework/teacher/praise-answer?").append("&token=" + token).toString();
    }

    public static String getRecommendAnswerUrl(String token) {
        return buildUrl("v1_homework/teacher/recommend-answer?").append("&token=" + token).toString();
    }

    public static String getRemindUrl(String token) {
        // getUrgeHomeworkUrl forwards here, so both names produce the same URL.
        return buildUrl("v1_homework/teacher/remind?").append("&token=" + token).toString();
    }

    public static String getSingleAnswerDetailUrl(String token,String answerId) {
        // The answerId argument is sent under the name answer_id.
        return buildUrl("v1_answer/teacher/single-answer-detail?").append("&token=" + token).append("&answer_id=" + answerId).toString();
    }

    public static String getQuestionInfoUrl(String token,String answerId) {
        // This has the same parameters as getSingleAnswerDetailUrl but a different endpoint path.
        return buildUrl("v1_answer/teacher/get-question-info?").append("&token=" + token).append("&answer_id=" + answerId).toString();
    }

    public static String getDeleteHomeworkUrl(String token) {
        return buildUrl("v1_homework/teacher/delete-homework?").append("&token=" + token).toString();
    }

    public static String getUpdateEndtimeUrl(String token) {
        // getResetDeadlineUrl forwards here.
        return buildUrl("v1_homework/teacher/update-endtime?").append("&token=" + token).toString();
    }

    public static String getReassignHomeworkUrl(String token) {
        return buildUrl("v1_homework/teacher/reassign-homework?").append("&token=" + token).toString();
    }

    public static String getUserInfoUrl(String token) {
        // This fetches the teacher's own profile, identified only by the token.
        return buildUrl("v1_user/teacher/get-info?").append("&token=" + token).toString();
    }

    public static String getSubmitStudentsDetailUrl(String token, String homework_id) {
        // getUnsubmittedStudentsUrl forwards here with the same argument order.
        return buildUrl("v1_homework/teacher/submit-students-detail?").append("&token=" + token).append("&homework_id=" + homework_id).toString();
    }

    public static String getTeachMaterialTextbookUrl(String token) {
        // getTextbookListUrl(String) forwards here. The two-argument overload of that name uses a
        // different endpoint.
        return buildUrl("v1_tiku/teacher/teachmaterial-textbook-teachingassist?").append("&token=" + token).toString();
    }

    public static String getCourseSectionUrl(String token, String teachingassist_id) {
        // teachingassist_id is appended even when empty, giving "&teachingassist_id=" with no
        // value. getChapterListUrl and getSectionListUrl both forward here.
        return buildUrl("v1_tiku/teaching-assist/coursesection?").append("&token=" + token).append("&teachingassist_id=" + teachingassist_id).toString();
    }

    public static String getGroupsCollectsUrl(String token) {
        // Lists the teacher's personal question groups using the token alone.
        return buildUrl("v1_tiku/personal/get-groups-collects?").append("&token=" + token).toString();
    }

    public static String getCreateGroupUrl(String token) {
        // getCreateGroupUrl(token, groupName) calls this and returns the same URL, so the group
        // name is not in the query.
        return buildUrl("v1_tiku/personal/create-group?").append("&token=" + token).toString();
    }

    public static String getEditGroupUrl(String token) {
        // getRenameGroupUrl forwards here.
        return buildUrl("v1_tiku/personal/edit-group?").append("&token=" + token).toString();
    }

    public static String getDeleteGroupUrl(String token,String group_id) {
        return buildUrl("v1_tiku/personal/delete-group?").append("&token=" + token).toString();
    }

    public static String getAddToGroupUrl(String token) {
        // getAssignUrl forwards here.
        return buildUrl("v1_tiku/personal/add-to-group?").append("&token=" + token).toString();
    }

    public static String getDeleteFromGroupUrl(String token) {
        // getDeleteQuestionsUrl and getDeleteGroupQuestionsUrl both resolve to this URL.
        return buildUrl("v1_tiku/personal/delete-from-group?").append("&token=" + token).toString();
    }

    public static String getMoveToGroupUrl(String token) {
        // getMoveUrl, getMoveQuestionsUrl and getTransferGroupQuestionsUrl all resolve to this
        // URL.
        return buildUrl("v1_tiku/personal/move-to-group?").append("&token=" + token).toString();
    }

    public static String getPersonalQuestionsUrl(String token
            , String group_id, String question_type, String out
            , String collect, String difficulty, int page_num, int page_size) {
        // Unlike the course-section and knowledge builders, this one substitutes no defaults. An
        // empty group_id, question_type, collect or out is still sent with an empty value.
        // getGroupQuestionsUrl takes these arguments in a different order and rearranges them
        // before calling here.
        StringBuffer sb = buildUrl("v1_tiku/personal/get-questions?");
        sb.append("&token=" + token);
        sb.append("&group_id=" + group_id);
        sb.append("&question_type=" + question_type);
        sb.append("&collect=" + collect);
        sb.append("&out=" + out);
        sb.append("&page_size=" + page_size);
        sb.append("&page_num=" + page_num);
        // difficulty is the only optional filter. It is omitted when empty.
        if(!TextUtils.isEmpty(difficulty)) {
            sb.append("&difficulty=" + difficulty);
        }
        return sb.toString();
    }

    public static String getPaperAdvanceUrl(String token, String type, String city
            , String year, String grade, String isfamous, String paper_type_group
            , String page_size, String page_num) {
        // Every argument, including the page size and number, is a string passed through verbatim.
        // The caller is responsible for formatting numbers and for any defaults.
        return buildUrl("v1_tiku/paper-advance/get?").append("&token=" + token)
                .append("&type=" + type).append("&city=" + city)
                .append("&year=" + year).append("&grade=" + grade)
                .append("&isfamous=" + isfamous).append("&paper_type_group=" + paper_type_group)
                .append("&page_size=" + page_size).append("&page_num=" + page_num)
                .toString();
    }

    public static String getCourseSectionQuestionUrl(String token, String coursesection_id
            , String teachingassist_id, String question_type, String out, String collect
            , String difficulty, int page_num, int page_size) {
        // token and coursesection_id are always sent. teachingassist_id and difficulty are added
        // only when non-empty. The other three filters get defaults when empty.
        StringBuffer sb = buildUrl("v1_tiku/course-section/question?");
        sb.append("&token=" + token);
        sb.append("&coursesection_id=" + coursesection_id);
        if(!TextUtils.isEmpty(teachingassist_id)) {
            sb.append("&teachingassist_id=" + teachingassist_id);
        }
        if(TextUtils.isEmpty(question_type)) {
            // An empty question_type becomes -1, and an empty collect or out becomes 0. For
            // example, question_type "", collect null, out "1", difficulty "", page 1 and size 20
            // append "&question_type=-1&collect=0&out=1&page_size=20&page_num=1" after the token
            // and section pairs.
            sb.append("&question_type=" + -1);
        } else {
            sb.append("&question_type=" + question_type);
        }
        if(TextUtils.isEmpty(collect)) {
            sb.append("&collect=" + 0);
        } else {
            sb.append("&collect=" + collect);
        }
        if(TextUtils.isEmpty(out)) {
            sb.append("&out=" + 0);
        } else {
            sb.append("&out=" + out);
        }
        if(!TextUtils.isEmpty(difficulty)) {
            sb.append("&difficulty=" + difficulty);
        }
        // Paging always comes last, with size before number.
        sb.append("&page_size=" + page_size);
        sb.append("&page_num=" + page_num);
        return sb.toString();
    }

    public static String getCourseSectionRecommendUrl(String token, String teaching_id
            , String jiaocai_id, String teachingassist_id, String coursesection_id, int page_num, int page_size) {
        // This recommendation variant fixes question_type at -1 and collect and out at 0 whatever
        // the caller wants. teaching_id and jiaocai_id default to 0 when empty.
        // getSectionQuestionsUrl forwards here with matching argument order.
        StringBuffer sb = buildUrl("v1_tiku/course-section/get-question-with-recommend?");
        sb.append("&token=" + token);
        sb.append("&coursesection_id=" + coursesection_id);
        if(!TextUtils.isEmpty(teachingassist_id)) {
            sb.append("&teachingassist_id=" + teachingassist_id);
        }
        sb.append("&question_type=" + -1);
        sb.append("&collect=" + 0);
        sb.append("&out=" + 0);
        // Because of this substitution, an empty teaching_id is sent as "&teaching_id=0" rather
        // than left blank. jiaocai_id below follows the same rule.
        if(TextUtils.isEmpty(teaching_id)) {
            sb.append("&teaching_id=" + 0);
        } else {
            sb.append("&teaching_id=" + teaching_id);
        }
        if(TextUtils.isEmpty(jiaocai_id)) {
            sb.append("&jiaocai_id=" + 0);
        } else {
            sb.append("&jiaocai_id=" + jiaocai_id);
        }
        sb.append("&page_size=" + page_size);
        sb.append("&page_num=" + page_num);
        return sb.toString();
    }

    public static String getKnowledgeListUrl(String token) {
        // The knowledge point list needs only the token.
        return buildUrl("v1_tiku/knowledge/list?").append("&token=" + token)
                .toString();
    }

    public static String getIssueQuestionUrl(String token, String issue_id, String knowledge_id
            , String question_type, String out, String collect, String difficulty, int page_num, int page_size) {
        // Applies the same default rules as getCourseSectionQuestionUrl but is keyed by issue_id,
        // with knowledge_id optional. getIssueAllQuestionsUrl forwards here unchanged.
        StringBuffer sb = buildUrl("v1_tiku/issue/question?");
        sb.append("&token=" + token);
        sb.append("&issue_id=" + issue_id);
        if(!TextUtils.isEmpty(knowledge_id)) {
            sb.append("&knowledge_id=" + knowledge_id);
        }
        // An empty question_type is sent as -1, and an empty collect or out as 0.
        if(TextUtils.isEmpty(question_type)) {
            sb.append("&question_type=" + -1);
        } else {
            sb.append("&question_type=" + question_type);
        }
        if(TextUtils.isEmpty(collect)) {
            sb.append("&collect=" + 0);
        } else {
            sb.append("&collect=" + collect);
        }
        if(TextUtils.isEmpty(out)) {
            sb.append("&out=" + 0);
        } else {
            sb.append("&out=" + out);
        }
        if(!TextUtils.isEmpty(difficulty)) {
            sb.append("&difficulty=" + difficulty);
        }
        sb.append("&page_size=" + page_size);
        sb.append("&page_num=" + page_num);
        return sb.toString();
    }

    public static String getKnowledgeQuestionUrl(String token, String knowledge_id
            , String question_type, String out, String collect, String difficulty, int page_num, int page_size) {
        // Applies the same defaults as getIssueQuestionUrl, keyed by a knowledge_id that is always
        // appended. The seven-argument getKnowledgeQuestionsUrl uses the same path with edition,
        // period and subject instead, and substitutes no defaults.
        StringBuffer sb = buildUrl("v1_tiku/knowledge/question?");
        sb.append("&token=" + token);
        sb.append("&knowledge_id=" + knowledge_id);
        if(TextUtils.isEmpty(question_type)) {
            sb.append("&question_type=" + -1);
        } else {
            sb.append("&question_type=" + question_type);
        }
        if(TextUtils.isEmpty(collect)) {
            sb.append("&collect=" + 0);
        } else {
            sb.append("&collect=" + collect);
        }
        if(TextUtils.isEmpty(out)) {
            sb.append("&out=" + 0);
        } else {
            sb.append("&out=" + out);
        }
        if(!TextUtils.isEmpty(difficulty)) {
            sb.append("&difficulty=" + difficulty);
        }
        sb.append("&page_size=" + page_size);
        sb.append("&page_num=" + page_num);
        return sb.toString();
    }

    public static String getKnowledgeRecommendUrl(
            String token, String teaching_id
            , String jiaocai_id, String knowledge_id, int page_num, int page_size) {
        // Mirrors getCourseSectionRecommendUrl with knowledge_id in place of the section. It has
        // fixed filter values and teaching_id and jiaocai_id defaulting to 0. The six-argument
        // getKnowledgeQuestionsUrl forwards here.
        StringBuffer sb = buildUrl("v1_tiku/knowledge/get-question-with-recommend?");
        sb.append("&token=" + token);
        sb.append("&knowledge_id=" + knowledge_id);
        sb.append("&question_type=" + -1);
        sb.append("&collect=" + 0);
        sb.append("&out=" + 0);
        if(TextUtils.isEmpty(teaching_id)) {
            sb.append("&teaching_id=" + 0);
        } else {
            sb.append("&teaching_id=" + teaching_id);
        }
        if(TextUtils.isEmpty(jiaocai_id)) {
            sb.append("&jiaocai_id=" + 0);
        } else {
            sb.append("&jiaocai_id=" + jiaocai_id);
        }
        sb.append("&page_size=" + page_size);
        sb.append("&page_num=" + page_num);
        return sb.toString();
    }

    public static String getSubmitErrorUrl(String token) {
        // The error report carries only the token. The question concerned is not named in the URL.
        return buildUrl("v1_common/question/submit-error?").append("&token=" + token).toString();
    }

    public static String getStudentAnswerResultUrl(String student_id, String homework_id, String token) {
        // The signature order is student, homework, token, while the URL order is token,
        // homework_id, student_id. Callers must follow the signature.
        return buildUrl("v1_homework/teacher/get-student-answer-result?").append("&token=" + token).append("&homework_id=" + homework_id).append("&student_id=" + student_id).toString();
    }

    public static String getStudentListUrl(String homework_id, String token) {
        // Again the token is the last parameter in the signature but the first appended.
        return buildUrl("v1_homework/teacher/get-student-list?").append("&token=" + token).append("&homework_id=" + homework_id).toString();
    }

    public static String getStudentAnswerDetailUrl(String token, String homework_id, String student_id) {
        // This takes the same three values as getStudentAnswerResultUrl, but the signature here
        // starts with the token.
        return buildUrl("v1_homework/teacher/get-student-answer-detail?").append("&token=" + token).append("&homework_id=" + homework_id).append("&student_id=" + student_id).toString();
    }

    public static String getPhotoQuestionUrl(String token) {
        // Creating a question from a photo puts nothing but the token in the URL.
        return buildUrl("v1_tiku/photo-question/create-question?").append("&token=" + token).toString();
    }

    public static String getUploadTokenUrl(String token, int resource_type) {
        // resource_type is an int, so it always renders as digits.
        return buildUrl("v1_tiku/audio/get-upload-token?").append("&token=" + token).append("&resource_type=" + resource_type).toString();
    }

    public static String getUploadTeacher2QuestionUrl(String token) {
        return buildUrl("v1_tiku/audio/upload-teacher2question?").append("&token=" + token).toString();
    }

    public static String getUploadTeacher2StudentUrl(String token) {
        // The upload endpoints here carry only the token in the URL.
        return buildUrl("v1_tiku/audio/upload-teacher2student?").append("&token=" + token).toString();
    }

    public static String getCorrectQuestionUrl(String token, String question_id, String homework_id, int question_type) {
        // getCompositeAnalysisUrl and getCompositionAnswersUrl forward here with the same argument
        // order, so all three produce identical URLs.
        return buildUrl("v1_homework/teacher/get-correct-question?")
                .append("&token=" + token).append("&question_id=" + question_id).append("&homework_id=" + homework_id)
                .append("&question_type=" + question_type).toString();
    }

    public static String getQuestionUrl(String token, int question_type, String homework_id, String question_id) {
        // The URL parameters match getCorrectQuestionUrl's, but the signature takes question_type
        // second. getAnalysisUrl forwards here.
        return buildUrl("v1_homework/teacher/get-question?").append("&token=" + token).append("&question_id=" + question_id).append("&homework_id=" + homework_id).append("&question_type=" + question_type).toString();
    }

    public static String getMyClassUrl(String token) {
        // Lists the teacher's classes using the token alone.
        return buildUrl("v1_class/teacher/get-my-class?").append("&token=" + token).toString();
    }

    public static String getSchoolTeacherUrl(String token) {
        return buildUrl("v1_class/teacher/get-school-teacher?").append("&token=" + token).toString();
    }

    public static String getTransferClassUrl(String token) {
        // Only the token is in the URL. The class and the receiving teacher are not part of this
        // query.
        return buildUrl("v1_class/teacher/transfer-class?").append("&token=" + token).toString();
    }

    public static String getCreateClassUrl(String token) {
        return buildUrl("v1_class/teacher/create-class?").append("&token=" + token).toString();
    }

    public static String getVerifyMobileUrl(String token, String mobile, int verify_exist, String grade_part, String subject) {
        // This sends the token together with grade_part and subject. getVerifyMobileExistUrl uses
        // the same path without those three.
        return buildUrl("v1_user/teacher/verify-mobile?").append("&token=" + token)
                .append("&mobile=" + mobile)
                .append("&verify_exist=" + verify_exist)
                .append("&grade_part=" + grade_part)
                .append("&subject=" + subject).toString();
    }

    public static String getVerifyMobileExistUrl(String mobile, int verify_exist) {
        // Uses the same endpoint as getVerifyMobileUrl, with only mobile and verify_exist. It is
        // for callers that have no token.
        return buildUrl("v1_user/teacher/verify-mobile?").append("&mobile=" + mobile)
                .append("&verify_exist=" + verify_exist).toString();
    }

    public static String getTeacherGlobalInfoUrl(String token) {
        // The token is optional. When it is null or empty, only the shared parameters are sent.
        StringBuffer sb = buildUrl("v1_common/global-info/get-teacher-global-info?");
        if(!TextUtils.isEmpty(token)) {
            sb.append("&token=" + token);
        }
        return sb.toString();
    }

    public static String getCallbackGlobalInfoUrl(String token) {
        // Unlike getTeacherGlobalInfoUrl, this always appends the token pair, even when empty.
        return buildUrl("v1_common/global-info/callback-teacher-global-info?").append("&token=" + token).toString();
    }

    public static String getSendInvitationUrl(String token, String mobile) {
        // The invited mobile number is appended verbatim after the token.
        return buildUrl("v1_user/teacher/send-invitation?").append("&token=" + token).append("&mobile=" + mobile).toString();
    }

    public static String getUploadClassImageUrl(String token) {
        return buildUrl("v1_class/teacher/upload-class-image?").append("&token=" + token).toString();
    }

    public static String getVerifyCityDataUrl() {
        // This city-data check sends only the shared parameters.
        return buildUrl("v1_common/city/verify-city-data?").toString();
    }

    public static String getTeacherLogUrl() {
        StringBuffer sb = buildUrl("v1_common/teacher-log/triger?");
        try {
            // The token comes from LoginUserHelper instead of a parameter, so it reflects the
            // login at call time. It is omitted when empty.
            String token = LoginUserHelper.getToken();
            if(!TextUtils.isEmpty(token)) {
                sb.append("&token=" + token);
            }
            // The device fields come from android.os.Build and are appended unescaped. A model
            // name containing spaces would appear with the spaces as is.
            sb.append("&mobileBrand=" + Build.BRAND);
            sb.append("&mobileVersion=" + Build.VERSION.RELEASE);
            sb.append("&mobileModel=" + Build.MODEL);
            // SDK_INT is an int, for example 30 on an API-level-30 device, so it renders as plain
            // digits.
            sb.append("&mobileSDK=" + Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static String getAllStudentUrl(String token, String class_id) {
        // class_id is appended even when empty.
        return buildUrl("v1_class/teacher/get-all-student?").append("&token=" + token).append("&class_id=" + class_id).toString();
    }

    public static String getAddClassStudentUrl(String token) {
        return buildUrl("v1_class/teacher/add-class-student?").append("&token=" + token).toString();
    }

    public static String getShareContentUrl(String token) {
        // getShareInfoUrl and getShareUrl both forward here.
        return buildUrl("v1_share/teacher/get-share-content-ex?").append("&token=" + token).toString();
    }

    public static String getTeacherExtUrl(String token) {
        return buildUrl("v1_common/global-info/get-teacher-ext?").append("&token=" + token).toString();
    }

    public static String getClassPropUrl(String token) {
        // Fetches class properties through the global-info endpoint, identified only by the token.
        return buildUrl("v1_common/global-info/get-class-prop?").append("&token=" + token).toString();
    }

    public static String getUpdateClassInfoUrl(String token) {
        return buildUrl("v1_class/teacher/update-class-info?").append("&token=" + token).toString();
    }

    public static String getSuperTeacherQuestionDetailUrl(String token, String question_id) {
        // question_id is appended verbatim after the token.
        return buildUrl("v1_tiku/super-teacher/question-detail?").append("&token=" + token).append("&question_id=" + question_id).toString();
    }

    public static String getFaqUrl() {
        // This is a fixed address, so the debug server choice has no effect on it.
        // getFeaturesIntroduceUrl, by contrast, follows getApiBaseUrl.
        return "http://api.teachapp.example/help/FAQ_teacher.html";
    }

    public static String getSameSubjectTeacherUrl(String token) {
        // Lists same-subject teachers using the token alone.
        return buildUrl("v1_class/teacher/get-same-subject-teacher?").append("&token=" + token).toString();
    }

    public static String getShareQuestionsUrl(String token, String share_id) {
        // share_id is appended verbatim after the token.
        return buildUrl("v1_share/teacher/get-share-questions?").append("&token=" + token).append("&share_id=" + share_id).toString();
    }

    public static String getCollectShareQuestionsUrl(String token) {
        return buildUrl("v1_tiku/personal/collect-share-questions?").append("&token=" + token).toString();
    }

    public static String getCopyToGroupUrl(String token) {
        // getCopyQuestionsUrl and getCopyGroupQuestionsUrl both resolve to this URL.
        return buildUrl("v1_tiku/personal/copy-to-group?").append("&token=" + token).toString();
    }

    /**
     * 知识掌握
     */
    public static String getCenterKnowledgeUrl(String token,String knowledge_id){
        // knowledge_id is appended as given, with no check for emptiness.
        return buildUrl("v1_tiku/center/knowledge?").append("&token=" + token).append("&knowledge_id=" + knowledge_id).toString();
    }

    /**
     * 专题
     */
    public static String getTopicDetailsUrl(String token,String topic_id){
        // topic_id follows the token unchecked.
        return buildUrl("v1_tiku/topic/get-topic-details?").append("&token=" + token).append("&topic_id=" + topic_id).toString();
    }

    public static String getTopicListUrl(String token){
        return buildUrl("v1_tiku/topic/get-topic-list?").append("&token=" + token).toString();
    }

    public static String getCollectTopicGroupUrl(String token){
        // Collecting a topic group puts only the token in the URL.
        return buildUrl("v1_tiku/personal/collect-topic-group?").append("&token=" + token).toString();
    }

    public static String getIssueListUrl(String token,String knowledge_id){
        // level is always sent as 0, so callers cannot request another level through this builder.
        return buildUrl("v1_tiku/issue/list?").append("&token=" + token)
                .append("&knowledge_id=" + knowledge_id)
                .append("&level=" + 0)
                .toString();
    }

    public static String getIssueRecommendUrl(String token,String teaching_id
            , String jiaocai_id,String issue_id,String knowledge_id, int page_num, int page_size){
        // Follows the recommend pattern keyed by issue_id. knowledge_id is optional, the filters
        // are fixed at -1, 0 and 0, and teaching_id and jiaocai_id default to 0.
        // getIssueQuestionsUrl forwards here.
        StringBuffer sb = buildUrl("v1_tiku/issue/get-question-with-recommend?");
        sb.append("&token=" + token);
        sb.append("&issue_id=" + issue_id);
        if(!TextUtils.isEmpty(knowledge_id)){
            sb.append("&knowledge_id=" + knowledge_id);
        }

        sb.append("&question_type=" + -1);
        sb.append("&collect=" + 0);
        sb.append("&out=" + 0);
        if(TextUtils.isEmpty(teaching_id)) {
            sb.append("&teaching_id=" + 0);
        } else {
            sb.append("&teaching_id=" + teaching_id);
        }
        if(TextUtils.isEmpty(jiaocai_id)) {
            sb.append("&jiaocai_id=" + 0);
        } else {
            sb.append("&jiaocai_id=" + jiaocai_id);
        }
        sb.append("&page_size=" + page_size);
        sb.append("&page_num=" + page_num);
        return sb.toString();
    }

    public static String getCrontabHomeworkDetailUrl(String token, String crontab_id) {
        // getTimerHomeworkDetailUrl forwards here.
        return buildUrl("v1_homework/crontab-homework/get-homework-detail?").append("&token=" + token).append("&crontab_id=" + crontab_id).toString();
    }

    public static String getAssignCrontabHomeworkUrl(String token) {
        // getPublishTimerHomeworkUrl forwards here.
        return buildUrl("v1_homework/crontab-homework/assign-crontab-homework?").append("&token=" + token).toString();
    }

    public static String getDelCrontabHomeworkUrl(String token) {
        // getDeleteTimerHomeworkUrl forwards here.
        return buildUrl("v1_homework/crontab-homework/del-crontab-homework?").append("&token=" + token).toString();
    }

    public static String getCrontabUpdateInfoUrl(String token) {
        // getUpdateTimerHomeworkUrl forwards here.
        return buildUrl("v1_homework/crontab-homework/update-info?").append("&token=" + token).toString();
    }

    public static String getReassignCrontabHomeworkUrl(String token) {
        return buildUrl("v1_homework/crontab-homework/reassign-crontab-homework?").append("&token=" + token).toString();
    }

    public static String getResourceListUrl() {
        // This carries no token, only the shared parameters.
        return buildUrl("v1_user/resource/get-list?").toString();
    }

    public static String getPackageDetailsUrl(String token, String package_id, int sub_type, int group_type) {
        // Uses chained append instead of concatenation, which gives the same text.
        StringBuffer sb = buildUrl("v1_tiku/package/get-package-details?");
        sb.append("&token=").append(token)
                .append("&package_id=").append(package_id);
        // -1 means "no sub type" and omits the pair. Any other value, including 0, is sent. For
        // example, sub_type -1 with group_type 2 ends with "&package_id=<id>&group_type=2".
        // getPackageQuestionsUrl forwards here.
        if (sub_type != -1) {
            sb.append("&sub_type=").append(sub_type);
        }
        sb.append("&group_type=").append(group_type);
        return sb.toString();
    }

    public static String getSynPageUrl(String teach_id, String book_id,String token) {
        // The token is the last parameter here. teaching_id and jiaocai_id default to 0 when
        // empty, and getSyncInfoUrl reorders its arguments to call this.
        StringBuffer sb = buildUrl("v1_recommend/syn/get-syn-page?");
        if(TextUtils.isEmpty(teach_id)) {
            sb.append("&teaching_id=" + 0);
        } else {
            sb.append("&teaching_id=" + teach_id);
        }
        if(TextUtils.isEmpty(book_id)) {
            sb.append("&jiaocai_id=" + 0);
        } else {
            sb.append("&jiaocai_id=" + book_id);
        }
        sb.append("&token=" + token);
        return sb.toString();
    }

    public static String getPackageListUrl(String group_type,String teach_id, String book_id,String token) {
        // No defaults are applied here. An empty teach_id yields "&teaching_id=" with nothing
        // after it, unlike getSynPageUrl. getRecommendGroupListUrl forwards here.
        return buildUrl("v1_recommend/main/get-package-list?")
                .append("&group_type=" + group_type)
                .append("&teaching_id=" + teach_id)
                .append("&jiaocai_id=" + book_id)
                .append("&token=" + token)
                .toString();
    }

    public static String getSharePackageUrl(String token) {
        // Sharing a package puts only the token in the URL.
        return buildUrl("v1_recommend/main/share-package?")
                .append("&token=" + token).toString();
    }

    public static String getCollectPackageListUrl(String token,String type) {
        StringBuffer sb = buildUrl("v1_tiku/personal/get-collect-package?");
        sb.append("&token=" + token);
        // type is optional and is left out when empty.
        if(!TextUtils.isEmpty(type)) {
            sb.append("&type=" + type);
        }
        return sb.toString();
    }

    public static String getCollectPackageUrl(String token) {
        // getCollectUrl forwards here.
        return buildUrl("v1_tiku/personal/collect-package?")
                .append("&token=" + token).toString();
    }

    public static String getResortGroupUrl(String token) {
        // getSortGroupQuestionsUrl forwards here.
        return buildUrl("v1_tiku/personal/resort-group?")
                .append("&token=" + token).toString();
    }

    public static String getDailyClassRanksUrl(String token,String classId,String date) {
        // date is appended verbatim, so the caller decides its format.
        return buildUrl("v1_hurdle/teacher/daily-class-ranks?").append("&token=" + token).append("&class_id=" + classId).append("&date=" + date).toString();
    }

    public static String getDailyClassWordRanksUrl(String token,String classId) {
        return buildUrl("v1_hurdle/teacher/daily-class-word-ranks?").append("&token=" + token).append("&class_id=" + classId).toString();
    }

    public static String getPraiseStudentUrl(String token,String classId,String date,String studentId) {
        // This takes the same class and date as getDailyClassRanksUrl plus the student being
        // praised.
        return buildUrl("v1_hurdle/teacher/praise-student?").append("&token=" + token).append("&class_id=" + classId).append("&date=" + date).append("&student_id=" + studentId).toString();
    }

    public static String getGrantDiamondUrl(String token) {
        return buildUrl("v1_coin/teacher/grant-diamond-to-student?").append("&token=" + token).toString();
    }

    public static String getVirtualTokenUrl(String subject, String grade_part) {
        // No token is sent. grade_part is appended before subject, although the signature lists
        // subject first.
        return buildUrl("v1_user/teacher/get-virtual-token?").append("&grade_part=" + grade_part)
                .append("&subject=" + subject).toString();
    }

    public static String getSwitchInfoUrl(String token) {
        // Reads the certification switch using the token alone.
        return buildUrl("v1_activity/teacher-certification/switch-info?").append("&token=" + token).toString();
    }

    public static String getStudentInviteContentUrl(String token, String class_code) {
        // class_code is appended verbatim after the token.
        return buildUrl("v1_share/teacher/get-student-invite-content?").append("&token=" + token)
                .append("&class_code=" + class_code).toString();
    }

    public static String getCopyStudentAccountUrl(String token) {
        return buildUrl("v1_user/teacher/copy-student-account?").append("&token=" + token).toString();
    }

    public static String getClassListUrl(String token) {
        return buildUrl("v1_class/teacher/get-class-list?").append("&token=" + token).toString();
    }

    public static String getCrontabListUrl(String token,String class_id) {
        // class_id is appended even when empty.
        return buildUrl("v1_class/teacher/get-crontab-list?").append("&token=" + token).append("&class_id=" + class_id).toString();
    }

    public static String getGrantToStudentUrl(String token) {
        return buildUrl("v1_coin/teacher/grant-to-student?").append("&token=" + token).toString();
    }

    public static String getBannerUrl(String token) {
        // Banners are fetched using the token alone.
        return buildUrl("v1_recommend/main/banner?").append("&token=" + token).toString();
    }

    public static String getPaperAdvanceFilterUrl(String token, String paper_type_group) {
        // paper_type_group is appended unchecked after the token.
        return buildUrl("v1_tiku/paper-advance/get-filter?").append("&token=" + token)
                .append("&paper_type_group=" + paper_type_group).toString();
    }

    public static String getComprehenPageUrl(String token, String teach_id, String book_id) {
        // This uses the same 0 defaults for teaching_id and jiaocai_id as getSynPageUrl, but
        // appends the token first.
        StringBuffer sb = buildUrl("v1_recommend/comprehen/get-comprehen-page?");
        sb.append("&token=" + token);
        if(TextUtils.isEmpty(teach_id)) {
            sb.append("&teaching_id=" + 0);
        } else {
            sb.append("&teaching_id=" + teach_id);
        }
        if(TextUtils.isEmpty(book_id)) {
            sb.append("&jiaocai_id=" + 0);
        } else {
            sb.append("&jiaocai_id=" + book_id);
        }
        return sb.toString();
    }

    public static String getKnowledgeGraphStudentUrl(String class_id,String student_id, String grade, String token) {
        StringBuffer sb = new StringBuffer();
        // Skips buildUrl, so the shared source, version and channel values are not added. The
        // query starts directly with its own version, source and role pairs, followed by the
        // class, student, grade and token.
        sb.append(ApiUrls.getApiBaseUrl()).append("knowledgeGraph/assets/dist/release/index.html?")
                .append("version=knowledgeGraph&source=AndroidStudent&role=teacher")
                .append("&class_id=" + class_id)
                .append("&student_id=" + student_id)
                .append("&grade=" + grade)
                .append("&token=" + token);
        return sb.toString();
    }

    public static String getKnowledgeGraphTeacherUrl(String class_id, String grade, String token) {
        StringBuffer sb = new StringBuffer();
        // The teacher-side graph omits student_id and sends a different source value. Otherwise it
        // has the same structure as the student variant above.
        sb.append(ApiUrls.getApiBaseUrl()).append("knowledgeGraph/assets/dist/release/index.html?")
                .append("version=knowledgeGraph&source=androidTeacher&role=teacher")
                .append("&class_id=" + class_id)
                .append("&grade=" + grade)
                .append("&token=" + token);
        return sb.toString();
    }
    
    public static String getChooseCbQuestionsUrl(String token) {
        // getExtraQuestionsUrl forwards here.
        return buildUrl("v1_tiku/subject-choose-question/choose-cb-questiones?").append("&token=" + token).toString();
    }
    
    /**
     * 获取用户状态
     */
    public static String getCategoryStateUrl(String token) {
        // Reads the state using the token alone.
        return buildUrl("v1_tiku/subject-choose-question/get-category-state?").append("&token=" + token).toString();
    }
    
    /**
     * 获取习题分类
     */
    public static String getCategoryUrl(String token, String grade) {
        // grade is optional. A null or empty grade omits the pair.
        StringBuffer sb = buildUrl("v1_tiku/subject-choose-question/get-category?");
        sb.append("&token=" + token);
        if(!TextUtils.isEmpty(grade)) {
            sb.append("&grade=" + grade);
        }
        return sb.toString();
    }
    
    public static String getDefaultCategoryUrl(String token) {
        // Passes an empty grade, so the pair is omitted and only the token is sent.
        // getPreviewSectionListUrl forwards here.
        return getCategoryUrl(token, "");
    }
    
    /**
     * 获取预览组卷链接
     */
    public static String getPreviewPackageUrl(String token,String coursesectionid) {
        // coursesectionid is optional and is left out when empty. getSectionPackageListUrl
        // forwards here.
        StringBuffer sb = buildUrl("v1_tiku/subject-choose-question/get-preview-package?");
        sb.append("&token=" + token);
        if(!TextUtils.isEmpty(coursesectionid)) {
            sb.append("&coursesectionid=" + coursesectionid);
        }
        return sb.toString();
    }

    public static String getUpdateTitleUrl(String token) {
        // The new title is not in the URL; only the token is appended.
        return buildUrl("v1_homework/teacher/update-title?").append("&token=" + token).toString();
    }

    public static String getValidateInviteCodeUrl(String token) {
        // Validating an invite code puts only the token in the URL.
        return buildUrl("v1_user/teacher/validate-invite-code?").append("&token=" + token).toString();
    }

    public static String getFillInviteCodeUrl(String token) {
        return buildUrl("v1_user/teacher/fill-invite-code?").append("&token=" + token).toString();
    }

    public static String getQuestionsPdfUrl(String token) {
        // getExportPdfUrl forwards here.
        return buildUrl("v1_export/teacher/get-questions-pdf?").append("&token=" + token).toString();
    }

    public static String getQuestionPdfEmailUrl(String token) {
        // getPdfEmailUrl forwards here.
        return buildUrl("v1_email/teacher/question-pdf?").append("&token=" + token).toString();
    }

    /**
     * 错题讲解--错题列表
     */
    public static String getErrorAnswerListUrl(String token,
                                               String classId,
                                               String orderTime,
                                               String errorRate,
                                               String pageNum,
                                               String pageSize) {
        // The page arguments are strings passed through verbatim. The signature takes pageNum
        // before pageSize, but the URL sends page_size first. getWrongBookQuestionsUrl forwards
        // here with the same order.
        return buildUrl("v1_answer/teacher/get-error-answer-list?")
                .append("&token=" + token)
                .append("&class_id=" + classId)
                .append("&order_time=" + orderTime)
                .append("&error_rate=" + errorRate)
                .append("&page_size=" + pageSize)
                .append("&page_num=" + pageNum).toString();
    }

    /**
     * 错题讲解--错题学生订正列表
     */
    public static String getStudentErrorReviseListUrl(String token, String classId) {
        // class_id follows the token unchecked.
        return buildUrl("v1_answer/teacher/get-student-error-revise-list?")
                .append("&token=" + token)
                .append("&class_id=" + classId)
                .toString();
    }

    public static String getErrorAnswerReviseRemindUrl(String token) {
        // The revise reminder carries only the token.
        return buildUrl("v1_answer/teacher/error-answer-revise-remind?")
                .append("&token=" + token).toString();
    }

    public static String getHomeworkReviseListUrl(String token, String homeworkId) {
        // homeworkId is sent as homework_id after the token.
        return buildUrl("v1_homework/teacher/get-homework-revise-list?")
                .append("&token=" + token)
                .append("&homework_id=" + homeworkId)
                .toString();
    }

    public static String getHomeworkReviseRemindUrl(String token) {
        // Only the token is sent.
        return buildUrl("v1_homework/teacher/homework-revise-remind?")
                .append("&token=" + token)
                .toString();
    }

    /**
     * 获取学生的单词本列表
     */
    public static String getStudentWordsListUrl(String token) {
        // This path has no "v1_" prefix but still goes through buildUrl, so it carries the same
        // shared parameters.
        return buildUrl("gym/teacher/get-student-words-list?")
                .append("&token=" + token)
                .toString();
    }

    /**
     * 获取学生的单词本详情
     */
    public static String getStudentWordsDetailUrl(String token) {
        return buildUrl("gym/teacher/get-student-words-detail?")
                .append("&token=" + token)
                .toString();
    }

    //获取经验规则表
    public static String getExpRuleUrl(String token) {
        // The v2 activity paths go through the same buildUrl as the v1 paths, so only the path
        // segment differs. getMyLevelUrl forwards here.
        return buildUrl("v2_activity/user/exp-rule?")
                .append("&token=" + token)
                .toString();
    }

    //获取经验记录列表
    public static String getExpRecordUrl(String token) {
        // getExpValueListUrl forwards here.
        return buildUrl("v2_activity/user/exp-record?")
                .append("&token=" + token)
                .toString();
    }

    public static String getActivityListUrl(String token) {
        return buildUrl("v2_activity/main/list?")
                .append("&token=" + token)
                .toString();
    }

    public static String getActivityDetailUrl(String token) {
        // getEarnGoldDetailUrl forwards here.
        return buildUrl("v2_activity/main/detail?")
                .append("&token=" + token)
                .toString();
    }

    public static String getRedPkgJoinListUrl(String token) {
        // getJoinTeacherListUrl forwards here.
        return buildUrl("v2_activity/red-pkg/join-list?")
                .append("&token=" + token)
                .toString();
    }

    public static String getRedPkgPreListUrl(String token) {
        // getRedPkgInfoUrl forwards here.
        return buildUrl("v2_activity/red-pkg/pre-list?")
                .append("&token=" + token)
                .toString();
    }

    public static String getRedPkgRewardUrl(String token) {
        // The reward request puts only the token in the URL.
        return buildUrl("v2_activity/red-pkg/reward?")
                .append("&token=" + token)
                .toString();
    }

    public static String getPrivacyProtocolUrl() {
        // This is a fixed address that ignores the debug server choice.
        return "https://ssweb.teachapp.example/protocol/privacy-protocol-middle-teacher.html";
    }

    // The builders below are the names later screens call; most of them reach an endpoint above.

    public static String getCreateGroupUrl(String token, String groupName) {
        // The name travels in the request body.
        return getCreateGroupUrl(token);
    }

    /**
     * A group's questions, filtered by section, difficulty and subject.
     */
    public static String getHomeworkListUrl(String token, String groupId, String sectionId,
            String difficulty, String subjectId, int pageNum, int pageSize) {
        // Reaches the same personal question endpoint as getPersonalQuestionsUrl, not
        // get-homework-list. Only token and group_id are always present. sectionId is sent as
        // coursesection_id, subjectId as subject, and each of those, like difficulty, only when
        // non-empty. Paging comes last, with the number before the size.
        StringBuffer sb = buildUrl("v1_tiku/personal/get-questions?");
        sb.append("&token=" + token);
        sb.append("&group_id=" + groupId);
        if (!TextUtils.isEmpty(sectionId)) {
            sb.append("&coursesection_id=" + sectionId);
        }
        if (!TextUtils.isEmpty(difficulty)) {
            sb.append("&difficulty=" + difficulty);
        }
        if (!TextUtils.isEmpty(subjectId)) {
            sb.append("&subject=" + subjectId);
        }
        sb.append("&page_num=" + pageNum);
        sb.append("&page_size=" + pageSize);
        return sb.toString();
    }

    public static String getAnalysisUrl(String token, int questionType, String homeworkId, String questionId) {
        // Passes through in the same argument order, so the result equals getQuestionUrl's.
        return getQuestionUrl(token, questionType, homeworkId, questionId);
    }

    public static String getCompositeAnalysisUrl(String token, String questionId, String homeworkId, int questionType) {
        // Produces exactly the getCorrectQuestionUrl URL.
        return getCorrectQuestionUrl(token, questionId, homeworkId, questionType);
    }

    public static String getCompositionAnswersUrl(String token, String questionId, String homeworkId, int questionType) {
        // Produces the same URL as getCompositeAnalysisUrl.
        return getCorrectQuestionUrl(token, questionId, homeworkId, questionType);
    }

    public static String getCompositionCommentUrl(String token, String homeworkId, String questionId) {
        // homework_id and question_id follow the token. Neither is checked for emptiness.
        return buildUrl("v1_answer/teacher/get-composition-tags?").append("&token=" + token)
                .append("&homework_id=" + homeworkId).append("&question_id=" + questionId).toString();
    }

    public static String getCompositionLabelsUrl(String token, String answerId) {
        // answer_id is appended verbatim.
        return buildUrl("v1_answer/teacher/get-answer-tags?").append("&token=" + token)
                .append("&answer_id=" + answerId).toString();
    }

    public static String getLabelsUrl(String token) {
        // The tag list is fetched using the token alone.
        return buildUrl("v1_answer/teacher/get-tags?").append("&token=" + token).toString();
    }

    public static String getAddLabelUrl(String token, String type, String content) {
        // Only content goes through encode. For example, "good work & effort" becomes
        // "good+work+%26+effort", so its "&" cannot start a new parameter. type is appended raw.
        return buildUrl("v1_answer/teacher/add-tag?").append("&token=" + token)
                .append("&type=" + type).append("&content=" + encode(content)).toString();
    }

    public static String getDeleteLabelUrl(String token, String tagId, String answerId) {
        // token and tag_id are always sent.
        StringBuffer sb = buildUrl("v1_answer/teacher/delete-tag?");
        sb.append("&token=" + token);
        sb.append("&tag_id=" + tagId);
        // answer_id is added only when non-empty.
        if (!TextUtils.isEmpty(answerId)) {
            sb.append("&answer_id=" + answerId);
        }
        return sb.toString();
    }

    /**
     * Sets the answer's tags to the given tag ids.
     */
    public static String getSubmitLabelsUrl(String token, String answerId, String homeworkQuestionId, List tagIds) {
        // Joins the tag ids with commas. For example, ids 3, 7 and 9 give "3,7,9". A null or empty
        // list leaves the text empty, so the URL ends with a bare "&tag_ids=".
        StringBuilder ids = new StringBuilder();
        if (tagIds != null) {
            for (Object id : tagIds) {
                // A comma goes before every id except the first, so there is no leading or
                // trailing comma.
                if (ids.length() > 0) {
                    ids.append(",");
                }
                // append(Object) goes through String.valueOf, so a null element becomes the text
                // "null" and other objects use their toString.
                ids.append(id);
            }
        }
        // The joined ids are not escaped, so the commas appear literally in the query.
        return buildUrl("v1_answer/teacher/submit-tags?").append("&token=" + token)
                .append("&answer_id=" + answerId).append("&homework_question_id=" + homeworkQuestionId)
                .append("&tag_ids=" + ids).toString();
    }

    public static String getAssignUrl(String token) {
        // Same URL as getAddToGroupUrl.
        return getAddToGroupUrl(token);
    }

    public static String getMoveUrl(String token) {
        // This and the next two aliases all return getMoveToGroupUrl's URL.
        return getMoveToGroupUrl(token);
    }

    public static String getMoveQuestionsUrl(String token) {
        return getMoveToGroupUrl(token);
    }

    public static String getTransferGroupQuestionsUrl(String token) {
        return getMoveToGroupUrl(token);
    }

    public static String getCopyQuestionsUrl(String token) {
        // This and getCopyGroupQuestionsUrl both return getCopyToGroupUrl's URL.
        return getCopyToGroupUrl(token);
    }

    public static String getCopyGroupQuestionsUrl(String token) {
        return getCopyToGroupUrl(token);
    }

    public static String getDeleteQuestionsUrl(String token) {
        // This and getDeleteGroupQuestionsUrl both return getDeleteFromGroupUrl's URL.
        return getDeleteFromGroupUrl(token);
    }

    public static String getDeleteGroupQuestionsUrl(String token) {
        return getDeleteFromGroupUrl(token);
    }

    public static String getSortGroupQuestionsUrl(String token) {
        // Same URL as getResortGroupUrl.
        return getResortGroupUrl(token);
    }

    public static String getRenameGroupUrl(String token) {
        // Renaming uses the edit-group endpoint.
        return getEditGroupUrl(token);
    }

    public static String getCollectUrl(String token) {
        // Same URL as getCollectPackageUrl.
        return getCollectPackageUrl(token);
    }

    /**
     * Questions of a question group, by page: out, difficulty, collect and question type filter
     * them.
     */
    public static String getGroupQuestionsUrl(String token, String groupId, String out, String difficulty,
            String collect, String questionType, int pageNum, int pageSize) {
        // Reorders the arguments for getPersonalQuestionsUrl, which expects question type, out,
        // collect, difficulty after the group id. Here they arrive as out, difficulty, collect,
        // question type. Changing either signature means updating this mapping.
        return getPersonalQuestionsUrl(token, groupId, questionType, out, collect, difficulty, pageNum, pageSize);
    }

    public static String getPackageQuestionsUrl(String token, String packageId, int subType, int groupType) {
        // This is a straight pass-through, so the -1 sub type rule of getPackageDetailsUrl
        // applies.
        return getPackageDetailsUrl(token, packageId, subType, groupType);
    }

    public static String getRecommendGroupListUrl(String groupType, String teachId, String bookId, String token) {
        // The argument order already matches getPackageListUrl, so no defaults are applied.
        return getPackageListUrl(groupType, teachId, bookId, token);
    }

    public static String getSectionQuestionsUrl(String token, String teachingId, String jiaocaiId,
            String teachingAssistId, String sectionId, int pageNum, int pageSize) {
        // Maps sectionId to coursesection_id through getCourseSectionRecommendUrl, so the fixed
        // filters and 0 defaults apply.
        return getCourseSectionRecommendUrl(token, teachingId, jiaocaiId, teachingAssistId, sectionId, pageNum, pageSize);
    }

    public static String getSectionAllQuestionsUrl(String token, String sectionId, String teachingAssistId,
            String questionType, String out, String collect, String difficulty, int pageNum, int pageSize) {
        // Moves sectionId ahead of teachingAssistId to match getCourseSectionQuestionUrl, whose
        // empty-filter defaults then apply.
        return getCourseSectionQuestionUrl(token, sectionId, teachingAssistId, questionType, out, collect,
                difficulty, pageNum, pageSize);
    }

    public static String getKnowledgeQuestionsUrl(String token, String teachingId, String jiaocaiId,
            String knowledgeId, int pageNum, int pageSize) {
        // The six-argument overload sends the fixed recommend filters through
        // getKnowledgeRecommendUrl.
        return getKnowledgeRecommendUrl(token, teachingId, jiaocaiId, knowledgeId, pageNum, pageSize);
    }

    /**
     * A knowledge point's questions for an edition, period and subject.
     */
    public static String getKnowledgeQuestionsUrl(String token, String knowledgeId, String editionId,
            String periodId, String subjectId, int pageNum, int pageSize) {
        // Uses the same path as getKnowledgeQuestionUrl but sends edition_id, period_id and
        // subject_id instead of the filters. No pair is omitted or defaulted, and paging comes
        // with the number first.
        return buildUrl("v1_tiku/knowledge/question?").append("&token=" + token)
                .append("&knowledge_id=" + knowledgeId).append("&edition_id=" + editionId)
                .append("&period_id=" + periodId).append("&subject_id=" + subjectId)
                .append("&page_num=" + pageNum).append("&page_size=" + pageSize).toString();
    }

    public static String getKnowledgeAllQuestionsUrl(String token, String knowledgeId, String questionType,
            String out, String collect, String difficulty, int pageNum, int pageSize) {
        // Same argument order, so the defaults of getKnowledgeQuestionUrl apply.
        return getKnowledgeQuestionUrl(token, knowledgeId, questionType, out, collect, difficulty, pageNum, pageSize);
    }

    public static String getIssueQuestionsUrl(String token, String teachingId, String jiaocaiId,
            String issueId, String knowledgeId, int pageNum, int pageSize) {
        // Passes its arguments unchanged to getIssueRecommendUrl.
        return getIssueRecommendUrl(token, teachingId, jiaocaiId, issueId, knowledgeId, pageNum, pageSize);
    }

    public static String getIssueAllQuestionsUrl(String token, String issueId, String knowledgeId,
            String questionType, String out, String collect, String difficulty, int pageNum, int pageSize) {
        // Passes its arguments unchanged to getIssueQuestionUrl.
        return getIssueQuestionUrl(token, issueId, knowledgeId, questionType, out, collect, difficulty, pageNum, pageSize);
    }

    /**
     * A paper's questions for an edition, period and subject.
     */
    public static String getPaperQuestionsUrl(String token, String paperId, String editionId,
            String periodId, String subjectId, int pageNum, int pageSize) {
        // Every pair is always appended, even when empty, with the page number before the size.
        return buildUrl("v1_tiku/paper/get-questions?").append("&token=" + token)
                .append("&paper_id=" + paperId).append("&edition_id=" + editionId)
                .append("&period_id=" + periodId).append("&subject_id=" + subjectId)
                .append("&page_num=" + pageNum).append("&page_size=" + pageSize).toString();
    }

    public static String getWrongBookQuestionsUrl(String token, String classId, String orderTime,
            String errorRate, String pageNum, String pageSize) {
        // The page values stay strings and reach the URL size first.
        return getErrorAnswerListUrl(token, classId, orderTime, errorRate, pageNum, pageSize);
    }

    public static String getChapterListUrl(String token, String teachingAssistId) {
        // This and getSectionListUrl return the same getCourseSectionUrl URL.
        return getCourseSectionUrl(token, teachingAssistId);
    }

    public static String getSectionListUrl(String token, String teachingAssistId) {
        return getCourseSectionUrl(token, teachingAssistId);
    }

    public static String getSectionPackageListUrl(String token, String sectionId) {
        // sectionId becomes coursesectionid, which is left out when empty.
        return getPreviewPackageUrl(token, sectionId);
    }

    public static String getPreviewSectionListUrl(String token) {
        // Sends only the token, because getDefaultCategoryUrl omits grade.
        return getDefaultCategoryUrl(token);
    }

    public static String getExtraQuestionsUrl(String token) {
        // Same URL as getChooseCbQuestionsUrl.
        return getChooseCbQuestionsUrl(token);
    }

    public static String getExportPdfUrl(String token) {
        // Same URL as getQuestionsPdfUrl.
        return getQuestionsPdfUrl(token);
    }

    public static String getPdfEmailUrl(String token) {
        // Same URL as getQuestionPdfEmailUrl.
        return getQuestionPdfEmailUrl(token);
    }

    public static String getSyncInfoUrl(String token, String teachId, String bookId) {
        // Moves the token from first to last to fit getSynPageUrl's signature.
        return getSynPageUrl(teachId, bookId, token);
    }

    /**
     * The teaching materials the teacher can choose from.
     */
    public static String getTeachUrl(String token) {
        // The teaching material list is fetched using the token alone.
        return buildUrl("v1_tiku/teacher/get-teachmaterial-list?").append("&token=" + token).toString();
    }

    /**
     * The books of a teaching material, with the assist books of one of them.
     */
    public static String getBookUrl(String token, String teachingId, String jiaocaiId) {
        // teaching_id is always sent.
        StringBuffer sb = buildUrl("v1_tiku/teacher/get-book-list?");
        sb.append("&token=" + token);
        sb.append("&teaching_id=" + teachingId);
        // jiaocai_id is added only when non-empty.
        if (!TextUtils.isEmpty(jiaocaiId)) {
            sb.append("&jiaocai_id=" + jiaocaiId);
        }
        return sb.toString();
    }

    public static String getTextbookListUrl(String token) {
        // The one-argument overload uses the teachmaterial endpoint.
        return getTeachMaterialTextbookUrl(token);
    }

    public static String getTextbookListUrl(String token, String teachingId) {
        // This two-argument overload uses a different endpoint from the one-argument form.
        // teaching_id is appended even when empty.
        return buildUrl("v1_recommend/main/get-textbook-list?").append("&token=" + token)
                .append("&teaching_id=" + teachingId).toString();
    }

    public static String getTimerHomeworkDetailUrl(String token, String crontabId) {
        // Timer homework names map to the crontab builders. This alias and the three after it each
        // forward one to one.
        return getCrontabHomeworkDetailUrl(token, crontabId);
    }

    public static String getPublishTimerHomeworkUrl(String token) {
        return getAssignCrontabHomeworkUrl(token);
    }

    public static String getDeleteTimerHomeworkUrl(String token) {
        return getDelCrontabHomeworkUrl(token);
    }

    public static String getUpdateTimerHomeworkUrl(String token) {
        return getCrontabUpdateInfoUrl(token);
    }

    public static String getResetDeadlineUrl(String token) {
        // Same URL as getUpdateEndtimeUrl.
        return getUpdateEndtimeUrl(token);
    }

    public static String getUrgeHomeworkUrl(String token) {
        // Same URL as getRemindUrl.
        return getRemindUrl(token);
    }

    public static String getUnsubmittedStudentsUrl(String token, String homeworkId) {
        // Same URL as getSubmitStudentsDetailUrl.
        return getSubmitStudentsDetailUrl(token, homeworkId);
    }

    public static String getShareInfoUrl(String token) {
        // This and getShareUrl both return getShareContentUrl's URL.
        return getShareContentUrl(token);
    }

    public static String getShareUrl(String token) {
        return getShareContentUrl(token);
    }

    /**
     * The page a class invitation links to.
     */
    public static String getClassShareUrl(String groupNo) {
        // Follows the debug base address but skips buildUrl, so it has no shared parameters.
        // group_no is the only query pair and is appended verbatim.
        return getApiBaseUrl() + "share/class.html?group_no=" + groupNo;
    }

    public static String getEarnGoldDetailUrl(String token) {
        // Same URL as getActivityDetailUrl.
        return getActivityDetailUrl(token);
    }

    public static String getJoinTeacherListUrl(String token) {
        // Same URL as getRedPkgJoinListUrl.
        return getRedPkgJoinListUrl(token);
    }

    public static String getRedPkgInfoUrl(String token) {
        // Same URL as getRedPkgPreListUrl.
        return getRedPkgPreListUrl(token);
    }

    public static String getExpValueListUrl(String token) {
        // Same URL as getExpRecordUrl.
        return getExpRecordUrl(token);
    }

    public static String getMyLevelUrl(String token) {
        // Same URL as getExpRuleUrl.
        return getExpRuleUrl(token);
    }

    public static String getInviteCodeUrl(String token) {
        // Fetching the invite code puts only the token in the URL.
        return buildUrl("v1_user/teacher/get-invite-code?").append("&token=" + token).toString();
    }

    public static String getCertStatusUrl(String token) {
        // The certification status is read using the token alone.
        return buildUrl("v1_activity/teacher-certification/get-status?").append("&token=" + token).toString();
    }

    public static String getCertUploadUrl(String token) {
        // Only the token is in the URL for the certification upload.
        return buildUrl("v1_activity/teacher-certification/upload?").append("&token=" + token).toString();
    }

    public static String getVerifyPasswordUrl(String token) {
        // The password being checked is not in the query; only the token is appended.
        return buildUrl("v1_user/teacher/verify-password?").append("&token=" + token).toString();
    }

    public static String getFeaturesIntroduceUrl() {
        // Follows getApiBaseUrl, so it changes with the debug server, and it adds no query string.
        return getApiBaseUrl() + "help/features_teacher.html";
    }

    /**
     * Percent-encodes one query value as UTF-8 with form encoding, so a space becomes "+" and "&"
     * becomes "%26". Null maps to an empty string.
     */
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 were reported unsupported, the raw value is returned unescaped instead of
            // failing the whole URL.
            return value;
        }
    }
}
