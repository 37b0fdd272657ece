package com.cyvorio.teacher.modules.homework;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.security.FileHashUtils;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.PersonalGroupData;
import com.cyvorio.teacher.base.bean.HomeworkDetail;
import com.cyvorio.teacher.base.bean.PdfFileInfo;
import com.cyvorio.teacher.base.bean.QuestionGroup;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.base.util.FileDownloader;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.base.util.StorageUtils;
import com.cyvorio.teacher.base.util.EmailValidator;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.classes.ClassInfoManager;
import com.cyvorio.teacher.base.bean.QuestionCategoryCount;
import com.cyvorio.teacher.modules.common.DialogHelper;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.cyvorio.teacher.modules.homework.analysis.HomeworkContentFragment;
import com.cyvorio.teacher.modules.homework.assign.PackageWebListFragment;
import com.cyvorio.teacher.modules.homework.assign.QuestionGroupNameFragment;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.modules.homework.correct2.QuestionChangeListener;
import com.cyvorio.teacher.modules.homework.correct2.SubmitResultListener;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkSubmitter2;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.cyvorio.teacher.modules.login.service.LoginStateListener2;
import com.cyvorio.teacher.modules.profile.AddGradeClassFragment;
import com.cyvorio.teacher.widgets.WebListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Question state lives in makeService. groupedItems and allQuestions are rebuilt from it by
 * refreshQuestionList, and the action code given to loadData picks the branch taken in onProcess
 * and onRequestFinished.
 */
public class HomeworkPreviewFragment extends BaseUIFragment<FragmentWidgetAccessor> {
    private WebListView resultList;
    private TextView makeButton, saveButton;
    private View deleteLayout;
    private LinearLayout controlLayout;
    private QuestionPreviewAdapter adapter;
    /**
     * Obtained from the hosting activity in onCreateImpl, so the activity must supply it before
     * this fragment is created. It holds the question list, the starred questions, the
     * per-category fill request and the set of unchecked questions.
     */
    private HomeworkRepository makeService;
    /**
     * Submits group saves. showSaveToGroupDialog fetches the same service again to list the
     * existing groups.
     */
    private HomeworkSubmitter2 groupService;
    /**
     * Source of the class list that goToMakeConfirm checks before assigning homework.
     */
    private ClassInfoManager classUpdateService;
    /**
     * Source of the login events that replay pendingAction.
     */
    private LoginService loginService;

    /**
     * True while the page is in reorder/delete mode. Page selection events then go to the local
     * selectedQuestions list instead of the repository.
     */
    private boolean editMode = false;
    private Dialog dialog;
    /**
     * Sections fed to the adapter: one synthetic QuestionItem per non-empty section, with that
     * section's questions in subQuestions. The next field, allQuestions, holds the same questions
     * flattened in display order, so position p there is the question numbered p + 1 on the page.
     */
    private ArrayList<QuestionItem> groupedItems = new ArrayList<>();
    //所有题目，便于查找
    private ArrayList<QuestionItem> allQuestions = new ArrayList<>();
    /**
     * Questions the page reports as checked while in edit mode, added and removed by
     * onSelectQuestion and onSelectAllQuestion. Deletion itself uses the ids the page sends with
     * onDelete.
     */
    private ArrayList<QuestionItem> selectedQuestions = new ArrayList<>();
    /**
     * Total number of questions asked for in a fill request. requestQuestions sums it, and the
     * shortfall toast in onRequestFinished quotes it.
     */
    private int pendingQuestionCount;
    /**
     * Group that the last saveToGroup call targeted. groupSaveListener passes this field to
     * onGroupSaved, not the group the service returns.
     */
    private QuestionGroup selectedGroup;
    /**
     * Action to rerun after a login: -1 none, 0 assign homework, 1 save as group. The action
     * buttons set it, and loginListener clears it once it has been replayed.
     */
    private int pendingAction = -1;

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug("shouldOverrideUrlLoading..", url);
            if (url.contains("hybird://")) {
                try {
                    String body = url.replace("hybird://", "").trim();
                    Logger.debug("shouldOverrideUrlLoading..body", body);
                    if (body.indexOf("?") != -1) {
                        String method = body.substring(0, body.indexOf("?"));
                        Logger.debug("shouldOverrideUrlLoading..method", method);
                        String q = body.replace(method + "?", "");
                        Logger.debug("shouldOverrideUrlLoading..query", q);
                        if (!TextUtils.isEmpty(q)) {
                            // Pairs keep their order from the URL, and dispatchJsCall reads them
                            // by position, not by name, so the page must send the values in the
                            // order each handler expects. A pair without '=' makes pair[1] throw;
                            // the catch below logs it and the call is dropped.
                            String[] pairs = q.split("&");
                            BasicNameValuePair[] params = new BasicNameValuePair[pairs.length];
                            for (int i = 0; i < pairs.length; i++) {
                                String[] pair = pairs[i].split("=");
                                params[i] = new BasicNameValuePair(pair[0], pair[1]);
                            }
                            dispatchJsCall(method, params);
                        } else {
                            // An empty query still passes one blank pair, so a handler that reads
                            // params[0] gets an empty value instead of an index error.
                            dispatchJsCall(method, new BasicNameValuePair("", ""));
                        }
                    } else {
                        // With no '?', the whole remainder is the method name, and dispatchJsCall
                        // receives an empty params array.
                        String method = url.replace("hybird://", "");
                        dispatchJsCall(method);
                    }
                } catch (Exception e) {
                    Logger.error(e.toString());
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Guarded because resultList is assigned only in onViewCreatedImpl, while this client
            // exists from construction.
            if (resultList != null) {
                resultList.callJsMethod("editQuestion", "1");
                //全选
                resultList.callJsMethod("setAllSelected");
            }
        }
    };

