package com.cyvorio.teacher.modules.homework.assign;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.AppVersionInfo;
import com.cyvorio.teacher.base.bean.HomeworkDetail;
import com.cyvorio.teacher.base.bean.QuestionGroup;
import com.cyvorio.teacher.base.bean.UserAccount;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.classes.ClassInfoManager;
import com.cyvorio.teacher.base.update.UpdateChecker;
import com.cyvorio.teacher.base.update.UpdateListener;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.cyvorio.teacher.modules.homework.HomeworkContentInfoFragment;
import com.cyvorio.teacher.modules.homework.HomeworkPreviewFragment;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.widgets.WebListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareQuestionListFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    /**
     * Action code for loading the shared questions; onPreAction, onProcess, onGetCache and onGet
     * compare the action against it.
     */
    private static int REQUEST_LOAD = 1;

    /**
     * Action code for saving the set; onPreAction, onProcess, onGet and onFail branch on it.
     */
    private static int REQUEST_SAVE = 2;

    /**
     * A repository fetched from the activity by service name; assignHomework adds the listed
     * questions to it and onDestroyViewImpl clears them.
     */
    private HomeworkRepository homeworkManager;

    private WebListView listView;

    private ClassInfoManager classUpdater;

    private TextView titleView;

    private TextView teacherView;

    private TextView numView;

    private TextView saveView;

    private TextView assignView;

    private View saveLayout;

    private View assignLayout;

    private QuestionAdapter adapter;

    /**
     * The subject of the shared set; when it is non-empty and differs from the logged-in user's
     * subject, both save and assign are refused with a toast.
     */
    private String subject;

    /**
     * Identifies the shared set; it builds the load URL, the cache request and the save body, and
     * is passed as "groupid" to the naming screen.
     */
    private String shareId;

    /**
     * The update checker whose notifier gets updateListener; it is kept so onDestroyImpl can
     * remove the same listener.
     */
    private UpdateChecker updateService;

    /**
     * Reports update-check results through HandlerUtils.post; a status other than 1 or 2 shows
     * nothing.
     */
    private UpdateListener updateListener = new UpdateListener() {

        @Override
        public void onUpdateAvailable(final boolean isManual, final AppVersionInfo info) {
            HandlerUtils.post(new Runnable() {

                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onUpdateStatus(final boolean isManual, final int status) {
            HandlerUtils.post(new Runnable() {

                @Override
                public void run() {
                    // 1: already the newest version, 2: check failed
                    if (status == 1) {
                        ToastUtils.postShortToast(getActivity(), "当前已是最新版本");
                    } else if (status == 2) {
                        ToastUtils.postShortToast(getActivity(), "检测失败");
                    }
                }
            });
        }
    };

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        homeworkManager = (HomeworkRepository) getActivity().getSystemService("com.knownbox.teacher_makehomework");
        classUpdater = (ClassInfoManager) getActivity().getSystemService("com.cyvorio.wb_updateclasses");
        shareId = getArguments().getString("share_id");
        subject = getArguments().getString("subject");
        updateService = (UpdateChecker) getActivity().getSystemService("com.cyvorio.wb_update");
        // Registering here pairs with the removal in onDestroyImpl, so the notifier doesn't keep
        // calling a destroyed fragment.
        updateService.getNotifier().addListener(updateListener);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_share_question_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getUIFragmentHelper().getTitleBar().setTitle("分享题组");
        listView = (WebListView) view.findViewById(R.id.share_question_list);
        titleView = (TextView) view.findViewById(R.id.share_question_title);
        teacherView = (TextView) view.findViewById(R.id.share_question_teacher);
        numView = (TextView) view.findViewById(R.id.share_question_num);
        saveView = (TextView) view.findViewById(R.id.share_question_save);
        assignView = (TextView) view.findViewById(R.id.share_question_assign);
        saveLayout = view.findViewById(R.id.share_question_save_layout);
        assignLayout = view.findViewById(R.id.share_question_assign_layout);
        saveLayout.setOnClickListener(clickListener);
        assignLayout.setOnClickListener(clickListener);

        // The title passed in is shown until showResult replaces it with a non-empty title from
        // the server; without one the title view is hidden.
        String homeworkTitle = getArguments().getString("homework_title");
        if (TextUtils.isEmpty(homeworkTitle)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(homeworkTitle);
        }
        loadData(REQUEST_LOAD, 1);

        adapter = new QuestionAdapter(getActivity());
        // Rendered items report taps through URL loads, so this client must be set for
        // openQuestion to be reachable.
        listView.setWebViewClient(webViewClient);
        listView.setAdapter(adapter);
    }

    private void showResult(HomeworkDetail result) {
        // A null result, a missing list or an empty list all show the empty view and leave the
        // header as it was.
        if (result == null || result.questions == null || result.questions.size() == 0) {
            getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_empty_nodata, "暂无题目");
        } else {
            // getItemHtml increments questionNo for every item it renders, so it is reset to 1
            // before new items are set; three questions then render as 1, 2 and 3.
            adapter.questionNo = 1;
            adapter.setItems(result.questions);
            if (result.questions != null && result.questions.size() > 0) {
                numView.setText("全部题目（" + result.questions.size() + "）");
                numView.setVisibility(View.VISIBLE);
            } else {
                numView.setVisibility(View.GONE);
            }
            // A server title replaces the passed-in one and is drawn bold.
            if (!TextUtils.isEmpty(result.title)) {
                titleView.getPaint().setFakeBoldText(true);
                titleView.setText(result.title);
                titleView.setVisibility(View.VISIBLE);
            }
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            if (!TextUtils.isEmpty(result.teacherName) && !TextUtils.isEmpty(result.createTime)) {
                String date;
                try {
                    // createTime is read as epoch seconds and multiplied by 1000 for milliseconds;
                    // a value of "0" is replaced by today's date.
                    date = sDateFormat.format(Long.parseLong(result.createTime)*1000);
                    if(Long.parseLong(result.createTime) == 0){
                        date = sDateFormat.format(new Date());
                    }

                } catch (Exception e) {
                    // If the value isn't numeric, the text before the first space is used; for
                    // example, "abc def" shows as "abc".
                    date = result.createTime.split(" ")[0];
                }
                teacherView.setText(result.teacherName + "/" + date);
                teacherView.setVisibility(View.VISIBLE);
            } else {
                teacherView.setVisibility(View.GONE);
            }
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug("shouldOverrideUrlLoading..", url);
            if (url.contains("hybird://")) {
                try {
                    String body = url.replace("hybird://", "").trim();
                    Logger.debug("shouldOverrideUrlLoading..body", body);
                    String method;
                    if (body.indexOf("?") != -1) {
                        method = body.substring(0, body.indexOf("?"));
                        Logger.debug("shouldOverrideUrlLoading..method", method);
                        // Removing "method?" leaves only the query; for example,
                        // "onOpenQuestion?id=42" becomes "id=42".
                        String query = body.replace(method + "?", "");
                        Logger.debug("shouldOverrideUrlLoading..query", query);
                        if (!TextUtils.isEmpty(query)) {
                            String[] params = query.split("&");
                            BasicNameValuePair[] param = new BasicNameValuePair[params.length];
                            for (int i = 0; i < params.length; i++) {
                                String p = params[i];
                                String[] pair = p.split("=");
                                // A pair without '=' makes pair[1] throw; the catch below logs it
                                // and returns false.
                                param[i] = new BasicNameValuePair(pair[0],
                                        pair[1]);
                            }
                            handleJsCall(method, param);
                        } else {
                            // A "?" with nothing after it still passes one blank pair, so param[0]
                            // exists for the handler.
                            handleJsCall(method, new BasicNameValuePair("", ""));
                        }
                    } else {
                        method = url.replace("hybird://", "");
                        handleJsCall(method);
                    }
                } catch (Exception e) {
                    Logger.error(e.toString());
                    return false;
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };

    /**
     * Save and assign pass through the same gates in the same order. When the virtual token is
     * enabled, a tip is broadcast and nothing else happens. Otherwise the event is logged, then a
     * subject mismatch stops the action with a toast.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_question_save_layout:
                    if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                        BroadcastSender.sendVirtualTip();
                        return;
                    }
                    EventLogger.logEvent("b_collect_share_questions", null);
                    // 非本科题组，给出提示
                    if (!TextUtils.isEmpty(subject) && !LoginUserHelper.getLoginUser().subject.equals(subject)) {
                        ToastUtils.postShortToast(getActivity(), "非本科题组，只能查看无法进行其他操作");
                        return;
                    }
                    saveToGroup();
                    break;
                case R.id.share_question_assign_layout:
                    if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                        BroadcastSender.sendVirtualTip();
                        return;
                    }
                    EventLogger.logEvent("b_makeout_share_questions", null);
                    // 非本科题组，给出提示
                    if (!TextUtils.isEmpty(subject) && !LoginUserHelper.getLoginUser().subject.equals(subject)) {
                        ToastUtils.postShortToast(getActivity(), "非本科题组，只能查看无法进行其他操作");
                        return;
                    }
                    assignHomework();
                    break;
                default:
                    break;
            }
        }
    };

    public void handleJsCall(String methodName, BasicNameValuePair... param) {
        Logger.debug("onCallMethod..", methodName);
        // Only "onOpenQuestion" is handled, and it uses the value of the first pair as the
        // question id; other method names are only logged.
        if ("onOpenQuestion".equals(methodName)) {
            openQuestion(param[0].getValue());
        }
    }

    private void openQuestion(String questionID) {
        // Can be null when no listed item has the id; the bundle then carries null, and the
        // recorder callback guards against it.
        final QuestionItem question = findQuestion(questionID);
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", question);
        bundle.putBoolean("isBrowser", true);
        HomeworkContentInfoFragment infoFragment = (HomeworkContentInfoFragment) Fragment
                .instantiate(getActivity(), HomeworkContentInfoFragment.class.getName(),
                        bundle);
        // Recorder changes made on the detail screen are written back onto the same QuestionItem
        // held by the adapter.
        infoFragment.setRecordersListener(new HomeworkContentInfoFragment.RecordersChangeListener() {

            @Override
            public void onRecordersChanged(ArrayList<UserAccount> data) {
                if (question != null) {
                    question.recorders = data;
                }
            }
        });
        navigateTo(infoFragment);
    }

    /**
     * Scans the adapter items in order, skips null entries and returns the first item whose
     * questionId equals the given id, or null if none does.
     */
    private QuestionItem findQuestion(String questionID) {
        if (adapter.getDataList() != null) {
            for (int i = 0; i < adapter.getDataList().size(); i++) {
                if (adapter.getDataList().get(i) != null) {
                    QuestionItem question = (QuestionItem) adapter.getItemData(i);
                    if (questionID.equals(question.questionId)) {
                        return question;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 保存至题组
     */
    private void saveToGroup() {
        Bundle bundle = new Bundle();
        // With an empty current name, any name that passes the 2–16 check differs from it, so the
        // naming screen always sends the request instead of just closing.
        bundle.putString("groupname", "");
        bundle.putString("groupid", shareId);
        // Type 4 makes QuestionGroupNameFragment post share_id and share_name to the collect-share
        // endpoint.
        bundle.putInt("type", 4);
        bundle.putString("title", "题组名称");
        QuestionGroupNameFragment saveFragment = (QuestionGroupNameFragment) QuestionGroupNameFragment
                .newFragment(getActivity(), QuestionGroupNameFragment.class,
                        bundle);
        saveFragment.setCallback(new QuestionGroupNameFragment.OnNameSavedListener() {

            @Override
            public void onNameSaved(QuestionGroup group) {
                // The UI update is posted through HandlerUtils. After a successful save it marks
                // the button as saved, disables it against a second save and broadcasts a homework
                // refresh.
                HandlerUtils.post(new Runnable() {

                    @Override
                    public void run() {
                        if (saveView != null) {
                            saveView.setText("已保存");
                            saveLayout.setEnabled(false);
                        }
                        BroadcastSender.sendHomeworkRefresh();
                        ToastUtils.postShortToast(getActivity(), "保存成功，在布置作业页面[我的]查看");
                    }
                });
            }
        });
        navigateTo(saveFragment);
    }

    /**
     * 布置作业
     */
    private void assignHomework() {
        // Assigning an empty set is refused with a toast before anything is added to the
        // repository.
        if (adapter.getDataList() == null || adapter.getDataList().size() == 0) {
            ToastUtils.postShortToast(getActivity(), "题组中还没有题目，无法进行其他操作");
            return;
        }
        // The repository receives the current items before the preview screen opens;
        // onDestroyViewImpl clears them when this view goes away.
        homeworkManager.addQuestions(adapter.getDataList());
        navigateTo((HomeworkPreviewFragment) Fragment.instantiate(getActivity(), HomeworkPreviewFragment.class.getName(),
                null));
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (homeworkManager != null) {
            // Clears the questions this screen added, so they don't remain in the shared
            // repository after the view is gone.
            homeworkManager.clearAllQuestions();
        }
    }

    @Override
    public void onPreAction(int action, int pageNo) {
        // Loading shows a full-screen loading view, while saving shows a dialog over the list.
        if (action == REQUEST_LOAD) {
            getUIFragmentHelper().getLoadingView().showLoading();
        } else if (action == REQUEST_SAVE) {
            getUIFragmentHelper().getLoadingView().showLoadingDialog();
        }
    }

    @Override
    public BaseResult onProcess(int action, int pageNo, Object... para) {
        super.onProcess(action, pageNo, para);
        BaseResult baseResult = null;
        if (action == REQUEST_LOAD) {
            String url = ApiUrls.getShareQuestionsUrl(LoginUserHelper.getToken(), shareId);
            // This URL matches the one in getCacheRequest, so cached and live results are parsed
            // into the same HomeworkDetail(2) form.
            HomeworkDetail result = new HomeworkDetail(2);
            result.setExtra(7, shareId);
            ApiRequest<HomeworkDetail> apiRequest = new ApiRequest<HomeworkDetail>();
            baseResult = apiRequest.get(url, result, -1L);
        } else if (action == REQUEST_SAVE) {
            String url = ApiUrls.getCollectShareQuestionsUrl(LoginUserHelper.getToken());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("share_id", shareId);
                // Sends the same share_id and share_name body that QuestionGroupNameFragment sends
                // for type 4, parsed into a plain BaseResult.
                jsonObject.put("share_name", (String) para[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiRequest<BaseResult> apiRequest = new ApiRequest<BaseResult>();
            baseResult = apiRequest.post(url, jsonObject.toString(), new BaseResult());
        }
        return baseResult;
    }

    @Override
    public void onGetCache(int action, int pageNo, BaseResult result) {
        super.onGetCache(action, pageNo, result);
        if (action == REQUEST_LOAD) {
            HomeworkDetail homeworkDetail = (HomeworkDetail) result;
            List<QuestionItem> questions = homeworkDetail.questions;
            // A cached result is shown only if it has questions, so an empty cache doesn't show
            // the empty view before the network answer arrives.
            if (questions != null && questions.size() > 0) {
                showResult((HomeworkDetail) result);
            }
        }
    }

    @Override
    public void onGet(int action, int pageNo, BaseResult result) {
        super.onGet(action, pageNo, result);
        if (action == REQUEST_LOAD) {
            HomeworkDetail homeworkDetail = (HomeworkDetail) result;
            // When the result contains a question type this build doesn't know, an empty view with
            // a check-update button is shown. The check runs checkAsync(false), and its outcome
            // arrives through updateListener's toasts.
            if (homeworkDetail.hasUnknownType) {
                getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_empty_nodata,
                        "存在未知题型，请更新版本！", "", "检查更新",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                UpdateChecker updateService = (UpdateChecker) getService(
                                        "com.cyvorio.wb_update");
                                updateService.checkAsync(false);
                            }
                        });
            } else {
                showResult((HomeworkDetail) result);
            }
        } else if (action == REQUEST_SAVE) {
            // Gives the same confirmation as the saveToGroup callback: marks the button saved,
            // disables it and broadcasts a refresh.
            HandlerUtils.post(new Runnable() {

                @Override
                public void run() {
                    if (saveView != null) {
                        saveView.setText("已保存");
                        saveLayout.setEnabled(false);
                    }
                    BroadcastSender.sendHomeworkRefresh();
                    ToastUtils.postShortToast(getActivity(), "保存成功，在布置作业页面[我的]查看");
                }
            });
        }
    }

    @Override
    public void onFail(int action, int pageNo, BaseResult result) {
        super.onFail(action, pageNo, result);
        if (action == REQUEST_SAVE) {
            // Re-enables the save button after a failed save so the user can try again.
            saveLayout.setEnabled(true);
        }
    }

    @Override
    public DataRequest getCacheRequest(int action, int pageNo, Object... param) {
        // Uses the same URL as the load in onProcess, so the cached entry matches what the network
        // load returns.
        String url = ApiUrls.getShareQuestionsUrl(LoginUserHelper.getToken(), shareId);
        return new DataRequest(url, new HomeworkDetail(2));
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (updateService != null) {
            updateService.getNotifier().removeListener(updateListener);
        }
    }

    class QuestionAdapter extends WebListView.HtmlListAdapter<QuestionItem> {

        /**
         * A running counter: each getItemHtml call uses it and then increments it, so the number
         * shown follows the order of calls since the last reset in showResult.
         */
        public int questionNo = 1;

        public QuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public String getItemHtml(int position) {
            // Builds one item's HTML. The dd element carries the HTML-encoded questionID that
            // tapped items report back, followed by the number, the type name and the question
            // content.
            QuestionItem question = (QuestionItem) getItemData(position);
            StringBuffer buffer = new StringBuffer();
            buffer.append("<ol>");
            buffer.append("<dl>");
            buffer.append("<dd questionID=\"");
            buffer.append(TextUtils.htmlEncode(String.valueOf(question.questionId)));
            buffer.append("\"><div class=\"content\">");
            buffer.append("<span class=\"questionno\">" + String.valueOf(questionNo) + "</span>");
            buffer.append(
                    "<span class=\"questype\">" + QuestionTypes.getTypeName(question.questionType) + "题</span>");
            buffer.append("<br/>" + question.content.toString()).append("</div>");
            buffer.append("<div style=\"clear:both\"></div></dd>");
            questionNo++;
            buffer.append("</dl>").append("</ol>");
            return buffer.toString();
        }
    }
}
