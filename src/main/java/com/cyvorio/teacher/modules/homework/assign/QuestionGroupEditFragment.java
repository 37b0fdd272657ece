package com.cyvorio.teacher.modules.homework.assign;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.HomeworkDetail;
import com.cyvorio.teacher.base.bean.QuestionGroup;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkSubmitter2;
import com.cyvorio.teacher.modules.homework.correct2.SubmitResultListener;
import com.cyvorio.teacher.widgets.WebListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Created with 'subType' and 'groupItem' Serializable arguments, read in onCreateImpl; later code
 * dereferences both without null checks, so both must be present.
 */
public class QuestionGroupEditFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    /**
     * Receives the fragment's live questions list, not a copy, after a delete, a transfer or a
     * saved reorder.
     */
    public interface QuestionsChangedListener {
        void onQuestionsChanged(List<QuestionItem> items);
    }

    private WebListView questionListView;
    private QuestionAdapter questionAdapter;

    /**
     * Action buttons and their count labels. The three person labels all show the same selection
     * count, and the package pair is shown only for non-editable groups.
     */
    private View personCopyLayout;
    private TextView copyCountView;
    private View personDeleteLayout;
    private TextView deleteCountView;
    private View personAddLayout;
    private TextView editCountView;
    private View packageCopyLayout;
    private TextView packageCopyCountView;

    /**
     * Only one dialog is tracked. Each show method dismisses the previous one before replacing
     * this field, and the dialog listeners close it through this field.
     */
    private Dialog dialog;
    /**
     * Supplies the groups offered as copy or transfer targets, and performs the type-4 copy.
     */
    private HomeworkSubmitter2 groupManager;
    private HomeworkRepository homeworkManager;
    private QuestionsChangedListener questionsChangedListener;

    private HomeworkDetail.QuestionSubtype subType;
    private QuestionGroup groupItem;

    /**
     * Starts empty but addSelectAllItem replaces it with subType.items, after which both names
     * refer to the same list object; its order is what the sort request sends.
     */
    private List<QuestionItem> questions = new ArrayList<QuestionItem>();
    /**
     * Kept in sync by onSelectQuestion and onSelectAllQuestion. Every batch action works on this
     * list and only shows a toast when it is empty.
     */
    private List<QuestionItem> selectedQuestions = new ArrayList<QuestionItem>();

    /**
     * Set by the first accepted onMove; it decides whether Done sends a sort request or just
     * closes.
     */
    private boolean questionOrderChanged;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);

        subType = (HomeworkDetail.QuestionSubtype) getArguments().getSerializable("subType");
        groupItem = (QuestionGroup) getArguments().getSerializable("groupItem");

        groupManager = (HomeworkSubmitter2) getActivity().getSystemService("com.knownbox.teacher_person_group");
        homeworkManager = (HomeworkRepository) getService("com.knownbox.teacher_makehomework");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        View view = View.inflate(getActivity(), R.layout.layout_package_list_edit, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("批量管理");
        questionListView = (WebListView) view.findViewById(R.id.package_edit_webview_list);
        questionAdapter = new QuestionAdapter(getActivity());
        questionListView.setWebViewClient(webViewClient);
        questionListView.setAdapter(questionAdapter);
        copyCountView = (TextView) view.findViewById(R.id.assign_person_question_copy_count);
        editCountView = (TextView) view.findViewById(R.id.assign_person_question_edit_count);
        deleteCountView = (TextView) view.findViewById(R.id.assign_person_question_delete_count);
        personCopyLayout = view.findViewById(R.id.assign_person_question_copy_layout);
        personDeleteLayout = view.findViewById(R.id.assign_person_question_delete_layout);
        personAddLayout = view.findViewById(R.id.assign_person_question_add_layout);

        packageCopyLayout = view.findViewById(R.id.assign_package_question_copy_layout);
        packageCopyCountView = (TextView) view.findViewById(R.id.assign_package_question_copy_count);

        // All four buttons share one listener that dispatches on view id.
        personCopyLayout.setOnClickListener(operationClickListener);
        personDeleteLayout.setOnClickListener(operationClickListener);
        personAddLayout.setOnClickListener(operationClickListener);
        packageCopyLayout.setOnClickListener(operationClickListener);

        // Fills the list once the adapter exists; this also binds questions to subType.items,
        // which Done and onMove rely on.
        addSelectAllItem();

        // Non-editable groups get only the package copy button, with no Done button and no edit
        // mode; editable ones get the person actions and Done.
        if (!groupItem.isEditable()) {
            personCopyLayout.setVisibility(View.GONE);
            personDeleteLayout.setVisibility(View.GONE);
            personAddLayout.setVisibility(View.GONE);
            packageCopyLayout.setVisibility(View.VISIBLE);
        } else {
            packageCopyLayout.setVisibility(View.GONE);

            getUIFragmentHelper().getTitleBar().setRightText("完成", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After any reorder, Done sends the whole current order as request type 6
                    // (params[0] group id, params[1] ids) and leaves closing to onCompleteEdit on
                    // success. For example, questions [C, B, A] sends ids [C, B, A]. With no
                    // reorder it closes at once.
                    if (questionOrderChanged) {
                        List<String> questionIds = new ArrayList<String>();
                        for (QuestionItem item:questions) {
                            questionIds.add(item.id);
                        }
                        loadData(6, 2, groupItem.id, questionIds);
                        return;
                    }
                    finish();
                }
            });
        }
    }

    /**
     * Wraps all of the subtype's questions in one synthetic select-all row, so the adapter holds a
     * single item whose subItems are rendered as the numbered list.
     */
    private void addSelectAllItem() {
        List<QuestionItem> qis = new ArrayList<QuestionItem>();
        QuestionItem item = new QuestionItem();
        item.title = "全选";
        item.subItems = subType.items;
        questions = subType.items;
        qis.add(item);

        questionAdapter.setItems(qis);
    }

    /**
     * Each button logs an event, then opens its flow. The number passed is the operation used
     * later: 5 for person copy, 4 for package copy, 2 for transfer.
     */
    private View.OnClickListener operationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.assign_person_question_copy_layout:
                    EventLogger.logEvent("b_batch_manage_copy", null);
                    showCopyDialog(5);
                    break;
                case R.id.assign_person_question_delete_layout:
                    EventLogger.logEvent("b_batch_manage_delete", null);
                    confirmDeleteSelected();
                    break;
                case R.id.assign_person_question_add_layout:
                    EventLogger.logEvent("b_batch_manage_transfer", null);
                    showTransferDialog(2);
                    break;
                case R.id.assign_package_question_copy_layout:
                    EventLogger.logEvent("b_batch_manage_copy", null);
                    showCopyDialog(4);
                    break;
            }
        }
    };

    /**
     * With nothing selected it only shows a toast. Otherwise it asks for confirmation; button
     * index 0 runs deleteSelected, and every button closes the dialog.
     */
    private void confirmDeleteSelected() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (selectedQuestions.size() <= 0) {
            ToastUtils.postShortToast(getActivity(), "请选择题目");
        } else {
            dialog = DialogHelper2.createConfirmDialog(getActivity(), "删除题目", "确定", "取消",
                    "是否删除选中的收藏题目?",
                    new DialogHelper2.DialogButtonListener() {
                        @Override
                        public void onButtonClick(Dialog dialog, int which) {
                            if (which == 0) {
                                deleteSelected();
                            }
                            // Dismisses through the field, because the callback parameter named
                            // dialog hides it.
                            QuestionGroupEditFragment.this.dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Menu entry 0 creates a new group, and entry i maps to targetGroups[i - 1]. Targets leave out
     * null groups, groups without an id, and the group being edited.
     */
    private void showCopyDialog(final int operation) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (selectedQuestions.size() <= 0) {
            ToastUtils.postShortToast(getActivity(), "请选择题目");
        } else {
            final List<QuestionGroup> targetGroups = new ArrayList<QuestionGroup>();
            for (QuestionGroup qg : groupManager.getCurrentData().groups) {
                if (qg == null || TextUtils.isEmpty(qg.id) || qg.id.equals(groupItem.id)) {
                    continue;
                }
                targetGroups.add(qg);
            }

            List<ShareMenuItem> shareMenuItems = new ArrayList<ShareMenuItem>();
            shareMenuItems.add(new ShareMenuItem(0, R.drawable.icon_person_group_create, "新建分组", ""));
            for (QuestionGroup qg : targetGroups) {
                shareMenuItems.add(new ShareMenuItem(0, R.drawable.icon_person_group_item, qg.name, ""));
            }
            dialog = DialogHelper2.createListDialog(getActivity(), "复制题目到", shareMenuItems, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i == 0) {
                        EventLogger.logEvent("b_copy_to_creategroup", null);
                        showCreateGroupDialog(operation);
                    } else {
                        EventLogger.logEvent("b_copy_to_group", null);
                        // Example: for groups [current, G2, G3] the menu is [new group, G2, G3],
                        // and tapping position 2 picks targetGroups[1], which is G3.
                        QuestionGroup qg = targetGroups.get(i - 1);
                        operateOnNewGroup(qg.id, operation);
                    }
                    QuestionGroupEditFragment.this.dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Uses the same target list and index mapping as showCopyDialog. A picked group goes to
     * moveSelectedTo, and the create entry carries operation 2 through to dispatchToGroup.
     */
    private void showTransferDialog(final int operation) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (selectedQuestions.size() <= 0) {
            ToastUtils.postShortToast(getActivity(), "请选择题目");
        } else {
            final List<QuestionGroup> targetGroups = new ArrayList<QuestionGroup>();
            for (QuestionGroup qg : groupManager.getCurrentData().groups) {
                if (qg == null || TextUtils.isEmpty(qg.id) || qg.id.equals(groupItem.id)) {
                    continue;
                }
                targetGroups.add(qg);
            }
            List<ShareMenuItem> shareMenuItems = new ArrayList<ShareMenuItem>();
            shareMenuItems.add(new ShareMenuItem(0, R.drawable.icon_person_group_create, "新建分组", ""));
            for (QuestionGroup qg : targetGroups) {
                shareMenuItems.add(new ShareMenuItem(0, R.drawable.icon_person_group_item, qg.name, ""));
            }
            dialog = DialogHelper2.createListDialog(getActivity(), "转移题目到", shareMenuItems, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i == 0) {
                        EventLogger.logEvent("b_transfer_to_creategroup", null);
                        showCreateGroupDialog(operation);
                    } else {
                        EventLogger.logEvent("b_transfer_to_group", null);
                        QuestionGroup qg = targetGroups.get(i - 1);
                        moveSelectedTo(qg.id);
                    }
                    QuestionGroupEditFragment.this.dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Opens the name entry fragment with an empty name. Once a group is saved, the callback hands
     * the new group and the pending operation to dispatchToGroup.
     */
    private void showCreateGroupDialog(final int operation) {
        Bundle bundle = new Bundle();
        bundle.putString("groupname", "");
        bundle.putInt("type", 6);
        bundle.putString("title", "题组名称");
        QuestionGroupNameFragment fragment = (QuestionGroupNameFragment) QuestionGroupNameFragment
                .newFragment(getActivity(), QuestionGroupNameFragment.class, bundle);
        fragment.setCallback(new QuestionGroupNameFragment.OnNameSavedListener() {
            @Override
            public void onNameSaved(QuestionGroup group) {
                dispatchToGroup(group, operation);
            }
        });
        navigateTo(fragment);
    }

    /**
     * A copy leaves this group unchanged, so only the selection is reset: the selected list, the
     * page's selections via removeAllSelected, and the count labels. The broadcast announces the
     * group change.
     */
    private void onCopySuccess() {
        ToastUtils.postShortToast(getActivity(), "复制题目成功");
        selectedQuestions.clear();
        if (questionListView != null) {
            questionListView.callJsMethod("removeAllSelected");
        }
        refreshCountViews();
        BroadcastSender.sendPersonGroupChanged();
    }

    /**
     * Operation 4 shows loading and copies through the group submitter, and operationCallback
     * completes it. Any other operation (5 here) becomes a loadData request whose params are
     * from-group, to-group and the selected ids.
     */
    private void operateOnNewGroup(String groupId, int operation) {
        if (selectedQuestions.size() > 0) {
            if (operation == 4) {
                getUIFragmentHelper().getLoadingView().showLoading();
                groupManager.submitWithCallback(groupId, selectedQuestions, operationCallback);
            } else {
                List<String> questionIds = new ArrayList<String>();
                for (QuestionItem item : selectedQuestions) {
                    questionIds.add(item.id);
                }
                loadData(operation, 2, groupItem.id, groupId, questionIds);
            }
        } else {
            ToastUtils.postShortToast(getActivity(), "请选择题目");
        }
    }

    /**
     * Sends request type 2. Example: moving q1 and q3 to G2 sends group_id_from as this group,
     * group_id_to as G2, and questions [q1, q3].
     */
    private void moveSelectedTo(String targetGroupId) {
        if (selectedQuestions.size() > 0) {
            List<String> questionIds = new ArrayList<String>();
            for (QuestionItem item : selectedQuestions) {
                questionIds.add(item.id);
            }
            loadData(2, 2, groupItem.id, targetGroupId, questionIds);
        } else {
            ToastUtils.postShortToast(getActivity(), "请选择题目");
        }
    }

    /**
     * Request type 3 takes only this group's id and the selected ids.
     */
    private void deleteSelected() {
        if (selectedQuestions.size() > 0) {
            List<String> questionIds = new ArrayList<String>();
            for (QuestionItem item : selectedQuestions) {
                questionIds.add(item.id);
            }
            loadData(3, 2, groupItem.id, questionIds);
        } else {
            ToastUtils.postShortToast(getActivity(), "请选择题目");
        }
    }

    /**
     * The label views stay null until onViewCreatedImpl binds them, so updates are skipped before
     * then. With 3 selected, the person labels read (3) and the package label shows the same
     * count.
     */
    private void refreshCountViews() {
        if (selectedQuestions != null && editCountView != null && deleteCountView != null && copyCountView != null) {
            editCountView.setText("(" + selectedQuestions.size() + ")");
            deleteCountView.setText("(" + selectedQuestions.size() + ")");
            copyCountView.setText("(" + selectedQuestions.size() + ")");
        }

        if (packageCopyCountView != null) {
            packageCopyCountView.setText("复制到 (" + selectedQuestions.size() + ")");
        }
    }

    /**
     * Renders each list item as an HTML block: the item's title as a heading, then each
     * sub-question through the list view's builder with a running number.
     */
    class QuestionAdapter extends WebListView.HtmlListAdapter<QuestionItem> {

        /**
         * Numbering counter kept on the adapter. It starts at 1 and rises by one for each rendered
         * sub-question, so three sub-questions get 1, 2 and 3 and leave it at 4; successive calls
         * continue from the last number.
         */
        public int serial = 1;

        public QuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public String getItemHtml(int position) {
            QuestionItem item = (QuestionItem) getItemData(position);
            StringBuffer HtmlContent = new StringBuffer();
            HtmlContent.append("<ol><h5 class= \"nantit\">").append("<span class=\"secname\">").append(item.title);
            HtmlContent.append("</span>");
            HtmlContent.append("</h5>");

            if (item.subItems != null && !item.subItems.isEmpty()) {
                HtmlContent.append("<dl>");
                for (QuestionItem subQuestion : item.subItems) {
                    HtmlContent.append(questionListView.buildQuestionHtml(subQuestion, serial));
                    serial++;
                }
                HtmlContent.append("</dl>");
            }

            HtmlContent.append("</ol>");
            return HtmlContent.toString();
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {

        // Turns "hybird://method?key=value&..." URLs into handleWebCall invocations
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
                        String params = body.replace(method + "?", "");
                        Logger.debug("shouldOverrideUrlLoading..query", params);
                        BasicNameValuePair[] nameValuePairs = null;
                        if (!TextUtils.isEmpty(params)) {
                            String[] kvs = params.split("&");
                            nameValuePairs = new BasicNameValuePair[kvs.length];
                            for (int i = 0; i < kvs.length; i++) {
                                String kv = kvs[i];
                                String[] k_v = kv.split("=");
                                BasicNameValuePair nameValuePair = new BasicNameValuePair(k_v[0], k_v[1]);
                                nameValuePairs[i] = nameValuePair;
                            }
                            handleWebCall(method, nameValuePairs);
                        } else {
                            handleWebCall(method, new BasicNameValuePair("", ""));
                        }
                    } else {
                        String method = url.replace("hybird://", "");
                        handleWebCall(method, new BasicNameValuePair[0]);
                    }
                } catch (Exception e) {

                }

            }
            // Returning true for every URL, hybird or not, keeps the WebView from loading any link
            // itself.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Half a second after the page finishes, it switches the page into question-edit
            // display. Edit mode is enabled only for editable groups.
            HandlerUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    questionListView.callJsMethod("editQuestion", "1");
                    if (groupItem.isEditable()) {
                        questionListView.callJsMethod("enableEditMode", "1");
                    }
                }
            }, 500);
        }
    };

    public void handleWebCall(String method, BasicNameValuePair... params) {
        Logger.debug("onCallMethod..", method);

        // Params arrive in the order of the URL's pairs, and each branch reads them by index, so
        // the page must send at least as many pairs as the branch reads.
        if ("onOpenQuestion".equals(method)) {

        } else if ("onDelete".equals(method)) {

        } else if ("onMove".equals(method)) {
            // 移动题目
            String questionId = params[0].getValue();
            String targetId = params[1].getValue();
            String targetType = params[2].getValue();

            // Ignores the call when any value is empty or the question targets itself; otherwise
            // it marks the order as changed for Done.
            if (TextUtils.isEmpty(questionId) || TextUtils.isEmpty(targetType)
                    || TextUtils.isEmpty(targetId) || questionId.equals(targetId)) {
                return;
            }
            questionOrderChanged = true;
            int sordIndex = -1;
            int destIndex = -1;
            // Finds both positions in one pass. Example: with questions [A, B, C] and onMove(A,
            // C), i=0 sets the source to 0, i=1 matches neither, and i=2 sets the target to 2, so
            // the swap yields [C, B, A]. Because questions is subType.items, the swap reorders
            // that list too.
            for (int i = 0; i < questions.size(); i++) {
                if (questions.get(i).id.equals(questionId)) {
                    sordIndex = i;
                } else if (questions.get(i).id.equals(targetId)) {
                    destIndex = i;
                } else if (sordIndex >= 0 && destIndex >= 0) {
                    break;
                }
            }
            Collections.swap(questions, sordIndex, destIndex);
        } else if ("onLongClick".equals(method)) {

        } else if ("onUpperLimit".equals(method)) {
            ToastUtils.postShortToast(getActivity(), "已移到该题型顶端");
        } else if ("onLowerLimit".equals(method)) {
            ToastUtils.postShortToast(getActivity(), "已移到该题型底端");
        } else if ("onGetQuestNum".equals(method)) {

        } else if ("onSelectQuestion".equals(method)) {
            // Maps the page's id back to the question object, so the selection holds the same
            // objects questions contains and removeAll in onOperationSuccess can match them. Any
            // value other than "1" counts as a deselect, and unknown ids change nothing.
            String questionId = params[0].getValue();
            boolean selected = params[1].getValue().equals("1");
            QuestionItem item = findQuestionById(questionId);
            if (item != null) {
                if (selected) {
                    selectedQuestions.add(item);
                } else {
                    selectedQuestions.remove(item);
                }
                refreshCountViews();
            }
        } else if ("onSelectAllQuestion".equals(method)) {
            // Select-all resets the selection first so repeated taps do not stack duplicates, then
            // adds every subtype item when the value is "1".
            boolean allSelected = params[0].getValue().equals("1");
            selectedQuestions.clear();
            if (allSelected) {
                selectedQuestions.addAll(subType.items);
            }
            refreshCountViews();
        }
    }

    /**
     * Linear search of subType.items that skips null entries. It returns the first item with an
     * equal id, or null when none match or the list is null; id must be non-null because equals is
     * called on it.
     */
    private QuestionItem findQuestionById(String id) {
        if (subType.items != null) {
            for (int i = 0; i < subType.items.size(); i++) {
                if (subType.items.get(i) == null) {
                    continue;
                }
                QuestionItem item = subType.items.get(i);
                if (id.equals(item.id)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Runs after a successful delete (3) or transfer (2). Both take the selected questions out of
     * this group, so they are removed from the page, from questions (and so from subType.items)
     * and from the selection before the listener sees the new list.
     */
    public void onOperationSuccess(int operationId) {
        if (questionListView != null) {
            questionListView.callJsMethod("removeQuestion", "");
        }
        questions.removeAll(selectedQuestions);
        selectedQuestions.clear();
        refreshCountViews();

        if (operationId == 3) {
            ToastUtils.postShortToast(getActivity(), "删除题目成功");
        } else if (operationId == 2) {
            ToastUtils.postShortToast(getActivity(), "转移题目成功");
        }

        if (questionsChangedListener != null) {
            questionsChangedListener.onQuestionsChanged(questions);
        }
        BroadcastSender.sendPersonGroupChanged();

        // When the last question leaves, the empty state is shown over the list.
        if (questions.size() == 0) {
            getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_empty_noquestink, "这个题组还没有题目\n你可以在题库中把题目添加到这里");
        }
    }

    /**
     * Used after a new group is created. Operations 4 and 5 are copies and go to
     * operateOnNewGroup; anything else (2 from the transfer dialog) is a move.
     */
    private void dispatchToGroup(QuestionGroup group, int operation) {
        if (operation == 4 || operation == 5) {
            operateOnNewGroup(group.id, operation);
        } else {
            moveSelectedTo(group.id);
        }
    }

    /**
     * Completion for the type-4 copy: it restores the content view and treats a non-null group as
     * success; a null group only restores the content.
     */
    private SubmitResultListener operationCallback = new SubmitResultListener() {
        @Override
        public void onResult(QuestionGroup group) {
            showContent();
            if (group != null) {
                onCopySuccess();
            }
        }

        @Override
        public void onReset() {

        }
    };

    /**
     * Shows the loading view with an empty message before a request is processed.
     */
    @Override
    public void onPreAction(int requestType, int resultType) {
        getUIFragmentHelper().getLoadingView().showLoading("");
    }


    /**
     * Builds and posts the JSON body for a request type, using a URL from ApiUrls that carries the
     * user's token. Types 3 and 6 take (group id, id list); types 2 and 5 take (from group, to
     * group, id list). A JSONException is printed and whatever was already put is still posted;
     * any other type returns null without posting.
     */
    @Override
    public BaseResult onProcess(int requestType, int apiType, Object... params) {
        BaseResult baseObject = null;
        if (requestType == 3) {
            //删除个人组的题目
            String url = ApiUrls.getDeleteGroupQuestionsUrl(LoginUserHelper.getToken());
            JSONObject jsonParams = new JSONObject();
            try {
                String personGroupId = (String) params[0];
                jsonParams.put("group_id", personGroupId);
                JSONArray questionIds = new JSONArray();
                List<String> ids = (List<String>) params[1];
                for (String questionId : ids) {
                    questionIds.put(questionId);
                }
                jsonParams.put("questions", questionIds);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(jsonParams.toString())) {
                baseObject = new ApiRequest<BaseResult>().post(url, jsonParams.toString(), new BaseResult());
            }
        } else if (requestType == 2) {
            String url = ApiUrls.getTransferGroupQuestionsUrl(LoginUserHelper.getToken());
            JSONObject jsonParams = new JSONObject();
            try {
                String fromPersonGroupId = (String) params[0];
                jsonParams.put("group_id_from", fromPersonGroupId);
                String toPersonGroupId = (String) params[1];
                jsonParams.put("group_id_to", toPersonGroupId);
                JSONArray questionIds = new JSONArray();
                List<String> ids = (List<String>) params[2];
                for (String questionId : ids) {
                    questionIds.put(questionId);
                }
                jsonParams.put("questions", questionIds);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(jsonParams.toString())) {
                baseObject = new ApiRequest<BaseResult>().post(url, jsonParams.toString(), new BaseResult());
            }
        } else if (requestType == 5) {
            String url = ApiUrls.getCopyGroupQuestionsUrl(LoginUserHelper.getToken());
            // Example body: {"group_id_from":"g1","group_id_to":"g2","questions":["q1","q3"]}
            // copies q1 and q3 from g1 into g2.
            JSONObject jsonParams = new JSONObject();
            try {
                String fromPersonGroupId = (String) params[0];
                jsonParams.put("group_id_from", fromPersonGroupId);
                String toPersonGroupId = (String) params[1];
                jsonParams.put("group_id_to", toPersonGroupId);
                JSONArray questionIds = new JSONArray();
                List<String> ids = (List<String>) params[2];
                for (String questionId : ids) {
                    questionIds.put(questionId);
                }
                jsonParams.put("questions", questionIds);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(jsonParams.toString())) {
                baseObject = new ApiRequest<BaseResult>().post(url, jsonParams.toString(), new BaseResult());
            }

        } else if (requestType == 6) {
            String url = ApiUrls.getSortGroupQuestionsUrl(LoginUserHelper.getToken());
            JSONObject jsonParams = new JSONObject();
            try {
                String personGroupId = (String) params[0];
                jsonParams.put("group_id", personGroupId);
                JSONArray questionIds = new JSONArray();
                List<String> ids = (List<String>) params[1];
                for (String questionId : ids) {
                    questionIds.put(questionId);
                }
                jsonParams.put("questions", questionIds);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(jsonParams.toString())) {
                baseObject = new ApiRequest<BaseResult>().post(url, jsonParams.toString(), new BaseResult());
            }

        }
        return baseObject;
    }

    @Override
    public void onGet(int requestType, int resultType, BaseResult result, Object... params) {
        // Routes each success by request type: 3 and 2 remove the selection from this group, 5 and
        // 4 only clear the selection, and 6 notifies and then closes the editor.
        super.onGet(requestType, resultType, result, params);
        if (requestType == 3) {
            onOperationSuccess(requestType);
        } else if (requestType == 2) {
            onOperationSuccess(requestType);
        } else if (requestType == 5 || requestType == 4) {
            onCopySuccess();
        } else if (requestType == 6) {
            onCompleteEdit();
        }
    }

    /**
     * After the order is saved, it hands the reordered list to the listener and sends the
     * broadcast before closing, so receivers get the new order.
     */
    private void onCompleteEdit() {
        if (questionsChangedListener != null) {
            questionsChangedListener.onQuestionsChanged(questions);
        }
        BroadcastSender.sendPersonGroupChanged();

        finish();
    }

    /**
     * Optional; without a listener, results still go out through the broadcast.
     */
    public void setQuestionsChangedListener(QuestionsChangedListener questionsChangedListener) {
        this.questionsChangedListener = questionsChangedListener;
    }
}