    /**
     * Connects to the activity's services and registers basketListener and loginListener.
     * onDestroyImpl removes both, so the two methods must stay paired.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        this.setSlideable(true);
        /**
         * 获取已选题目
         */
        makeService = (HomeworkRepository) getActivity().getSystemService("com.knownbox.teacher_makehomework");
        makeService.getListenerGroup().addQuestionListener(basketListener);
        // Starts with an empty unchecked set, which matches the page once onPageFinished has asked
        // it to select everything.
        makeService.clearSelectedQuestions();
        loginService = (LoginService) getActivity().getSystemService("com.knownbox.wb.teacher_login_service");
        loginService.getLoginObserver().addListener(loginListener);
        classUpdateService = (ClassInfoManager) getActivity().getSystemService("com.cyvorio.wb_updateclasses");
        groupService = (HomeworkSubmitter2) getActivity().getSystemService("com.knownbox.teacher_person_group");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("已选题目");
        return View.inflate(getActivity(), R.layout.layout_homework_make_result, null);
    }

    /**
     * Wires the three buttons to actionClickListener, installs the web client and the adapter,
     * then runs the fill path.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        makeButton = (TextView) view.findViewById(R.id.sections_make);
        saveButton = (TextView) view.findViewById(R.id.sections_save);
        makeButton.setOnClickListener(actionClickListener);
        saveButton.setOnClickListener(actionClickListener);
        controlLayout = (LinearLayout) view.findViewById(R.id.sections_control_layout);
        deleteLayout = view.findViewById(R.id.question_delete_layout);
        deleteLayout.setOnClickListener(actionClickListener);
        resultList = (WebListView) view.findViewById(R.id.homework_make_result_list);
        adapter = new QuestionPreviewAdapter(getActivity());
        resultList.setWebViewClient(webViewClient);
        resultList.setAdapter(adapter);
        // A null id selects the fill path. It either renders the current basket directly or first
        // asks the server for the per-category counts still pending.
        requestQuestions(null);
        // The grouping hint appears on at most five visits. Stored counts 0 to 4 show it and store
        // the count plus one; for example, 4 becomes 5 and the toast stops appearing.
        int showTimes = PreferenceUtils.getInt("number_homeworkpreview_show_toast", 0);
        if (showTimes < 5) {
            ToastUtils.postShortToast(getActivity(), "已经按题目类型分类");
            showTimes += 1;
            PreferenceUtils.putInt("number_homeworkpreview_show_toast", showTimes);
        }
    }

    /**
     * Unregisters both listeners, clears the repository's unchecked set and pending counts, and
     * closes any open dialog.
     */
    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (makeService != null) {
            makeService.getListenerGroup().removeQuestionListener(basketListener);
            makeService.clearSelectedQuestions();
            makeService.clearPendingQuestions();
        }
        if (loginService != null) {
            loginService.getLoginObserver().removeListener(loginListener);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 请求补充题目或替换题目
     */
    private void requestQuestions(String originalId) {
        // There are two modes. An empty originalId asks for the pending per-category counts
        // (loadData type 1), while a question id asks for one replacement in that question's
        // category (type 2). With nothing pending and no id, no request is sent and the list is
        // rendered straight from the repository.
        if (makeService.getTotalCount() == 0 && TextUtils.isEmpty(originalId)) {
            refreshQuestionList();
        } else {
            JSONObject params = new JSONObject();
            JSONArray targetList = new JSONArray();
            try {
                if (TextUtils.isEmpty(originalId)) {
                    Map<String, QuestionCategoryCount> req = makeService.getHomeworkInfoMap();
                    for (Map.Entry<String, QuestionCategoryCount> entry : req.entrySet()) {
                        QuestionCategoryCount item = entry.getValue();
                        // Categories with a zero count are left out, and the others add to
                        // pendingQuestionCount; counts 3 and 5 send two entries and raise the
                        // total by 8. item.category must be a numeric string: Integer.parseInt
                        // throws NumberFormatException otherwise, and this catch handles only
                        // JSONException.
                        if (item.count != 0) {
                            JSONObject json = new JSONObject();
                            json.put("category", Integer.parseInt(item.category));
                            json.put("count", item.count);
                            pendingQuestionCount += item.count;
                            targetList.put(json);
                        }
                    }
                } else {
                    // The id must be in the repository, because findQuestionById returns null
                    // otherwise and question.category would throw. dispatchJsCall checks this
                    // before calling.
                    QuestionItem question = findQuestionById(originalId);
                    JSONObject json = new JSONObject();
                    json.put("category", question.category);
                    json.put("count", 1);
                    targetList.put(json);
                }
                // Starred ids go out as last_items, comma-joined; ids a and b give a,b once the
                // trailing comma is removed. An empty starred list sends an empty string, and a
                // null one omits the key.
                List<QuestionItem> lastItems = makeService.getStarredQuestions();
                if (lastItems != null) {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < lastItems.size(); i++) {
                        sb.append(lastItems.get(i).questionId).append(",");
                    }
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    params.put("last_items", sb.toString());
                }
                params.put("target_list", targetList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // action 3 is the extra-question fetch. objs[0] is the request body, and objs[1]
            // is the id read back in onRequestFinished to find the question to replace.
            loadData(3, TextUtils.isEmpty(originalId) ? 1 : 2, params.toString(), originalId);
        }
    }

    /**
     * Single entry point for page callbacks, chosen by method name; unknown names are ignored.
     * Handlers index params directly, so a call carrying fewer values than a handler reads throws
     * ArrayIndexOutOfBoundsException, which the web client's catch logs.
     */
    public void dispatchJsCall(String method, BasicNameValuePair... params) {
        Logger.debug("onCallMethod..", method);
        if ("onOpenQuestion".equals(method)) {
            openQuestionDetail(params[0].getValue());
        } else if ("onDelete".equals(method)) {
            // onDelete carries a comma-separated list of ids, and ids no longer in the repository
            // are skipped. Removing the last question closes the screen; otherwise edit mode ends
            // and the list is rebuilt.
            String questionIdString = params[0].getValue();
            String[] questionIds = questionIdString.split(",");
            for (int i = 0; i < questionIds.length; i++) {
                if (findQuestionById(questionIds[i]) != null)
                    makeService.removeQuestion(findQuestionById(questionIds[i]));
            }
            if (makeService.getQuestions().size() == 0) {
                //全部删完
                finish();
            } else {
                // Assigns the field and applies the same value, which takes both the page and the
                // title bar out of edit mode.
                setEditMode(editMode = false);
                refreshQuestionList();
            }
        } else if ("onMove".equals(method)) {
            String fromQuestionId = params[0].getValue();
            String toQuestionId = params[1].getValue();
            String action = params[2].getValue();
            // The swap needs all three values to be present, but the move event is logged for an
            // up or down action even when the swap is skipped.
            if (!TextUtils.isEmpty(toQuestionId) && !TextUtils.isEmpty(action) && !TextUtils.isEmpty(fromQuestionId)) {
                makeService.swapQuestions(fromQuestionId, toQuestionId, action);
            }
            if ("up".equals(action)) {
                EventLogger.logEvent("b_homework_batch_manage_moveup", null);
            } else if ("down".equals(action)) {
                EventLogger.logEvent("b_homework_batch_manage_movedown", null);
            }
        } else if ("onLongClick".equals(method)) {
            String questionId = params[0].getValue();
            if (!TextUtils.isEmpty(questionId)) {
                QuestionItem question = findQuestionById(questionId);
                if (question != null) {
                    showDeleteQuestionDialog(question);
                }
            }
        } else if ("onUpperLimit".equals(method)) {
            ToastUtils.postShortToast(getActivity(), "已移到该题型顶端");
        } else if ("onLowerLimit".equals(method)) {
            ToastUtils.postShortToast(getActivity(), "已移到该题型底端");
        } else if ("onGetQuestNum".equals(method)) {
            // The page's answer to getDeleteQuestionNum, which the delete bar sends. Zero shows a
            // hint instead of the confirmation, and a non-numeric value throws in parseInt.
            int num = Integer.parseInt(params[0].getValue());
            if (num > 0) {
                showDeleteCountDialog(num);
            } else {
                ToastUtils.postShortToast(getActivity(), "请选择要删除的题目");
            }
        } else if ("onSelectQuestion".equals(method)) {
            //选择题目
            String questionId = params[0].getValue();
            // '1' means the question became checked. Outside edit mode the repository's selected
            // set is kept as the unchecked set, so a check removes the question from it and an
            // uncheck adds it. For example, unchecking one of 10 questions makes the buttons show
            // 9.
            boolean isAdd = params[1].getValue().equals("1");
            QuestionItem item = findQuestionById(questionId);
            // Without braces, the nested if/else binds to this null check, so an unknown id
            // changes nothing and also skips the button refresh.
            if (item != null)
                if (editMode) {
                    if (isAdd) {
                        selectedQuestions.add(item);
                    } else {
                        selectedQuestions.remove(item);
                    }
                } else {
                    if (!isAdd) {
                        makeService.addSelectedQuestion(item);
                    } else {
                        makeService.removeSelectedQuestion(item);
                    }
                    refreshActionButtons();
                }
        } else if ("onSelectAllQuestion".equals(method)) {
            // Category -1 is the starred section, the type refreshQuestionList gives that section;
            // any other value must parse as an int question type. The local list shadows the
            // field, so this.selectedQuestions is the edit-mode list. Outside edit mode the same
            // inverted rule as single selection applies.
            boolean isAllAdd = params[0].getValue().equals("1");
            String category = params[1].getValue();
            List<QuestionItem> selectedQuestions = new ArrayList<>();
            if ("-1".equals(category)) {
                selectedQuestions = makeService.getStarredQuestions();
            } else {
                selectedQuestions = makeService.getQuestionsByType(Integer.parseInt(category), false);
            }
            if (editMode) {
                if (isAllAdd) {
                    this.selectedQuestions.addAll(selectedQuestions);
                } else {
                    this.selectedQuestions.removeAll(selectedQuestions);
                }
            } else {
                if (isAllAdd) {
                    for (int i = 0; i < selectedQuestions.size(); i++) {
                        makeService.removeSelectedQuestion(selectedQuestions.get(i));
                    }
                } else {
                    for (int i = 0; i < selectedQuestions.size(); i++) {
                        makeService.addSelectedQuestion(selectedQuestions.get(i));
                    }
                }
                refreshActionButtons();
            }
        } else if ("changeQuestion".equals(method)) {
            // A replacement is requested only if the id is still in the repository. The answer
            // arrives in onRequestFinished as action 3, type 2.
            EventLogger.logEvent("b_preview_replace_question", null);
            String originalId = params[0].getValue();
            QuestionItem item = findQuestionById(originalId);
            if (item != null) {
                requestQuestions(originalId);
            }
        }
    }

    /**
     * Confirmation for a long-pressed question. Button 0 removes the question from the page first,
     * then from the repository, then rebuilds the list. The listener closes the dialog through the
     * shared field, not through its own d argument.
     */
    private void showDeleteQuestionDialog(final QuestionItem questionItem) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper2.createMessageDialog(getActivity(), R.drawable.icon_dialog_delete, "删除选中的题目?", null, "取消", "确认", new DialogHelper2.DialogButtonListener() {
            @Override
            public void onButtonClick(Dialog d, int which) {
                if (which == 0) {
                    resultList.callJsMethod("removeQuestionById", questionItem.questionId);
                    makeService.removeQuestion(questionItem);
                    refreshQuestionList();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Numbers each cached question by its position in display order before handing the whole list
     * to the detail screen, so the index values sent match the page's order. An unknown id passes
     * a null question.
     */
    private void openQuestionDetail(String originalId) {
        if (allQuestions != null) {
            for (int i = 0; i < allQuestions.size(); i++) {
                allQuestions.get(i).index = i;
            }
        }
        final QuestionItem item = findQuestionById(originalId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", item);
        bundle.putSerializable("questionGroup", allQuestions);
        bundle.putBoolean("isSort", false);
        HomeworkContentFragment fragment = (HomeworkContentFragment) Fragment.instantiate(getActivity(),
                HomeworkContentFragment.class.getName(), bundle);
        navigateTo(fragment);
    }

    /**
     * Linear search of the repository's list rather than allQuestions, so it works before the
     * cache is rebuilt; the first match wins. originalId must not be null, since equals is called
     * on it.
     */
    private QuestionItem findQuestionById(String originalId) {
        List<QuestionItem> allQuestions = makeService.getQuestions();
        for (int i = 0; i < allQuestions.size(); i++) {
            QuestionItem item = allQuestions.get(i);
            if (originalId.equals(item.questionId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Renders one section per item: an optional starred or "other" banner, then the section title
     * with its question count, then each question numbered by the shared nextIndex.
     */
    class QuestionPreviewAdapter extends WebListView.HtmlListAdapter<QuestionItem> {
        /**
         * Running 1-based number across sections, reset to 1 by refreshQuestionList before
         * setItems. Each getItemHtml call advances it, so numbers stay continuous only when
         * sections are built in order, once each after a reset.
         */
        public int nextIndex = 1;

        public QuestionPreviewAdapter(Context context) {
            super(context);
        }

        @Override
        public String getItemHtml(int index) {
            StringBuffer itemHtml = new StringBuffer();
            QuestionItem questionGroup = (QuestionItem) getItemData(index);
            itemHtml.append("<ol>");
            // The starred section gets its own banner, which counts the starred questions. A null
            // or empty name falls back to the default title.
            if (questionGroup.isSpecial) {
                String name = questionGroup.sectionName;
                if (name == null || TextUtils.isEmpty(name)) {
                    name = "语基练习";
                }

                itemHtml.append("<div class=\"specialType\">");
                itemHtml.append("<span>" + name + " (" + makeService.getStarredQuestions().size() + "道)" + "</span></div>");
            } else if (index == 1) {
                QuestionItem lastQuestionGroup = (QuestionItem) getItemData(index - 1);
                if (lastQuestionGroup.isSpecial) {
                    itemHtml.append("<div class=\"typeDivider\"></div>");
                    itemHtml.append("<div class=\"otherType\">");
                    int otherSize = makeService.getQuestions().size() - makeService.getStarredQuestions().size();
                    itemHtml.append("<span>" + "其他题目" + " (" + (otherSize) + "道)" + "</span></div>");
                }
            }

            // The type attribute carries the section's type, which is -1 for the starred section.
            // That is the category format onSelectAllQuestion accepts.
            itemHtml.append("<h5 class= \"nantit\" type=\"" + questionGroup.type + "\"><span class=\"secname\">").append(questionGroup.sectionName);
            itemHtml.append("</span><span style=\"float:left;padding-left:10px;\" class=\"qnum\">(");
            itemHtml.append(questionGroup.subQuestions.size()).append(")</span></h5>");
            if (questionGroup.subQuestions != null && !questionGroup.subQuestions.isEmpty()) {
                itemHtml.append("<dl>");
                for (QuestionItem questionItem : questionGroup.subQuestions) {
                    itemHtml.append(resultList.buildQuestionHtml(questionItem, nextIndex));
                    nextIndex += 1;
                }
                itemHtml.append("</dl>");
            }
            itemHtml.append("</ol>");
            return itemHtml.toString();
        }
    }

    /**
     * Switches the page, the title bar and the bottom bars together. Both branches empty the
     * repository's unchecked set: entering edit mode also clears the page's selection, and leaving
     * it calls setAllSelected, which matches the empty set.
     */
    public void setEditMode(boolean edit) {
        if (edit) {
            EventLogger.logEvent("b_basket_edit", null);
            resultList.callJsMethod("enableEditMode", "1");
            resultList.callJsMethod("removeAllSelected");
            getUIFragmentHelper().getTitleBarView().setTitleRightText("完成");
            getUIFragmentHelper().getTitleBarView().setBackBtnVisible(false);
            getUIFragmentHelper().getTitleBarView().setTitle("调整题序/删除");
            EventLogger.logEvent("b_homework_preview_batch_manage", null);
            controlLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
            makeService.getSelectedQuestions().clear();
        } else {
            resultList.callJsMethod("enableEditMode", "0");
            resultList.callJsMethod("setAllSelected");
            getUIFragmentHelper().getTitleBarView().setTitleRightText("编辑");
            getUIFragmentHelper().getTitleBarView().setBackBtnVisible(true);
            getUIFragmentHelper().getTitleBarView().setTitle("浏览选题");
            controlLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
            makeService.clearSelectedQuestions();
        }
    }

    /**
     * Title bar right button. In edit mode it acts as "done" and leaves edit mode; otherwise it
     * opens the export menu, whose third entry enters edit mode.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (editMode) {
                editMode = false;
                setEditMode(editMode);
            } else {
                EventLogger.logEvent("b_selected_questions_edit", null);
                showExportMenu();
            }
        }
    };

    /**
     * Clicks on the bottom bar and the delete bar. Counts here are the total minus the unchecked
     * set.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sections_make:
                    EventLogger.logEvent("b_basket_make_out_as_homework", null);
                    EventLogger.logEvent("b_make_homework", null);
                    // With the virtual token enabled, a broadcast tip replaces the action and
                    // pendingAction keeps its value.
                    if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                        BroadcastSender.sendVirtualTip();
                    } else {
                        if (makeService == null || (makeService.getQuestions().size() - makeService.getSelectedQuestions().size()) == 0) {
                            ToastUtils.postShortToast(getActivity(), "您没有选择题目");
                        } else {
                            // The limit comes from preferences, with 50 as the default. For
                            // example, 55 checked questions against a limit of 50 give an
                            // overCount of 5 and show the limit dialog instead of the confirm
                            // screen.
                            int maxNum = PreferenceUtils.getInt("max_question_num_perhomework", 50);
                            if ((makeService.getQuestions().size() - makeService.getSelectedQuestions().size()) > maxNum) {
                                int overCount = makeService.getQuestions().size() - makeService.getSelectedQuestions().size() - maxNum;
                                showQuestionLimitDialog(maxNum, overCount, "布置");
                            } else {
                                goToMakeConfirm();
                            }
                            // Set after either branch. If a login follows, loginListener calls
                            // goToMakeConfirm directly.
                            pendingAction = 0;
                        }
                    }
                    break;
                case R.id.sections_save:
                    EventLogger.logEvent("b_basket_save_as_questiongroup", null);
                    if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                        BroadcastSender.sendVirtualTip();
                    } else {
                        if (makeService == null || (makeService.getQuestions().size() - makeService.getSelectedQuestions().size()) == 0) {
                            ToastUtils.postShortToast(getActivity(), "您没有选择题目");
                        } else {
                            showSaveToGroupDialog();
                        }
                        // Set here even when nothing is checked. A following login then opens the
                        // group name input.
                        pendingAction = 1;
                    }
                    break;
                case R.id.question_delete_layout:
                    EventLogger.logEvent("b_basket_delete", null);
                    // Only asks the page for its checked count; the answer comes back as
                    // onGetQuestNum.
                    resultList.callJsMethod("getDeleteQuestionNum", "");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Repository callbacks. A removal trims the flattened cache and refreshes the button counts
     * without re-rendering, while an addition rebuilds the whole list.
     */
    private QuestionChangeListener basketListener = new QuestionChangeListener() {
        @Override
        public void onQuestionsRemoved(List<QuestionItem> list) {
            allQuestions.removeAll(list);
            refreshActionButtons();
        }

        @Override
        public void onQuestionsAdded(List<QuestionItem> list) {
            refreshQuestionList();
        }
    };

    private LoginStateListener2 loginListener = new LoginStateListener2() {
        @Override
        public void onLogout(UserItem userItem) {

        }

        @Override
        public void onLogin(UserItem userItem) {
            // Posted to the main handler before any UI work. The pending action is replayed once
            // and then reset to -1, so a later login does not repeat it.
            HandlerUtils.post(new Runnable() {

                @Override
                public void run() {
                    if (pendingAction == 0) {
                        goToMakeConfirm();
                    } else if (pendingAction == 1) {
                        openGroupNameInput();
                    }
                    pendingAction = -1;
                }
            });
        }
    };

    /**
     * 显示导出方式
     */
    private void showExportMenu() {
        // Export menu, where ids 0, 1 and 2 pick email, sharing and edit mode. The email and
        // sharing entries repeat the empty and limit checks of the assign button.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        final List<ShareMenuItem> menuItems = new ArrayList<ShareMenuItem>();
        menuItems.add(new ShareMenuItem(0, "导出至邮箱"));
        menuItems.add(new ShareMenuItem(1, "导出至QQ、微信等"));
        menuItems.add(new ShareMenuItem(2, "调整题序/删除"));

        dialog = DialogHelper2.createListDialog(getActivity(), "", menuItems, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int maxNum = PreferenceUtils.getInt("max_question_num_perhomework", 50);
                int from = menuItems.get(position).id;
                switch (from) {
                    case 0:
                        //导出至邮箱
                        EventLogger.logEvent("b_export_pdf_to_email", null);
                        // In the empty case the menu is closed here, before returning.
                        if (makeService == null || (makeService.getQuestions().size() - makeService.getSelectedQuestions().size()) == 0) {
                            ToastUtils.postShortToast(getActivity(), "您没有选择题目");
                            dialog.dismiss();
                            return;
                        } else {
                            // Over the limit, showQuestionLimitDialog dismisses this menu and
                            // takes over the shared dialog field. Returning here keeps the final
                            // dismiss from closing the limit dialog.
                            if ((makeService.getQuestions().size() - makeService.getSelectedQuestions().size()) > maxNum) {
                                int overCount = makeService.getQuestions().size() - makeService.getSelectedQuestions().size() - maxNum;
                                showQuestionLimitDialog(maxNum, overCount, "导出");
                                return;
                            } else {
                                // The input dialog opens 200 ms later, after the dismiss at the
                                // end of this handler has closed the menu.
                                HandlerUtils.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showEmailExportDialog();
                                    }
                                }, 200);
                            }
                        }
                        break;
                    case 1:
                        //导出至其他
                        EventLogger.logEvent("b_export_pdf_to_other_channel", null);
                        if (makeService == null || (makeService.getQuestions().size() - makeService.getSelectedQuestions().size()) == 0) {
                            ToastUtils.postShortToast(getActivity(), "您没有选择题目");
                            dialog.dismiss();
                            return;
                        } else {
                            if ((makeService.getQuestions().size() - makeService.getSelectedQuestions().size()) > maxNum) {
                                int overCount = makeService.getQuestions().size() - makeService.getSelectedQuestions().size() - maxNum;
                                showQuestionLimitDialog(maxNum, overCount, "导出");
                                return;
                            } else {
                                // action 4 asks the server for a PDF. onRequestProcess builds
                                // its own body, and the result goes to generateAndSharePdf.
                                loadData(4, 2, buildQuestionsJson());
                            }
                        }
                        break;
                    case 2:
                        editMode = true;
                        setEditMode(editMode);
                        break;
                    default:
                        break;
                }
                // The shared field still refers to the menu here, because no branch that reaches
                // this line has opened another dialog.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Email export input. The confirm callback validates the address and sends action 5. The
     * dismiss listener hides the keyboard 200 ms after the dialog closes, whether it was sent or
     * cancelled.
     */
    private void showEmailExportDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Prefills the last address that passed validation and was sent.
        String lastEmail = PreferenceUtils.getString("prefs_pdf_email", "");
        dialog = DialogHelper2.createInputDialog(getActivity(), "发送到邮箱", "发送", "取消", lastEmail, new DialogHelper2.ConfirmCallback() {
            @Override
            public void onConfirm(Dialog d, boolean confirmed, String text) {
                // An invalid address returns before dismiss, so the dialog stays open. A valid one
                // is stored for next time and sent as action 5, with the address in objs[1].
                if (confirmed) {
                    EventLogger.logEvent("b_export_pdf_to_email_confirmsend", null);
                    if (!EmailValidator.isValid(text)) {
                        ToastUtils.postShortToast(getActivity(), "请输入正确的邮箱!");
                        return;
                    }
                    PreferenceUtils.putString("prefs_pdf_email", text);
                    loadData(5, 2, buildQuestionsJson(), text);
                }
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                HandlerUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtil.hideSoftInput(getActivity());
                    }
                }, 200);
            }
        });
        dialog.show();
    }

    /**
     * 生成并分享pdf
     */
    private void generateAndSharePdf(final PdfFileInfo info) {
        // Names the file by month and day, so exports made on the same day share one path. An
        // existing file is reused only if its MD5 equals the server's md5; otherwise the file is
        // downloaded to that path.
        String filename = new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(new Date()) + "作业.pdf";
        final String filepath = getPdfPath(filename);
        File file = new File(filepath);
        if (file.exists() && FileHashUtils.getFileMd5(filepath).equals(info.md5)) {
            sharePdf(filepath);
        } else {
            // The download runs on a new thread, and each callback posts its UI work to the main
            // handler. Loading shows when the download starts, and showContent clears it before
            // sharing or before the failure toast.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    FileDownloader.download(info.url, filepath, new FileDownloader.DownloadCallback() {
                        @Override
                        public void onStart(long total) {
                            HandlerUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    getUIFragmentHelper().getLoadingStateView().showLoading();
                                }
                            });
                        }

                        @Override
                        public void onProgress(long downloaded, long total) {
                        }

                        @Override
                        public void onFinish(boolean success) {
                            if (success) {
                                HandlerUtils.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showContent();
                                        sharePdf(filepath);
                                    }
                                });
                            } else {
                                HandlerUtils.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showContent();
                                        ToastUtils.postShortToast(getActivity(), "生成Pdf文档失败，请稍后重试！");
                                    }
                                });
                            }
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Offers the file through a chooser as a file Uri with a generic application type. A failure
     * to start the chooser is only printed.
     */
    private void sharePdf(String path) {
        try {
            Uri imageUri = Uri.fromFile(new File(path));
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("application/*");
            getActivity().startActivity(Intent.createChooser(shareIntent, "发送到"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Files go directly under the storage root.
     */
    public String getPdfPath(String filename) {
        return StorageUtils.getRootPath() + "/" + filename;
    }

    /**
     * Lists only groups with a non-empty id. Row 0 creates a new group, and row i maps to
     * groups.get(i - 1) because the rows are built from the same filtered list.
     */
    private void showSaveToGroupDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        final List<QuestionGroup> groups = new ArrayList<>();
        // Reads from the same service as groupService, fetched from the activity again.
        for (QuestionGroup group : ((HomeworkSubmitter2) getActivity().getSystemService("com.knownbox.teacher_person_group")).getCurrentData().groups) {
            if (group != null && !TextUtils.isEmpty(group.groupId)) {
                groups.add(group);
            }
        }
        final List<ShareMenuItem> menuItems = new ArrayList<ShareMenuItem>();
        menuItems.add(new ShareMenuItem(0, R.drawable.icon_person_group_create, "新建题组", ""));
        for (QuestionGroup group : groups) {
            menuItems.add(new ShareMenuItem(0, R.drawable.icon_person_group_item, group.groupName, ""));
        }
        dialog = DialogHelper2.createListDialog(getActivity(), "保存到题组", menuItems, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                if (index == 0) {
                    //新建题组
                    openGroupNameInput();
                } else {
                    QuestionGroup group = groups.get(index - 1);
                    if (group != null) {
                        saveToGroup(group);
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 重新刷新列表
     */
    private void refreshQuestionList() {
        // Rebuilds both caches from the repository and hands the sections to the adapter. The
        // starred section comes first, then the types in QuestionTypes.getTypes order, and
        // allQuestions is appended in the same order so its positions match the page's numbering.
        groupedItems.clear();
        allQuestions.clear();
        // Empty basket: the bottom bar and the title bar text are hidden, and the empty view's
        // button closes the screen.
        if (makeService.getQuestions().size() == 0) {
            controlLayout.setVisibility(View.GONE);
            getUIFragmentHelper().getTitleBarView().getMoreTextView().setVisibility(View.GONE);
            getUIFragmentHelper().getEmptyStateView().showEmpty(R.drawable.icon_empty_noquestink, "暂无题目", "已选择的题目会呈现在这里\n便于你存为题组或发布为作业",
                    "继续选题", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        } else {
            // The loading dialog from DialogHelper is posted to show 200 ms after the rebuild
            // starts.
            HandlerUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.getInstance(getActivity()).show();
                }
            }, 200);
            if (makeService.getQuestions().size() > 0) {
                getUIFragmentHelper().getTitleBarView().setRightText("编辑", editClickListener);
            }
            if (makeService.getStarredQuestions().size() > 0) {
                // The starred questions form a synthetic section of type -1 that is marked
                // special, which getItemHtml renders with its own banner.
                QuestionItem qg = new QuestionItem();
                qg.sectionName = QuestionTypes.getTypeName(0);
                qg.subQuestions = makeService.getStarredQuestions();
                //语基练习
                qg.isSpecial = true;
                qg.type = -1;
                groupedItems.add(qg);
                allQuestions.addAll(makeService.getStarredQuestions());
            }
            int[] targetTypes = QuestionTypes.getTypes();
            if (targetTypes != null) {
                for (int i = 0; i < targetTypes.length; i++) {
                    int type = targetTypes[i];
                    // A type with no questions produces no section.
                    List<QuestionItem> items = makeService.getQuestionsByType(type, false);
                    if (items != null && items.size() > 0) {
                        QuestionItem gp = new QuestionItem();
                        gp.sectionName = QuestionTypes.getTypeName(type);
                        gp.type = type;
                        gp.subQuestions = items;
                        groupedItems.add(gp);
                        allQuestions.addAll(items);
                    }
                }
            }
            // While the adapter does not exist yet, the adapter update is skipped, and so is the
            // button refresh.
            if (adapter != null) {
                adapter.nextIndex = 1;
                adapter.setItems(groupedItems);
                refreshActionButtons();
            }
        }
    }

    /**
     * 更新布置作业、保存为题组等按钮信息
     */
    private void refreshActionButtons() {
        // Posted to the main handler. The labels show the checked count, total minus unchecked: 10
        // questions with 2 unchecked read 布置作业(8) and 存为题组(8). A null or empty list shows 0.
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                if (makeService.getQuestions() != null && makeService.getQuestions().size() > 0) {
                    //布置作业、保存为题组（3）
                    int m = (makeService.getQuestions().size() - makeService.getSelectedQuestions().size());
                    // Both labels use the same count m.
                    makeButton.setText("布置作业(" + m + ")");
                    saveButton.setText("存为题组(" + m + ")");
                } else {
                    //布置作业、保存为题组（3）
                    makeButton.setText("布置作业(0)");
                    saveButton.setText("存为题组(0)");
                }
            }
        });
    }

    /**
     * @param overCount 需要去掉的题量
     */
    private void showQuestionLimitDialog(int maxNum, int overCount, String action) {
        // Explains the cap using the action word passed in, for example maxNum 50 with overCount
        // 5. Its single button only closes it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper2.createMessageDialog(getActivity(), R.drawable.icon_dialog_message, "提示",
                "一次作业最多可以" + action + maxNum + "道题目\n请去掉 " + overCount + "道题目再" + action + "吧", "", "我知道了",
                new DialogHelper2.DialogButtonListener() {
                    @Override
                    public void onButtonClick(Dialog d, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * 填写布置作业相关设置
     */
    private void goToMakeConfirm() {
        // Without the virtual token, a teacher with no classes gets the create-class prompt
        // instead. Otherwise the confirm screen opens with a new, empty HomeworkItem.
        final List<ClassInfoItem> classInfoItems = classUpdateService.getClassInfos();
        if (!VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled() && classInfoItems.size() == 0) {
            showNoClassDialog();
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("homeworkItem", new HomeworkItem());
            MakeConfirmFragment fragment = (MakeConfirmFragment) Fragment.instantiate(getActivity(),
                    MakeConfirmFragment.class.getName(), bundle);
            navigateTo(fragment);
        }
    }

    /**
     * Button 0 opens the add-class screen, and either button closes the dialog.
     */
    private void showNoClassDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper2.createConfirmDialog(getActivity(), "出题错误", "创建班级", "取消", "没有班级可布置作业，是否创建班级？",
                new DialogHelper2.DialogButtonListener() {
                    @Override
                    public void onButtonClick(Dialog d, int which) {
                        if (which == 0) {
                            openAddGradeClass();
                        }
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Opens the add-class screen with type 1. Its added-class callback does nothing here.
     */
    private void openAddGradeClass() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        AddGradeClassFragment firstFragment = (AddGradeClassFragment) Fragment.instantiate(getActivity(),
                AddGradeClassFragment.class.getName(), bundle);
        firstFragment.setOnClassAddedListener(new com.cyvorio.teacher.modules.profile.OnClassAddedListener() {
            @Override
            public void onClassAdded(String classname, String date) {

            }
        });
        navigateTo(firstFragment);
    }

    /**
     * Opens the name screen with type 6 and an empty name. A saved name comes back as a
     * QuestionGroup and goes straight to saveToGroup.
     */
    private void openGroupNameInput() {
        Bundle bundle = new Bundle();
        bundle.putString("groupname", "");
        bundle.putInt("type", 6);
        bundle.putString("title", "题组名称");
        QuestionGroupNameFragment fragment = (QuestionGroupNameFragment) QuestionGroupNameFragment.newFragment(getActivity(),
                QuestionGroupNameFragment.class, bundle);
        fragment.setCallback(new QuestionGroupNameFragment.OnNameSavedListener() {
            @Override
            public void onNameSaved(QuestionGroup group) {
                saveToGroup(group);
            }
        });
        navigateTo(fragment);
    }

    /**
     * 保存到题组中
     */
    private void saveToGroup(QuestionGroup group) {
        // Remembers the target group for groupSaveListener, shows loading, and submits the checked
        // questions (total minus unchecked, in repository order).
        selectedGroup = group;
        getUIFragmentHelper().getLoadingStateView().showLoading();
        List<QuestionItem> selectedList = new ArrayList<>();
        selectedList.addAll(makeService.getQuestions());
        if (makeService.getSelectedQuestions().size() > 0) {
            selectedList.removeAll(makeService.getSelectedQuestions());
        }
        groupService.submitWithCallback(group.groupId, selectedList, groupSaveListener);
    }

    /**
     * Clears loading on any result. A null group skips onGroupSaved and leaves the basket as it
     * was.
     */
    private SubmitResultListener groupSaveListener = new SubmitResultListener() {
        @Override
        public void onResult(QuestionGroup group) {
            showContent();
            if (group != null) {
                onGroupSaved(selectedGroup);
            }
        }

        @Override
        public void onReset() {

        }
    };

    /**
     * 已选题目
     */
    private JSONArray buildQuestionsJson() {
        // Serializes the checked questions (repository order minus the unchecked set) with the
        // repository's own per-question format. Both PDF actions use it.
        JSONArray questions = new JSONArray();
        List<QuestionItem> selectedQuestions = new ArrayList<>();
        selectedQuestions.addAll(makeService.getQuestions());
        if (makeService.getSelectedQuestions().size() > 0) {
            selectedQuestions.removeAll(makeService.getSelectedQuestions());
        }
        for (int i = 0; i < selectedQuestions.size(); i++) {
            QuestionItem item = selectedQuestions.get(i);
            JSONObject json = makeService.buildQuestionJson(item);
            questions.put(json);
        }
        return questions;
    }

    /**
     * 替换题目
     */
    private void replaceQuestion(QuestionItem newQuestion, String originalId) {
        // Swaps one question in place. Its position in allQuestions plus one is its displayed
        // number, so position 4 renders the new question as number 5. The page is updated first.
        // The original then leaves the unchecked set, so the replacement counts as checked, and
        // both lists replace it at the same position.
        QuestionItem original = findQuestionById(originalId);
        int index = allQuestions.indexOf(original);
        String replaceHtml = resultList.buildQuestionHtml(newQuestion, ++index);
        if (resultList != null) {
            resultList.callJsMethod("changeQuestion", originalId, newQuestion.questionId, replaceHtml);
        }
        makeService.getSelectedQuestions().remove(original);
        Collections.replaceAll(makeService.getQuestions(), original, newQuestion);
        Collections.replaceAll(allQuestions, original, newQuestion);
        refreshActionButtons();
    }

    /**
     * Type 1, the initial fill, covers the whole page; other requests use the lighter loading
     * view.
     */
    @Override
    public void onPreAction(int action, int type) {
        if (type == 1) {
            getUIFragmentHelper().getLoadingStateView().showPageLoading();
        } else {
            getUIFragmentHelper().getLoadingStateView().showLoading();
        }
    }

    /**
     * Builds and posts the request for each action code and returns the parsed result; an unknown
     * code returns null. Action 3 sends the body prepared in requestQuestions, while actions 4 and
     * 5 rebuild the question list here from the repository.
     */
    @Override
    public BaseResult onProcess(int action, int type, Object... objs) {
        BaseResult result = null;
        if (action == 3) {
            String url = ApiUrls.getExtraQuestionsUrl(LoginUserHelper.getToken());
            ApiRequest request = new ApiRequest();
            result = (HomeworkDetail) request.post(url, (String) objs[0], new HomeworkDetail(4));
        } else if (action == 4) {
            String url = ApiUrls.getExportPdfUrl(LoginUserHelper.getToken());
            ApiRequest request = new ApiRequest();
            JSONObject params = new JSONObject();
            try {
                params.put("questions", buildQuestionsJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result = (PdfFileInfo) request.post(url, params.toString(), new PdfFileInfo());
        } else if (action == 5) {
            String url = ApiUrls.getPdfEmailUrl(LoginUserHelper.getToken());
            ApiRequest request = new ApiRequest();
            JSONObject params = new JSONObject();
            try {
                // Email export sends type 1, the question list as content, and the address passed
                // as objs[1].
                params.put("type", 1);
                params.put("content", buildQuestionsJson());
                params.put("email", (String) objs[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String paramsStr = params.toString();
            result = request.post(url, paramsStr, new BaseResult());
        }
        return result;
    }

    /**
     * Handles successful results by action code. For action 3, type 1 is the fill and type 2 is a
     * replacement, matching the type chosen in requestQuestions.
     */
    @Override
    public void onRequestFinished(int action, int type, BaseResult result, Object... objs) {
        super.onRequestFinished(action, type, result, objs);
        if (action == 3) {
            if (type == 1) {
                HomeworkDetail detail = (HomeworkDetail) result;
                // Fill results. A shortfall is reported (for example, 10 asked and 7 returned),
                // and the returned questions are added before the rebuild. Pending counts are
                // cleared in both branches.
                if (detail.questions == null) {
                    ToastUtils.postShortToast(getActivity(), "您本次选择的" + pendingQuestionCount + "道题目只搜集到0道");
                    refreshQuestionList();
                    makeService.clearPendingQuestions();
                } else {
                    if (detail.questions.size() < pendingQuestionCount) {
                        ToastUtils.postShortToast(getActivity(), "您本次选择的" + pendingQuestionCount + "道题目只搜集到" + detail.questions.size() + "道");
                    }
                    makeService.addQuestions(detail.questions);
                    refreshQuestionList();
                    makeService.clearPendingQuestions();
                }
            } else {
                HomeworkDetail detail = (HomeworkDetail) result;
                // A replacement uses only the first question returned. objs[1] is the id that
                // requestQuestions passed to loadData.
                if (detail.questions == null || detail.questions.size() <= 0) {
                    ToastUtils.postShortToast(getActivity(), "没有为您找到新题，稍后再试！");
                    return;
                }
                String originalId = (String) objs[1];
                replaceQuestion(detail.questions.get(0), originalId);
            }
        } else if (action == 4) {
            // The PDF link goes to generateAndSharePdf, which reuses the local file or downloads
            // it.
            generateAndSharePdf((PdfFileInfo) result);
        } else if (action == 5) {
            ToastUtils.postShortToast(getActivity(), "发送成功!");
        }
    }

    /**
     * Only a failed fill is handled here: the basket is shown as it is and the pending counts are
     * cleared. Other failures go to the base class.
     */
    @Override
    public void onFail(int action, int type, BaseResult baseResult) {
        if (action == 3 && type == 1) {
            showContent();
            ToastUtils.postShortToast(getActivity(), "数据请求失败，请稍后重试！");
            refreshQuestionList();
            makeService.clearPendingQuestions();
        } else {
            super.onFail(action, type, baseResult);
        }
    }

    /**
     * After a group save, only the questions that were unchecked stay in the basket. They are
     * copied aside before clearAllQuestions, then added back; 10 questions with 3 unchecked save 7
     * and leave 3. The list is then rebuilt and the group change is announced by broadcast.
     */
    public void onGroupSaved(final QuestionGroup group) {
        showSaveSuccessDialog(group);
        List<QuestionItem> saved = new ArrayList<>();
        saved.addAll(makeService.getSelectedQuestions());
        makeService.clearAllQuestions();
        makeService.addQuestions(saved);
        refreshQuestionList();
        BroadcastSender.sendPersonGroupChanged();
    }

    /**
     * Button 1 opens the group list at the saved group. When the dialog closes, the screen also
     * closes if the basket is now empty, which happens when every question was checked at save
     * time.
     */
    private void showSaveSuccessDialog(final QuestionGroup group) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper2.createConfirmDialog(getActivity(), "提示", "确定", "去看看", "已成功保存到我的题组",
                new DialogHelper2.DialogButtonListener() {
                    @Override
                    public void onButtonClick(Dialog d, int which) {
                        if (which == 1) {
                            openPackageList(group);
                        }
                        dialog.dismiss();
                    }
                });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (makeService != null && makeService.getQuestions().size() == 0) {
                    finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * Confirming tells the page to remove its checked questions. The repository is not touched in
     * this method.
     */
    private void showDeleteCountDialog(final int count) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper2.createMessageDialog(getActivity(), R.drawable.icon_dialog_delete, "删除选中的" + count + "道习题?", null, "取消",
                "确认", new DialogHelper2.DialogButtonListener() {
                    @Override
                    public void onButtonClick(Dialog d, int which) {
                        if (which == 0) {
                            resultList.callJsMethod("removeQuestion", "");
                        }
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Opens the group list with an empty PersonalGroupData, setting the passed group's type to 300
     * before putting it in the bundle.
     */
    private void openPackageList(QuestionGroup group) {
        PersonalGroupData groups = new PersonalGroupData();
        Bundle bundle = new Bundle();
        bundle.putSerializable("groups", groups);
        group.type = 300;
        bundle.putSerializable("groupItem", group);
        PackageWebListFragment fragment = (PackageWebListFragment) Fragment.instantiate(getActivity(),
                PackageWebListFragment.class.getName(), bundle);
        navigateTo(fragment);
    }
}
