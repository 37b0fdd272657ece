/*
 * Builds request URLs, and for some calls a POST form field, for a teacher client's HTTP API;
 * nothing here sends a request. Most builders take a base from getUrlPrefix, append an endpoint
 * path and "?data=", then fill a JSONObject with source, version, a transaction name and
 * call-specific keys and append it URL-encoded as UTF-8. The password-bearing builders return the
 * path with no query and instead add the JSON, unencoded, as a "data" pair to a list the caller
 * passes in. A later group uses getPhpUrlPrefix and plain key=value query parameters, and two
 * methods return a bare endpoint. The static DEBUG flag, set through enableDebug, picks the host
 * for every URL built after it changes.
 */
package com.cyvorio.teacher.base.http.services;

import android.text.TextUtils;

import com.cyvorio.teacher.App;
import com.cyvorio.teacher.base.database.bean.AnswerItem;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.cyvorio.wb.framework.utils.AppPkgUtils;
import com.cyvorio.wb.framework.utils.BaseApp;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineServices {
    /**
     * Starts false, so the release host is used until enableDebug(true) runs. Both prefix methods
     * read it on every call, so URLs already returned keep the host that was current when they
     * were built.
     */
    private static boolean DEBUG = false;
    
    /**
     * Switches the host for all later getUrlPrefix and getPhpUrlPrefix results, and through them
     * every builder in this class; call it before building URLs, because strings already returned
     * are not touched.
     */
    public static void enableDebug(boolean isEnable) {
    	DEBUG = isEnable;
	}

    /**
     * Returns the base that the JSON-style builders prepend. Both branches end with a slash, which
     * is why each builder appends a path such as "Teacher/User.aspx" directly without adding a
     * separator.
     */
    public static String getUrlPrefix() {
        StringBuffer sb = new StringBuffer();
        if (DEBUG) {
            sb.append("http://192.168.1.52:81/test/");
        }else {
            sb.append("http://napi.edu-api.example/code/2.2.0/");
        }
        return sb.toString();
    }
    
    /**
     * Returns the base for the query-parameter builders such as getTeachMaterialUrl. Like
     * getUrlPrefix it ends with a slash, so paths beginning "v1_tiku/" join onto it directly.
     */
    public static String getPhpUrlPrefix(){
        StringBuffer sb = new StringBuffer();
        if (DEBUG) {
            sb.append("http://192.168.1.49/");
        } else {
            sb.append("http://api.edu-api.example/");
        }
        return sb.toString();
    }

    /**
     * 登录
     *
     * @param formParams receives form field "data" (password included), to be POSTed to the
     *                   returned URL, which carries no query
     */
    public static String getLoginUrl(String username, String password,
                                     List<BasicNameValuePair> formParams) {
        // The returned string is only base plus path; the credentials travel in formParams, which
        // must be a non-null, mutable list because the "data" pair is appended to it. If
        // formParams is null, cannot be added to, or anything else in the try throws, the catch
        // swallows the exception, the list gets no "data" pair, and the URL is still returned as
        // if all went well.
        StringBuffer sb = new StringBuffer();

        // Path case differs between builders ("teacher/user.aspx" here, "Teacher/User.aspx" in
        // others); each builder sends its path exactly as written.
        sb.append(getUrlPrefix());
        sb.append("teacher/user.aspx");
        try {
            JSONObject jsonObj = new JSONObject();
            // The source and version pair opens most payloads in this class; version is the app's
            // version code read from the application context, so the same code goes out with every
            // request from one build.
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "login");
            jsonObj.put("loginName", username);
            jsonObj.put("password", password);
            // deviceToken is put as an empty string, so the key is present in the JSON with no
            // value rather than left out.
            jsonObj.put("deviceToken", "");

            // The JSON string is stored raw in the form value, not run through URLEncoder as in
            // the query builders; escaping is left to whatever later encodes formParams.
            formParams.add(new BasicNameValuePair("data", jsonObj.toString()));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 注册
     *
     * @param formParams receives form field "data" (password included), to be POSTed to the
     *                   returned URL, which carries no query
     */
    public static String getRegisteUrl(UserItem userItem, String grade,
                                       String className, List<BasicNameValuePair> formParams) {
        // Copies the account fields from userItem, plus the grade and class name chosen at
        // sign-up, into one register payload. Like getLoginUrl it returns only base plus path and
        // delivers the payload through formParams; a null userItem throws inside the try, is
        // swallowed, and leaves formParams unchanged.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("teacher/user.aspx");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "register");
            jsonObj.put("loginName", userItem.loginName);
            jsonObj.put("userName", userItem.userName);
            jsonObj.put("sex", userItem.sex);
            jsonObj.put("subjectCode", userItem.subjectCode);
            jsonObj.put("password", userItem.password);
            // The bean's school and city fields go out as schoolID and cityID, so the JSON key
            // names differ from the UserItem field names.
            jsonObj.put("schoolID", userItem.school);
            jsonObj.put("cityID", userItem.city);
            jsonObj.put("schoolName", userItem.schoolName);

            jsonObj.put("grade", grade);
            jsonObj.put("className", className);
            formParams.add(new BasicNameValuePair("data", jsonObj.toString()));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 验证邀请码
     *
     * @param inviteCode
     */
    public static String getValidateInviteCodeUrl(String inviteCode) {
        // Shows the shape most builders below follow: base, path, "?data=", then the URL-encoded
        // JSON. If building or encoding throws, the catch leaves the string ending at "?data="
        // with an empty value, and the caller receives it with no error signal.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/User.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "validateInviteCode");
            jsonObj.put("inviteCode", inviteCode);
            // URLEncoder turns the JSON punctuation into percent escapes and spaces into +, so for
            // example {"a":"b"} becomes %7B%22a%22%3A%22b%22%7D; this keeps the whole payload
            // inside the single data parameter even when values contain & or =.
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 注册检测手机号码
     *
     * @param phoneNum
     */
    public static String getValidatePhoneNum4Regist(String phoneNum) {
        // Sends the number under loginName with the validateLoginName transaction, whereas the
        // forget-password check below sends it under mobile; the two builders differ only in that
        // key and the transaction name.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/User.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "validateLoginName");
            jsonObj.put("loginName", phoneNum);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 忘记密码检测手机号码
     *
     * @param phoneNum
     */
    public static String getValidatePhoneNum4ForgetPass(String phoneNum) {
        // Same request shape as the registration check, but with the
        // validateLoginNameByForgetPassword transaction and the number under mobile.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/User.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "validateLoginNameByForgetPassword");
            jsonObj.put("mobile", phoneNum);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 发送手机验证码
     *
     * @param mobile
     */
    public static String getSendSmsCode4Regist(String mobile) {
        // The registration and forget-password SMS builders both send the number under mobile and
        // differ only in transaction name, sendMobileCode here.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/User.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "sendMobileCode");
            jsonObj.put("mobile", mobile);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 发送手机验证码
     *
     * @param mobile
     */
    public static String getSendSmsCode4ForgetPass(String mobile) {
        // Identical to getSendSmsCode4Regist apart from the sendCodeByForgetPassword transaction.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/User.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "sendCodeByForgetPassword");
            jsonObj.put("mobile", mobile);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 验证码验证
     *
     * @param mobile
     * @param PassCode
     */
    public static String getConfirmSmsCodeUrl(String mobile, String PassCode) {
        // Pairs the number with the code the user entered, which goes out under passCode in a
        // validatePasswordCode request; both values are plain JSON strings before the whole object
        // is encoded.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/User.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "validatePasswordCode");
            jsonObj.put("mobile", mobile);
            jsonObj.put("passCode", PassCode);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 根据城市查找学校
     *
     * @param cityID
     */
    public static String getSearchSchoolByCityIdUrl(String cityID) {
        // Looks schools up by city ID; getSearchSchoolUrl further down searches by a free-text key
        // under the searchSchool transaction instead.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/User.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "searchSchoolByCityID");
            jsonObj.put("cityID", cityID);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 注销
     *
     * @param token
     */
    public static String getLogoutUrl(String token) {
        // Sends the session token under the logOut transaction on the user endpoint; like the
        // other query builders, a failure leaves the data parameter empty.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/User.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "logOut");
            jsonObj.put("token", token);
            jsonObj.put("deviceToken", "deviceToken");
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 检查版本更新
     *
     * @param token
     */
    public static String getCheckVersionUrl(String token) {
        // Targets Version.aspx directly under the base rather than under the Teacher path, and the
        // payload has no transaction key. The version code is read through BaseApp's context here
        // rather than App's.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Version.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("token", token);
            jsonObj.put("version", AppPkgUtils.getVersionCode(BaseApp.getAppContext()));
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 添加班级
     */
    public static String getAddClassUrl(String token, String courseId,
                                        String gradeId, String className) {
        // Parameter and key names differ: gradeId goes out as grade and courseId as courseID, next
        // to the class name under the createClass transaction.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Class.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "createClass");
            jsonObj.put("token", token);
            jsonObj.put("grade", gradeId);
            jsonObj.put("courseID", courseId);
            jsonObj.put("className", className);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }
    /**
     * 获取小节列表
     * @param token
     * @param bookId
     * @param courseId
     */
    public static String getSectionsUrl(String token,String bookId,String courseId){
    	// Uses the same getSection transaction as getSectionListUrl but also sends courseId under
    	// assistID; the two builders differ only by that extra key.
    	StringBuffer sb = new StringBuffer();
    	
    	sb.append(getUrlPrefix());
    	sb.append("Teacher/Homework.aspx");
    	sb.append("?data=");
    	try {
    		JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "getSection");
            jsonObj.put("token", token);
            jsonObj.put("assistID", courseId);
            jsonObj.put("textBookID", bookId);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
		} catch (Exception e) {
		}
    	return sb.toString();
    }
    /**
     * 删除班级
     *
     * @param token
     * @param classId
     * @param formParams receives form field "data" (password included), to be POSTed to the
     *                   returned URL, which carries no query
     */
    public static String getDeleteClassUrl(String token, String classId,String passsword,
                                           List<BasicNameValuePair> formParams) {
        // Takes the account password, so like the other password-bearing builders it puts the JSON
        // into formParams and returns the Class.aspx URL with no query; on any exception the list
        // is left without a data pair.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Class.aspx");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "deleteClass");
            jsonObj.put("token", token);
            jsonObj.put("classID", classId);
            jsonObj.put("password", passsword);
            formParams.add(new BasicNameValuePair("data", jsonObj.toString()));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 获取班级列表
     */
    public static String getClassListUrl(String token) {
        // Lists classes with the myClass transaction; the token is the only identifying value in
        // the payload.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Class.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "myClass");
            jsonObj.put("token", token);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 关闭、打开班级
     */
    public static String getCloseClassUrl(String token, String classId,
                                          boolean isClose) {
        // Closing and reopening a class both go through the closeClass transaction, so the two
        // actions differ only in the isClose flag.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Class.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "closeClass");
            jsonObj.put("token", token);
            jsonObj.put("classID", classId);
            // The boolean becomes a one-letter string, true to "Y" and false to "N", rather than a
            // JSON boolean.
            jsonObj.put("isClose", isClose ? "Y" : "N");
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 修改用户名
     *
     * @param token
     */
    public static String getChangeUserNameUrl(String token, String userName) {
        // Sends the new display name through the modifyUserName transaction, unlike
        // getUpdateUserInfo, which edits caller-named fields through modifyInfo.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/User.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "modifyUserName");
            jsonObj.put("token", token);
            jsonObj.put("userName", userName);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 修改密码
     *
     * @param formParams receives form field "data" (password included), to be POSTed to the
     *                   returned URL, which carries no query
     */
    public static String getChangePasswordUrl(String token, String newPwd,
                                              String oldPwd, List<BasicNameValuePair> formParams) {
        // Like the three-argument getUpdatePassword, sends token, password and oldPassword under
        // modifyPassword through formParams, but takes the token as a parameter instead of reading
        // it from the login service. The returned URL has no query.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/User.aspx");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("transaction", "modifyPassword");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("token", token);
            jsonObj.put("password", newPwd);
            jsonObj.put("oldPassword", oldPwd);
            formParams.add(new BasicNameValuePair("data", jsonObj.toString()));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 上传头像
     *
     * @param token
     */
    public static String getUploadUserHeadImgUrl(String token) {
        // Builds a modifyInfo request whose headPhoto value is an empty string; the token alone
        // identifies the user, and the returned URL carries no image data.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("teacher/user.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "modifyInfo");
            jsonObj.put("token", token);
            jsonObj.put("headPhoto", "");
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 更新个人信息
     *
     * @param strName
     * @param strValue
     * @param token
     */
    public static String getUpdateUserInfo(String strName, String strValue,
                                           String token) {
        // Edits one profile field chosen by the caller: strName becomes the JSON key and strValue
        // its value, so ("sex", "1") adds "sex":"1" beside the token.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("teacher/user.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "modifyInfo");
            jsonObj.put("token", token);
            // Because the key comes from the caller, a strName of token, source, version or
            // transaction replaces the value put above. A null strValue removes the key rather
            // than sending null, and a null strName makes put throw, which leaves the data
            // parameter empty.
            jsonObj.put(strName, strValue);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 更新学校
     *
     * @param basicNameValuePairs
     * @param token
     */
    public static String getUpdateSchoolInfo(
            BasicNameValuePair[] basicNameValuePairs, String token) {
        // Applies every pair in basicNameValuePairs to one modifyInfo payload, so several profile
        // fields can change in a single request.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("teacher/user.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "modifyInfo");
            jsonObj.put("token", token);

            // Each pair becomes a key and its value; a later pair with the same name overwrites an
            // earlier one, and a pair named token or transaction replaces the value put just
            // above. A null array throws here and the data parameter comes out empty.
            for (BasicNameValuePair basicNameValuePair : basicNameValuePairs) {
                jsonObj.put(basicNameValuePair.getName(),
                        basicNameValuePair.getValue());
            }

            for (BasicNameValuePair basicNameValuePair : basicNameValuePairs) {
                jsonObj.put(basicNameValuePair.getName(),
                        basicNameValuePair.getValue());
            }
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 登录后修改密码
     *
     * @param newPwd
     * @param oldPwd
     * @param formParams receives form field "data" (password included), to be POSTed to the
     *                   returned URL, which carries no query
     */
    public static String getUpdatePassword(String newPwd, String oldPwd,
                                           List<BasicNameValuePair> formParams) {
        // Reads the token from the login service rather than taking it as a parameter, so it
        // depends on a logged-in user: if the service or its user is null, the
        // NullPointerException at the token lookup is caught and formParams gets nothing.
        StringBuffer sb = new StringBuffer();

        // The service lookup and cast run outside the try, so a ClassCastException from an
        // unexpected service object reaches the caller, while every failure after this point is
        // swallowed.
        LoginService login = (LoginService) BaseApp.getAppContext()
                .getSystemService("com.knownbox.wb.teacher_login_service");

        sb.append(getUrlPrefix());
        sb.append("teacher/user.aspx");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "modifyPassword");
            jsonObj.put("token", login.getLoginUser().token);
            jsonObj.put("password", newPwd);
            jsonObj.put("oldPassword", oldPwd);
            formParams.add(new BasicNameValuePair("data", jsonObj.toString()));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 修改密码
     *
     * @param loginName 作为token提交
     * @param mobile
     * @param password
     * @param formParams receives form field "data" (password included), to be POSTed to the
     *                   returned URL, which carries no query
     */
    public static String getUpdatePassword(String loginName, String mobile,
                                           String password, List<BasicNameValuePair> formParams) {
        // Sets a password without a session under unLoginModifyPassword, pairing the mobile number
        // with the new password. As with the other password builders, the returned URL has no
        // query and the data pair goes into formParams.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("teacher/user.aspx");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "unLoginModifyPassword");
            jsonObj.put("token", loginName);
            jsonObj.put("mobile", mobile);
            jsonObj.put("password", password);
            formParams.add(new BasicNameValuePair("data", jsonObj.toString()));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 更新新特性
     */
    public static String getNewFeaturesUrl() {
        // Returns a fixed page address under the current base with no data parameter; like
        // getHomeworkPostUrl it joins the strings by concatenation instead of a StringBuffer.
        String url = getUrlPrefix();
        return url + "teacher/NewFeaturePhone.aspx";
    }

    /**
     * 提交反馈意见
     */
    public static String getSuggestionUrl(String suggest) {
        // Takes the token from the login service, so the caller passes only the suggestion text; a
        // null service or user leaves the data parameter empty because the NullPointerException is
        // swallowed.
        StringBuffer sb = new StringBuffer();

        LoginService login = (LoginService) BaseApp.getAppContext()
                .getSystemService("com.knownbox.wb.teacher_login_service");

        sb.append(getUrlPrefix());
        sb.append("teacher/user.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "suggest");
            jsonObj.put("token", login.getLoginUser().token);
            jsonObj.put("suggestion", suggest);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 获取生成邀请码的url
     */
    public static final String getInviteCodeUrl() {
        // Requests an invite code under the createInviteCode transaction, with the token read from
        // the login service and the same failure behavior as getSuggestionUrl. Declaring this
        // static method final only stops a subclass from hiding it.
        StringBuffer sb = new StringBuffer();

        LoginService login = (LoginService) BaseApp.getAppContext()
                .getSystemService("com.knownbox.wb.teacher_login_service");

        sb.append(getUrlPrefix());
        sb.append("teacher/user.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "createInviteCode");
            jsonObj.put("token", login.getLoginUser().token);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }


    /**
     * shareType arrives as a String and is sent as a JSON string, while getTextBookUrl takes its
     * shareType as an int and sends a JSON number.
     */
    public static String getKnowledgePointUrl(String token,String shareType) {
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "getKnowledge");
            jsonObj.put("token", token);
            jsonObj.put("shareType", shareType);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 获取班级下的学生列表
     */
    public static String getStudentsInClassUrl(String token, String classId) {
        // Lists the students of one class, selected by the token together with classID.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Student.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "studentList");
            jsonObj.put("token", token);
            jsonObj.put("classID", classId);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 学生密码重置
     */
    public static String getResetStudentPwdUrl(String token, String stuId,
                                               String classId) {
        // Sends password as an explicit empty string, so the key is always present; the student is
        // identified by both studentID and classID.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Student.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "resetStudentPassword");
            jsonObj.put("token", token);
            jsonObj.put("studentID", stuId);
            jsonObj.put("classID", classId);
            jsonObj.put("password", "");
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 删除学生
     */
    public static String getDelStudentUrl(String token, String stuId,
                                          String classId) {
        // Uses the same identifiers as the password reset, with removeStudent as the transaction
        // and no password key.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Student.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "removeStudent");
            jsonObj.put("token", token);
            jsonObj.put("studentID", stuId);
            jsonObj.put("classID", classId);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 获取学生联系方式
     */
    public static String getContactInfoUrl(String stuId) {
        // Takes only the student ID, sent as userID, and reads the token from the login service;
        // as in getSuggestionUrl, a missing user or service leaves the data parameter empty.
        StringBuffer sb = new StringBuffer();

        LoginService login = (LoginService) BaseApp.getAppContext()
                .getSystemService("com.knownbox.wb.teacher_login_service");
        sb.append(getUrlPrefix());
        sb.append("Teacher/Student.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "studentInfo");
            jsonObj.put("token", login.getLoginUser().token);
            jsonObj.put("userID", stuId);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 查询作业列表
     */
    public static String getHomeworkListUrl(String token, int pageSize,
                                            long updateTime, int isAll, String lastHomeworkId) {
        // pageNum is fixed at "1", so the only paging value this builder can vary is
        // lastHomeworkId.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "getHomeworkList");
            jsonObj.put("token", token);
            jsonObj.put("pageNum", "1");
            // pageSize is turned into a string, so 20 goes out as "20", whereas updateTime (a
            // long) and isAll (an int) stay JSON numbers under updateTime and type.
            jsonObj.put("pageSize", "" + pageSize);
            jsonObj.put("updateTime", updateTime);
            jsonObj.put("type", isAll);
            // 最后一个作业的id
            if (!TextUtils.isEmpty(lastHomeworkId)) {
                jsonObj.put("lastHomeworkID", lastHomeworkId);
            }
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 翻译批改作业
     */
    public static String getTranslationAnswersUrl(String token,
                                                  String homeworkId, String questionId) {
        // Fetches answers for one translation question, identified by the homework and question
        // IDs under the translate transaction.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "translate");
            jsonObj.put("token", token);
            jsonObj.put("homeworkID", homeworkId);
            jsonObj.put("questionID", questionId);

            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 批改填空的标签
     *
     * @param token
     * @param homeworkId
     * @param questionId
     * @param tagId
     */
    public static String getTagDetailUrl(String token, String homeworkId,
                                         String questionId, String tagId) {
        // Adds tagID to the homework and question pair and sends type as the fixed string "do".
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "getTagDetail");
            jsonObj.put("token", token);
            jsonObj.put("homeworkID", homeworkId);
            jsonObj.put("questionID", questionId);
            jsonObj.put("tagID", tagId);
            jsonObj.put("type", "do");

            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 批改作文
     *
     * @param token
     * @param homeworkId
     * @param questionId
     */
    public static String getCompositionUrl(String token, String homeworkId,
                                           String questionId) {
        // Same homework-and-question shape as getTranslationAnswersUrl with the composition
        // transaction; getCompositionDetail further down sends the same IDs with a different
        // transaction.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "composition");
            jsonObj.put("token", token);
            jsonObj.put("homeworkID", homeworkId);
            jsonObj.put("questionID", questionId);

            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }


    /**
     * 图片填空题(口算题) 的批改获取作答的答案
     *
     * @param token
     * @param homeworkId
     * @param questionId
     */
    public static String getFillinWithPicUrl(String token, String homeworkId,
                                             String questionId) {
        // Requests the answers of a picture fill-in question with answerFillIn;
        // getFillinCorrectCommitUrl builds the correctAnswerFillIn request for the same homework
        // and question IDs.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "answerFillIn");
            jsonObj.put("token", token);
            jsonObj.put("homeworkID", homeworkId);
            jsonObj.put("questionID", questionId);

            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * Returns the Homework.aspx endpoint with no query, leaving any payload to the caller; it
     * follows the current DEBUG host like the other builders.
     */
    public static String getHomeworkPostUrl() {
        String url = getUrlPrefix();

        return url + "Teacher/Homework.aspx";
    }


    /**
     * 获取教材列表
     */
    public static String getMaternalListUrl(String token, String gradeId) {
        // Lists teaching materials for one grade; gradeId is sent under grade with the
        // getTeachingMaterial transaction.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));
            jsonObj.put("transaction", "getTeachingMaterial");
            jsonObj.put("token", token);
            jsonObj.put("grade", gradeId);

            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 获取教辅和书本
     */
    public static String getBookAndResourceList(String token, String teachId) {
        // teachId is sent as teachingID under the getTextBook transaction.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));
            jsonObj.put("transaction", "getTextBook");
            jsonObj.put("token", token);
            jsonObj.put("teachingID", teachId);

            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 获取书本
     */
    public static String getTextBookUrl(String token, int shareType) {
        // shareType stays an int, so it goes out as a JSON number such as 1, while
        // getProfileSearchInfoUrl sends the string "1" under the same key.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));
            jsonObj.put("transaction", "getTextBookByShareType");
            jsonObj.put("token", token);
            jsonObj.put("shareType", shareType);

            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 获取课本下的章节列表
     */
    public static String getSectionListUrl(String token, String bookId) {
        // The textbook-only form of the getSection request; getSectionsUrl sends the same keys
        // plus assistID.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "getSection");
            jsonObj.put("token", token);
            jsonObj.put("textBookID", bookId);

            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 按知识点获取包含该知识点的题
     *
     * @param token
     * @param knowId
     */
    public static String getQuestionByKnowledgeUrl(String token, String knowId, int shareType, String questionType, String outType, String collectType, int pageIndex, int pageSize) {
        // Fetches one page of questions for a knowledge point, with knowId sent as knowID and the
        // three filters always present.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "getQuestionByKnowledage");
            jsonObj.put("token", token);
            jsonObj.put("knowID", knowId);

            // pageIndex and pageSize go out as JSON numbers under pageNum and pageSize, so a call
            // with 2 and 10 adds "pageNum":2,"pageSize":10, unlike the string page size in
            // getHomeworkListUrl.
            jsonObj.put("pageNum", pageIndex);
            jsonObj.put("pageSize", pageSize);
            jsonObj.put("shareType", shareType);

            // Each filter is sent as "" when null or empty instead of passing the value straight
            // to put, because put with a null value removes the key; this way questionType,
            // outType and collectType are always in the payload, empty when unset.
            if (TextUtils.isEmpty(questionType)) {
                jsonObj.put("questionType", "");
            } else {
                jsonObj.put("questionType", questionType);
            }

            if (TextUtils.isEmpty(outType)) {
                jsonObj.put("outType", "");
            } else {
                jsonObj.put("outType", outType);
            }

            if (TextUtils.isEmpty(collectType)) {
                jsonObj.put("collectType", "");
            } else {
                jsonObj.put("collectType", collectType);
            }

            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 按小节获取题
     *
     * @param token
     * @param sectionId
     */
    public static String getQuestionListUrl(String token, String sectionId,
                                            String assitId, String outType, String olCollectType,
                                            int shareType, String questionType, int pageIndex, int pageSize) {
        // Fetches one page of questions for a course section, with sectionId sent as
        // courseSectionID, assitId as assistID and olCollectType as collectType.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "getQuestionList");
            jsonObj.put("token", token);
            jsonObj.put("courseSectionID", sectionId);
            jsonObj.put("assistID", assitId);
            // As in getQuestionByKnowledgeUrl, a null or empty filter is sent as "" so its key
            // stays present; questionType null with outType "2" gives "questionType":"" and
            // "outType":"2".
            if (TextUtils.isEmpty(questionType)) {
                jsonObj.put("questionType", "");
            } else {
                jsonObj.put("questionType", questionType);
            }
            if (TextUtils.isEmpty(outType)) {
                jsonObj.put("outType", "");
            } else {
                jsonObj.put("outType", outType);
            }

            if (olCollectType==null||TextUtils.isEmpty(olCollectType)) {
                jsonObj.put("collectType", "");
            } else {
                jsonObj.put("collectType", olCollectType);
            }

            // The paging and shareType values are put after the filters; they are int arguments,
            // so they go out as JSON numbers.
            jsonObj.put("pageNum", pageIndex);
            jsonObj.put("pageSize", pageSize);
            jsonObj.put("shareType", shareType);

            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 获取学校名
     */
    public static String getSearchSchoolUrl(String key) {
        // Searches schools by a free-text key; since the whole JSON is URL-encoded, spaces and
        // non-ASCII characters in the key are percent-encoded inside the data value.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/User.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "searchSchool");
            jsonObj.put("key", key);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 获取学科和班级列表
     */
    public static String getProfileSearchInfoUrl(String token) {
        // shareType is fixed to the string "1" under the getTextBookWithShareType transaction, so
        // only the token varies between calls.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "getTextBookWithShareType");
            jsonObj.put("token", token);
            jsonObj.put("shareType", "1");
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 标注,修改标签内容
     *
     * @param token
     */
    public static String getMarkContentInfoUrl(String token) {
        // Reads grading tags from AnswerTag.aspx, the endpoint shared with the add and delete tag
        // builders below; attaching tags to an answer goes to Homework.aspx instead, in
        // getCommitMarkInfoUrl.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/AnswerTag.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "getTag");
            jsonObj.put("token", token);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 添加批改标签
     *
     * @param token
     * @param type
     * @param content
     */
    public static String getAddMarkInfoUrl(String token, String type,
                                           String content) {
        // content is sent as tagText, alongside the caller's type string, under the addTextTag
        // transaction.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/AnswerTag.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "addTextTag");
            jsonObj.put("token", token);
            jsonObj.put("type", type);
            jsonObj.put("tagText", content);

            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 删除批改标签
     *
     * @param token
     * @param tagID
     */
    public static String getDelMarkInfoUrl(String token, String tagID,
                                           String answerID) {
        // Deletes a tag by tagID, optionally scoped to one answer.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/AnswerTag.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "deleteTag");
            jsonObj.put("token", token);
            jsonObj.put("tagID", tagID);
            // answerID is sent only when non-empty, so a null or "" argument produces a request
            // carrying tagID alone.
            if (!TextUtils.isEmpty(answerID)) {
                jsonObj.put("answerID", answerID);
            }
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 提交批改结果
     *
     * @param token
     * @param tagIdList
     */
    public static String getCommitMarkInfoUrl(String token, String stuAnswerId,
                                              String hwId, List<String> tagIdList) {
        // Attaches a list of tags to one student answer in one homework under the doTextTag
        // transaction.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "doTextTag");
            jsonObj.put("token", token);
            jsonObj.put("answerID", stuAnswerId);
            jsonObj.put("homeworkID", hwId);

            // Copies the tag IDs into a JSON array in list order, so ["3","7"] becomes
            // "tagList":["3","7"]; an empty list sends [] and a null list throws, leaving the data
            // parameter empty.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < tagIdList.size(); i++) {
                String tagId = tagIdList.get(i);
                jsonArray.put(tagId);
            }

            jsonObj.put("tagList", jsonArray);

            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 获取作业信息
     *
     * @param token
     * @param hwId
     */
    public static String getHomeworkDetailUrl(String token, String hwId) {
        // Requests the details of one homework by homeworkID under the homeworkDetail transaction.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "homeworkDetail");
            jsonObj.put("token", token);
            jsonObj.put("homeworkID", hwId);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 获取学生批改标签
     *
     * @param token
     * @param stuAnswerId
     */
    public static String getStudentMarkInfoUrl(String token, String stuAnswerId) {
        // Reads the tags attached to one student answer, keyed by answerID under
        // getStudentTextTag.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "getStudentTextTag");
            jsonObj.put("token", token);
            jsonObj.put("answerID", stuAnswerId);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 作业信息
     *
     * @param pageNum
     * @param pageSize
     * @param token
     * @param classId
     * @param stuId
     */
    public static String getHomeWorkInfoUrl(int pageNum, int pageSize,
                                            String token, String classId, String stuId) {
        // Pages through one student's homework data in a class; pageNum and pageSize go out as
        // JSON numbers, and the student is selected by classID plus studentID.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Student.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");

            jsonObj.put("transaction", "studentData");
            jsonObj.put("pageNum", pageNum);
            jsonObj.put("pageSize", pageSize);
            jsonObj.put("token", token);
            jsonObj.put("classID", classId);
            jsonObj.put("studentID", stuId);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 聊天列表
     *
     * @param token
     */
    public static String getChatListUrl(String token) {
        // Sends only the token to Chat.aspx with the getStudentList transaction.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Chat.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "getStudentList");
            jsonObj.put("token", token);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 点赞
     *
     * @param token
     * @param answerId
     */
    public static String getPraiseUrl(String token, String answerId) {
        // Praise and recommend requests are built the same way and differ only in transaction
        // name; each targets one answer by answerID.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "praise");
            jsonObj.put("token", token);
            jsonObj.put("answerID", answerId);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 推荐
     *
     * @param token
     * @param answerId
     */
    public static String getRecommendUrl(String token, String answerId) {
        // Same as getPraiseUrl apart from the recommend transaction.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "recommend");
            jsonObj.put("token", token);
            jsonObj.put("answerID", answerId);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 提醒消息
     *
     * @param token
     * @param homeworkId
     */
    public static String getRemindUrl(String token, String homeworkId) {
        // Targets a whole homework by homeworkID rather than a single answer.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "remind");
            jsonObj.put("token", token);
            jsonObj.put("homeworkID", homeworkId);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 获取题目详情
     *
     * @param token
     * @param type
     * @param answerId
     */
    public static String getChatQuestionDetailUrl(String token,
                                                  String questionId, String answerId, String type) {
        // Fetches question detail either from an answer or from a question ID and type, depending
        // on which the caller has.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "getChatQuestionDetail");
            jsonObj.put("token", token);
            // A non-empty answerId wins: only answerID is sent and questionId and type are
            // ignored. When answerId is null or empty, the question is named by questionID and
            // questionType instead, so ("q1", "", "2") yields "questionType":"2" and
            // "questionID":"q1".
            if (TextUtils.isEmpty(answerId)) {
                jsonObj.put("questionType", type);
                jsonObj.put("questionID", questionId);
            } else {
                jsonObj.put("answerID", answerId);
            }

            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 获取消息的答案
     *
     * @param token
     * @param answerId
     */
    public static String getMessageAnswerUrl(String token, String answerId) {
        // Looks up question information by answer ID alone, under the getQuestionInfo transaction.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));
            jsonObj.put("transaction", "getQuestionInfo");
            jsonObj.put("token", token);
            jsonObj.put("answerID", answerId);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 删除作业
     *
     * @param homeworkID
     */
    public static String getDeleteHomeworkUrl(String token, String homeworkID) {
        // Deletes one homework by homeworkID; the token is the only other identifying value.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "deleteHomework");
            jsonObj.put("token", token);
            jsonObj.put("homeworkID", homeworkID);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 更新作业结束时间
     *
     * @param token
     * @param endTime
     */
    public static String getUpdateEndTimeHomeworkUrl(String token,
                                                     String homeworkID, String endTime) {
        // Changes the end time of one homework; endTime is sent under endTime as a string.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "updateHomeworkEndTime");
            jsonObj.put("token", token);
            jsonObj.put("homeworkID", homeworkID);
            // The "" + prefix yields a string even for a null endTime, which then goes out as the
            // text "null" instead of dropping the key.
            jsonObj.put("endTime", "" + endTime);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 重新提交作业
     *
     * @param token
     * @param classItem
     * @param hwId
     * @param endTime
     */
    public static String getReSubmitHomeworkUrl(String token,
                                                List<ClassInfoItem> classItem, String hwId, String endTime) {
        // Resubmits one homework to a list of classes with a new end time.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            // The class ID array is built first from each ClassInfoItem's classId in list order; a
            // null list or element throws before the JSON object exists, which leaves the data
            // parameter empty.
            JSONArray jsonClassArray = new JSONArray();
            for (int i = 0; i < classItem.size(); i++) {
                jsonClassArray.put(classItem.get(i).classId);
            }
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "reSubmitHomework");
            jsonObj.put("token", token);
            jsonObj.put("classIDList", jsonClassArray);
            jsonObj.put("homeworkID", hwId);
            jsonObj.put("endTime", endTime);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * 获取未提交学生列表
     *
     * @param token
     * @param homeworkID
     */
    public static String getUnSubmitStudentList(String token, String homeworkID) {
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "unSubmitStudentList");
            jsonObj.put("token", token);
            jsonObj.put("homeworkID", homeworkID);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * Uses the same homework and question identifiers as getCompositionUrl, with the
     * getCompositionDetail transaction.
     */
    public static String getCompositionDetail(String token, String homeworkID,
                                              String questionID) {
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "getCompositionDetail");
            jsonObj.put("token", token);
            jsonObj.put("homeworkID", homeworkID);
            jsonObj.put("questionID", questionID);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * type is turned into a string, so 3 goes out as "3" under questionType.
     */
    public static String getQuestionDetail(String token, int type,
                                           String homeworkID, String questionID) {
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "questionDetail");
            jsonObj.put("questionType", "" + type);
            jsonObj.put("token", token);
            jsonObj.put("homeworkID", homeworkID);
            jsonObj.put("questionID", questionID);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * Fetches answers to one homework question under the answer transaction, with type fixed to
     * the string "no".
     */
    public static String getQuestionAnswerUrl(String token, String homeworkId,
                                              String questionId) {
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));
            jsonObj.put("transaction", "answer");
            jsonObj.put("token", token);
            jsonObj.put("homeworkID", homeworkId);
            jsonObj.put("questionID", questionId);
            jsonObj.put("type", "no");

            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * Submits one graded translation answer, wrapped as a one-element array under list:
     * {"answerID": correct.answerId, "isRight": isRight}. A null correct throws and leaves the
     * data parameter empty.
     */
    public static String getTranslateCommitUrl(String token,
                                               AnswerItem correct, String isRight) {
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {

            JSONObject json = new JSONObject();
            json.put("source", "androidTeacher");
            json.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));
            json.put("transaction", "translateCorrect");
            json.put("token", token);
            JSONArray jsonarray = new JSONArray();
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("answerID", correct.answerId);
            jsonobj.put("isRight", isRight);
            jsonarray.put(jsonobj);
            json.put("list", jsonarray);

            sb.append(URLEncoder.encode(json.toString(), "UTF-8"));
        } catch (Exception e) {

        }

        return sb.toString();

    }

    /**
     * Sends per-answer scores for one student's picture fill-in question, taking the homework,
     * question and student IDs from answerItem's fields.
     */
    public static String getFillinCorrectCommitUrl(String token,
                                                   AnswerItem answerItem) {
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {

            JSONObject json = new JSONObject();
            json.put("source", "androidTeacher");
            json.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));
            json.put("transaction", "correctAnswerFillIn");
            json.put("token", token);

            json.put("homeworkID", answerItem.mHomeworkId);
            json.put("questionID", answerItem.mQuestionId);
            json.put("studentID", answerItem.studentId);

            // correctList is added only when items is non-null; an empty items list still sends
            // []. Each entry carries an answerID and its correctScore, so two items give a
            // two-element array in iteration order.
            if (answerItem.items != null) {
                JSONArray jsonArray = new JSONArray();
                for (AnswerItem.FillinWithPicAnswerItem p : answerItem.items) {
                    JSONObject jobj = new JSONObject();
                    jobj.put("answerID", p.answerId);
                    jobj.put("correctScore", p.correctScore);
                    jsonArray.put(jobj);
                }
                json.put("correctList", jsonArray);
            }

            sb.append(URLEncoder.encode(json.toString(), "UTF-8"));
        } catch (Exception e) {

        }

        return sb.toString();

    }

    /**
     * Requests the question type list with only the token under getQuestionType.
     */
    public static String getQuestionTypeUrl(String token) {
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "getQuestionType");
            jsonObj.put("token", token);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * Collecting and uncollecting both go through collectQuestion; the caller's actionType is sent
     * as isCollect next to the question ID and type.
     */
    public static String getCollectQuestionUrl(String token, String questionID,
                                               String actionType, String questionType) {
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/Homework.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "collectQuestion");
            jsonObj.put("token", token);
            jsonObj.put("questionID", questionID);
            jsonObj.put("questionType", questionType);
            jsonObj.put("isCollect", actionType);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    /**
     * Requests the profile tied to the token under the getInfo transaction.
     */
    public static String getUserInfoUrl(String token) {
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Teacher/User.aspx");
        sb.append("?data=");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("source", "androidTeacher");
            jsonObj.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));

            jsonObj.put("transaction", "getInfo");
            jsonObj.put("token", token);
            sb.append(URLEncoder.encode(jsonObj.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

    //获取教材

    public static String getTeachMaterialUrl(String token) {
        // Starts the query-parameter builders: base from getPhpUrlPrefix, a path ending in "?",
        // then source, version and token as key=value pairs. Values are joined with + and never
        // pass through URLEncoder, so a null token appears as the text "null".
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpUrlPrefix());
        sb.append("v1_tiku/teacher/teachmaterial-textbook-teachingassist?");
        // The try only guards the version-code lookup; if it throws, the argument is evaluated
        // before the append, so the returned string stops right after "source=androidTeacher".
        try {
            sb.append("source=androidTeacher");
            sb.append("&version=" + AppPkgUtils.getVersionCode(App.getAppContext()));
            sb.append("&token=" + token);
        } catch (Exception e) {
        }
        return sb.toString();
    }

    //根据教材获取教辅
    public static String getTeachingAssignUrl(String token, String textbookId, String teachingId) {
        // Appends textbookId as textbook_id and teachingId as teaching_id after the common three
        // parameters.
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpUrlPrefix());
        sb.append("v1_tiku/textbook/teachingassist?");
        try {
            sb.append("source=androidTeacher");
            sb.append("&version=" + AppPkgUtils.getVersionCode(App.getAppContext()));
            sb.append("&token=" + token);
            sb.append("&textbook_id=" + textbookId);
            sb.append("&teaching_id=" + teachingId);
        } catch (Exception e) {
        }
        return sb.toString();

    }

    //获取教辅目录
    public static String getCourseSectionUrl(String token, String teachingassist_id) {
        // teachingassist_id is appended under the same name after the common parameters.
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpUrlPrefix());
        sb.append("v1_tiku/teaching-assist/coursesection?");
        try {
            sb.append("source=androidTeacher");
            sb.append("&version=" + AppPkgUtils.getVersionCode(App.getAppContext()));
            sb.append("&token=" + token);
            sb.append("&teachingassist_id=" + teachingassist_id);
        } catch (Exception e) {
        }
        return sb.toString();
    }

    //获取自建题组列表
    public static String getPersonGroupUrl(String token) {
        // Carries only the common source, version and token parameters.
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpUrlPrefix());
        sb.append("v1_tiku/personal/get-groups?");
        try {
            sb.append("source=androidTeacher");
            sb.append("&version=" + AppPkgUtils.getVersionCode(App.getAppContext()));
            sb.append("&token=" + token);
        } catch (Exception e) {
        }
        return sb.toString();
    }

    //创建题组
    public static String getCreateGroupUrl(String token, String group_name) {
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpUrlPrefix());
        sb.append("v1_tiku/personal/create-group?");
        try {
            sb.append("source=androidTeacher");
            sb.append("&version=" + AppPkgUtils.getVersionCode(App.getAppContext()));
            sb.append("&token=" + token);
        } catch (Exception e) {
        }
        return sb.toString();
    }

    //编辑题组
    public static String getEditGroupUrl(String token, String group_name, String group_id) {
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpUrlPrefix());
        sb.append("v1_tiku/personal/edit-group?");
        try {
            sb.append("source=androidTeacher");
            sb.append("&version=" + AppPkgUtils.getVersionCode(App.getAppContext()));
            sb.append("&token=" + token);
        } catch (Exception e) {
        }
        return sb.toString();
    }

    //删除题组
    public static String getDeleteGroupUrl(String token, String group_id) {
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpUrlPrefix());
        sb.append("v1_tiku/personal/delete-group?");
        try {
            sb.append("source=androidTeacher");
            sb.append("&version=" + AppPkgUtils.getVersionCode(App.getAppContext()));
            sb.append("&token=" + token);
        } catch (Exception e) {
        }
        return sb.toString();
    }

    //添加题目到题组
    public static String getAddToGroupUrl(String token, String group_ids, String question_ids) {
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpUrlPrefix());
        sb.append("v1_tiku/personal/add-to-group?");
        try {
            sb.append("source=androidTeacher");
            sb.append("&version=" + AppPkgUtils.getVersionCode(App.getAppContext()));
            sb.append("&token=" + token);
        } catch (Exception e) {
        }
        return sb.toString();
    }

    //从题组移除题目
    public static String getDeleteFromGroupUrl(String token) {
        // Like getPersonGroupUrl, returns only the common source, version and token query.
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpUrlPrefix());
        sb.append("v1_tiku/personal/delete-from-group?");
        try {
            sb.append("source=androidTeacher");
            sb.append("&version=" + AppPkgUtils.getVersionCode(App.getAppContext()));
            sb.append("&token=" + token);
        } catch (Exception e) {
        }
        return sb.toString();
    }

    //移动题目到指定题组
    public static String getMoveToGroupUrl(String token) {
        // Also returns only the common source, version and token query.
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpUrlPrefix());
        sb.append("v1_tiku/personal/move-to-group?");
        try {
            sb.append("source=androidTeacher");
            sb.append("&version=" + AppPkgUtils.getVersionCode(App.getAppContext()));
            sb.append("&token=" + token);
        } catch (Exception e) {
        }
        return sb.toString();
    }

    //获取题组下的题目列表
    public static String getGroupQuestionsUrl(String token, String group_id, String questionType, String outType, String collectType, int pageIndex, int pageSize) {
        // Unlike the paper, course-section and knowledge builders below, this one appends its
        // filters without defaults: an empty questionType gives "&question_type=" with no value
        // and a null one gives "null". The order is group_id, question_type, collect, out,
        // page_size, then page_num.
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpUrlPrefix());
        sb.append("v1_tiku/personal/get-questions?");
        try {
            sb.append("source=androidTeacher");
            sb.append("&version=" + AppPkgUtils.getVersionCode(App.getAppContext()));
            sb.append("&token=" + token);
            sb.append("&group_id=" + group_id);
            sb.append("&question_type=" + questionType);
            sb.append("&collect=" + collectType);
            sb.append("&out=" + outType);
            sb.append("&page_size=" + pageSize);
            sb.append("&page_num=" + pageIndex);
        } catch (Exception e) {
        }
        return sb.toString();
    }

    //获取在线组卷筛选列表
    public static String getPaperFilterUrl(String token) {
        // Carries only the common source, version and token parameters.
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpUrlPrefix());
        sb.append("v1_tiku/paper/get-filter?");
        try {
            sb.append("source=androidTeacher");
            sb.append("&version=" + AppPkgUtils.getVersionCode(App.getAppContext()));
            sb.append("&token=" + token);
        } catch (Exception e) {
        }
        return sb.toString();
    }

    //获取试卷
    public static String getPaperListUrl(String token, String type, String city, String time) {
        // type, city and time are appended as-is in that order, so "1", "10" and "2" give
        // "&type=1&city=10&time=2".
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpUrlPrefix());
        sb.append("v1_tiku/paper/get?");
        try {
            sb.append("source=androidTeacher");
            sb.append("&version=" + AppPkgUtils.getVersionCode(App.getAppContext()));
            sb.append("&token=" + token);
            sb.append("&type=" + type);
            sb.append("&city=" + city);
            sb.append("&time=" + time);
        } catch (Exception e) {
        }
        return sb.toString();
    }

    //获取试卷下的题目
    public static String getPaperQuestionsUrl(String token, String paper_id, String questionType, String outType, String collectType, int pageNum, int pageSize) {
        // Fetches one page of questions for a paper, keyed by paper_id.
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpUrlPrefix());
        sb.append("v1_tiku/paper/get-questions?");
        try {
            sb.append("source=androidTeacher");
            sb.append("&version=" + AppPkgUtils.getVersionCode(App.getAppContext()));
            sb.append("&token=" + token);
            sb.append("&paper_id=" + paper_id);
            // Null or empty filters fall back to fixed values: question_type becomes -1, collect
            // and out become 0. With questionType "", collectType "1" and outType null the query
            // gets "&question_type=-1&collect=1&out=0".
            if (TextUtils.isEmpty(questionType)) {
                sb.append("&question_type=-1");
            } else {
                sb.append("&question_type=" + questionType);
            }
            if (TextUtils.isEmpty(collectType)) {
                sb.append("&collect=0");
            } else {
                sb.append("&collect=" + collectType);
            }
            if (TextUtils.isEmpty(outType)) {
                sb.append("&out=0");
            } else {
                sb.append("&out=" + outType);
            }
            // The int paging values are appended as decimal text, page_size before page_num, so 20
            // and 1 give "&page_size=20&page_num=1".
            sb.append("&page_size=" + pageSize);
            sb.append("&page_num=" + pageNum);
        } catch (Exception e) {
        }
        return sb.toString();
    }

    //按小节获取题目列表
    public static String getCourseQuestionsUrl(String token, String coursesectionid, String questionType, String outType, String collectType, int pageNum, int pageSize) {
        // Same filter fallbacks as getPaperQuestionsUrl, keyed by coursesection_id instead of
        // paper_id.
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpUrlPrefix());
        sb.append("v1_tiku/course-section/question?");
        try {
            sb.append("source=androidTeacher");
            sb.append("&version=" + AppPkgUtils.getVersionCode(App.getAppContext()));
            sb.append("&token=" + token);
            sb.append("&coursesection_id=" + coursesectionid);
            if (TextUtils.isEmpty(questionType)) {
                sb.append("&question_type=-1");
            } else {
                sb.append("&question_type=" + questionType);
            }
            if (TextUtils.isEmpty(collectType)) {
                sb.append("&collect=0");
            } else {
                sb.append("&collect=" + collectType);
            }

            if (TextUtils.isEmpty(outType)) {
                sb.append("&out=0");
            } else {
                sb.append("&out=" + outType);
            }
            sb.append("&page_size=" + pageSize);
            sb.append("&page_num=" + pageNum);
        } catch (Exception e) {
        }
        return sb.toString();
    }

    //获取知识点列表
    public static String getKnowledgesUrl(String token) {
        // Carries only the common source, version and token parameters.
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpUrlPrefix());
        sb.append("v1_tiku/knowledge/list?");
        try {
            sb.append("source=androidTeacher");
            sb.append("&version=" + AppPkgUtils.getVersionCode(App.getAppContext()));
            sb.append("&token=" + token);
        } catch (Exception e) {
        }
        return sb.toString();
    }

    //按知识点获取题目列表
    public static String getKnowledgeQuestionsUrl(String token, String knowledge_id, String questionType, String outType, String collectType, int pageNum, int pageSize) {
        // Same fallbacks again, keyed by knowledge_id; in all three of these builders page_size
        // comes before page_num.
        StringBuffer sb = new StringBuffer();
        sb.append(getPhpUrlPrefix());
        sb.append("v1_tiku/knowledge/question?");
        try {
            sb.append("source=androidTeacher");
            sb.append("&version=" + AppPkgUtils.getVersionCode(App.getAppContext()));
            sb.append("&token=" + token);
            sb.append("&knowledge_id=" + knowledge_id);
            if (TextUtils.isEmpty(questionType)) {
                sb.append("&question_type=-1");
            } else {
                sb.append("&question_type=" + questionType);
            }
            if (TextUtils.isEmpty(collectType)) {
                sb.append("&collect=0");
            } else {
                sb.append("&collect=" + collectType);
            }
            if (TextUtils.isEmpty(outType)) {
                sb.append("&out=0");
            } else {
                sb.append("&out=" + outType);
            }
            sb.append("&page_size=" + pageSize);
            sb.append("&page_num=" + pageNum);
        } catch (Exception e) {
        }
        return sb.toString();
    }
    //上报错题
    public static String getUploadErrorQuestionUrl(String questionId, List<Integer> typeCodeList, String suggestionText, String token) {
        // Goes back to the JSON style, but on Error.aspx directly under the base, like
        // Version.aspx, with the submitError transaction.
        StringBuffer sb = new StringBuffer();

        sb.append(getUrlPrefix());
        sb.append("Error.aspx");
        sb.append("?data=");
        try {
            JSONObject json = new JSONObject();
            json.put("source", "androidTeacher");
            json.put("version", AppPkgUtils.getVersionCode(App.getAppContext()));
            json.put("transaction", "submitError");
            json.put("questionID", questionId);
            // Each code in typeCodeList becomes an element of errorTypeList in iteration order, so
            // [1, 4] goes out as [1,4]; a null list throws and leaves the data parameter empty.
            JSONArray errorTypeArray = new JSONArray();
            for (Integer code : typeCodeList){
                errorTypeArray.put(code);
            }
            json.put("errorTypeList", errorTypeArray);
            json.put("suggestion", suggestionText);
            json.put("token", token);
            sb.append(URLEncoder.encode(json.toString(), "UTF-8"));
        } catch (Exception e) {
        }

        return sb.toString();
    }

}
