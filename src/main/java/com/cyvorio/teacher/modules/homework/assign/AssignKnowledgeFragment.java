/*
 * Shows the knowledge-point list as the knowledge page of the assignment pager. Loading starts 500
 * ms after the view is created: task 3, from loadKnowledge(true), is followed by task 2 both on
 * success and on failure, and onGet shows each result that arrives. showChapterDialog lists a
 * node's children, and openKnowledgePage opens HomeworkWebListFragment for a node with questions.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.KnowledgeListResult;
import com.cyvorio.teacher.base.bean.KnowledgeNode;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.homework.HomeworkWebListFragment;
import com.cyvorio.teacher.modules.homework.adapter.KnowledgeAdapter;
import com.cyvorio.wb.framework.utils.BaseApp;

import java.util.HashMap;

public class AssignKnowledgeFragment extends BaseAssignPageFragment {

    private ListView listView;

    KnowledgeAdapter knowledgeAdapter;

    private Dialog chapterDialog;

    private SwipeRefreshLayout refreshLayout;

    AdapterView.OnItemClickListener itemClickListener = new KnowledgeItemClickListener(this);

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new KnowledgeRefreshListener(this);


    /**
     * Any open chapter dialog is dismissed first. A node with no children shows a toast and opens
     * nothing; otherwise the dialog lists the children under the node's name and is given a
     * KnowledgeChapterClickListener built with this node.
     */
    void showChapterDialog(KnowledgeNode node) {
        if (chapterDialog != null && chapterDialog.isShowing()) {
            chapterDialog.dismiss();
        }

        if (node.children == null || node.children.size() == 0) {
            Toast.makeText(getActivity(), "暂无题目", Toast.LENGTH_LONG).show();
            return;
        }

        chapterDialog = DialogHelper2.createListDialog(getActivity(), node.name, node.children, new KnowledgeChapterClickListener(this, node));
        chapterDialog.show();
    }

    /**
     * Uses the same argument keys that HomeworkQuestionListFragment reads: mChooseType 1 selects
     * the knowledge-point source, knownId the node and title the page title. A node with zero
     * questions only shows a toast, and the chapter dialog is dismissed in both cases.
     */
    void openKnowledgePage(KnowledgeNode node) {
        if (node.questionCount > 0) {
            Bundle args = new Bundle();
            args.putInt("mChooseType", 1);
            args.putString("knownId", node.id);
            args.putString("title", node.name);
            HomeworkWebListFragment fragment = (HomeworkWebListFragment) Fragment
                    .instantiate(getActivity(), HomeworkWebListFragment.class.getName(), args);
            navigateTo(fragment);
        } else {
            Toast.makeText(getActivity(), "暂无题目", Toast.LENGTH_LONG).show();
        }
        if (chapterDialog != null) {
            chapterDialog.dismiss();
        }
    }

    /**
     * true runs task 3 and false runs task 2, both in mode 2; onProcess does not read the "0"
     * parameter.
     */
    void loadKnowledge(boolean loadCache){
        if(loadCache){
            loadData(3, 2, "0");
        }
        else{
            loadData(2, 2, "0");
        }
    }

    @Override
    public BaseResult onProcess(int id, int type, Object... params) {

        // Tasks 2 and 3 request the same URL and differ only in the extra argument given to
        // ApiRequest.get.
        if (id == 2) {
            String url = ApiUrls.getKnowledgeListUrl(LoginUserHelper.getToken());
            ApiRequest dataReq = new ApiRequest();
            return (KnowledgeListResult) dataReq.get(url, new KnowledgeListResult(), -1);
        }
        else if(id == 3){
            String url = ApiUrls.getKnowledgeListUrl(LoginUserHelper.getToken());
            ApiRequest dataReq = new ApiRequest();
            return (KnowledgeListResult) dataReq.get(url, new KnowledgeListResult());
        }
        return null;
    }

    @Override
    public void onGet(int task, int mode, BaseResult result) {
        super.onGet(task, mode, result);
        hideLoading();
        refreshLayout.setRefreshing(false);

        // A finished task 3 always starts task 2, and the display code below runs for both, so the
        // task 3 list shows first and the task 2 list replaces it.
        if (task == 3) {
            loadKnowledge(false);
        }

        // A null or unavailable result shows the failure message, and an empty list shows the
        // no-chapters message.
        if( result != null && result.isAvailable() ){
            if(((KnowledgeListResult)result).knowledgeList.size() > 0){
                knowledgeAdapter.setItems(((KnowledgeListResult) result).knowledgeList);
            } else {
                getEmptyView().showEmpty("暂无章节");
            }
        } else {
            getEmptyView().showEmpty("获取知识点失败");
        }
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.lv_knowlendge_list);

        knowledgeAdapter = new KnowledgeAdapter(getActivity());
        listView.setAdapter(knowledgeAdapter);
        listView.setOnItemClickListener(itemClickListener);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_refresh));

        // 延迟500毫秒后开始加载
        HandlerUtils.postDelayed(new KnowledgeLoadRunnable(this),500);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_assign_knowledge, null);
    }

    @Override
    public void onPreAction(int newStatus, int oldStatus) {
        super.onPreAction(newStatus, oldStatus);
        // Shows the full-screen placeholder unless the pull-to-refresh spinner is already showing
        // progress.
        if (!refreshLayout.isRefreshing()) {
            getEmptyView().showEmpty();
        }
    }


    @Override
    public void onFail(int id, int type, BaseResult result) {
        // A task 3 failure falls back to task 2 with no error shown; only a task 2 failure reaches
        // the message.
        if(id == 3) {
            loadKnowledge(false);
        }
        else {
            hideLoading();
            getEmptyView().showEmpty("获取失败");
        }
    }


}
