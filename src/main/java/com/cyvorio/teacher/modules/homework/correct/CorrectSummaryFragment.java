/*
 * Shows one question's student answers for a homework as three grids: answers where isValidState
 * and isNotCancelled are both true, answers where isValidState is true but isNotCancelled is
 * false, and answers where isValidState is false. The answers come from the fragment arguments or
 * from onProcess action 0, which fetches them from the API and stores each item through
 * AnswerItemDao. onGet then replaces the answers field and rebuilds every grid with
 * showAnswerLists. Taps on the first two grids go to an optional OnAnswerClickListener, while taps
 * on the third only show a toast.
 */
package com.cyvorio.teacher.modules.homework.correct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.HomeworkAnswers;
import com.cyvorio.teacher.base.database.bean.HomeworkInfo;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.database.dao.AnswerItemDao;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.widgets.DefaultImageOptions;

import java.util.ArrayList;
import java.util.List;

public class CorrectSummaryFragment extends BaseCorrectPageFragment
{
    /**
     * Question and homework whose answers onProcess requests; if either is null, action 0 returns
     * null.
     */
    protected QuestionItem questionItem;
    protected HomeworkItem homeworkItem;

    private GridView hasCorrectGridView;
    private View hasCorrectLayout;
    private GridView uncorrectGridView;
    private View uncorrectLayout;
    private View uncommitLayout;
    private GridView uncommitGridView;

    /**
     * Built by showAnswerLists; refreshLists and the click listeners read them, so those must not
     * run before answers have been shown.
     */
    private CorrectSummaryAdapter hasCorrectAdapter;
    private CorrectSummaryAdapter uncorrectAdapter;
    private CorrectSummaryAdapter uncommitAdapter;

    /**
     * Full answer list for the question; the three grids show filtered subsets of it.
     */
    private HomeworkAnswers answers;
    /**
     * Passed in the "answerItem" argument and returned unchanged by getAnswerItem; it plays no
     * part in filling the grids.
     */
    private HomeworkInfo answerItem;
    private boolean hasTitle;
    /**
     * Receives taps on the first two grids; while it is null those taps do nothing.
     */
    private OnAnswerClickListener answerClickListener;
    public interface OnAnswerClickListener
    {
        /**
         * index is the position within the tapped grid's own filtered list, not within
         * answers.items; hasCorrect is true only for taps on the first grid.
         */
        void onAnswerClick(int index, HomeworkInfo info, boolean hasCorrect);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState)
    {
        super.onCreateImpl(savedInstanceState);

        // getArguments must be non-null here; a missing "hasTitle" key reads as false and hides
        // the title bar.
        hasTitle = getArguments().getBoolean("hasTitle");
        if(hasTitle)
        {
            setTitleBarVisible(true);
        }
        else
        {
            setTitleBarVisible(false);
        }

        setSlideable(false);

        // A missing key leaves its field null; a null answers makes showAnswerLists show the empty
        // message instead of grids.
        answers = (HomeworkAnswers) getArguments().getSerializable("answers");
        questionItem = (QuestionItem) getArguments().getSerializable("questionItem");
        homeworkItem = (HomeworkItem) getArguments().getSerializable("homeworkItem");
        answerItem = (HomeworkInfo) getArguments().getSerializable("answerItem");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState)
    {
        return View.inflate(getActivity(), R.layout.layout_correct_summary, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState)
    {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The title text and close icon are set only when onCreateImpl made the title bar visible.
        if(hasTitle)
        {
            getUIFragmentHelper().getTitleBar().setTitle("批改详情");
            getUIFragmentHelper().getTitleBar().setBackBtnDrawable(R.drawable.answer_correct_single_close);
        }

        hasCorrectLayout = view.findViewById(R.id.correct_summary_hascorrect_layout);
        hasCorrectGridView = (GridView) view.findViewById(R.id.correct_summary_hascorrect_gridview);
        uncorrectLayout = view.findViewById(R.id.correct_summary_uncorrect_layout);
        uncorrectGridView = (GridView) view.findViewById(R.id.correct_summary_uncorrect_gridview);
        uncommitLayout = view.findViewById(R.id.correct_summary_uncommit_layout);
        uncommitGridView = (GridView) view.findViewById(R.id.correct_summary_uncommit_gridview);

        // The grids are filled only after all six views are looked up, because showAnswerLists
        // uses every one of them.
        showAnswerLists();

        hasCorrectGridView.setOnItemClickListener(hasCorrectItemClickListener);
        uncorrectGridView.setOnItemClickListener(uncorrectItemClickListener);
        uncommitGridView.setOnItemClickListener(uncommitItemClickListener);

        // Registered here and unregistered in onDestroyImpl, so these two calls must stay paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvorio.teacher.action_homeworkcorrectchange");
        ReceiverUtil.registerReceiver(correctChangeReceiver, filter);
    }

    /**
     * Rebuilds all three sections from answers. A null answers, a null item list or an empty item
     * list shows the empty view and leaves the grids without adapters. Each item passes exactly
     * one of the three filters. For example, A (both flags true) goes to the first grid, B
     * (isValidState true, isNotCancelled false) to the second, and C (isValidState false) to the
     * third.
     */
    private void showAnswerLists()
    {
        if (answers == null || answers.items == null || answers.items.size() <= 0)
        {
            getUIFragmentHelper().getEmptyView().showEmpty("该班暂无学生加入");
            return;
        }

        List<HomeworkInfo> itemList = answers.items;
        List<HomeworkInfo> hasCorrectItems = filterCorrectAnswers(itemList);
        hasCorrectAdapter = new CorrectSummaryAdapter(getActivity());
        hasCorrectAdapter.setItems(hasCorrectItems);
        hasCorrectGridView.setAdapter(hasCorrectAdapter);
        // An empty section is hidden rather than shown as an empty grid; its adapter is still set,
        // so refreshLists can reuse it.
        if(hasCorrectItems != null && hasCorrectItems.size() > 0)
        {
            hasCorrectLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            hasCorrectLayout.setVisibility(View.GONE);
        }

        List<HomeworkInfo> uncorrectItems = filterUncorrectAnswers(itemList);
        uncorrectAdapter = new CorrectSummaryAdapter(getActivity());
        uncorrectAdapter.setItems(uncorrectItems);
        uncorrectGridView.setAdapter(uncorrectAdapter);
        if(uncorrectItems != null && uncorrectItems.size() > 0)
        {
            uncorrectLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            uncorrectLayout.setVisibility(View.GONE);
        }

        List<HomeworkInfo> uncommitItems = filterUncommittedAnswers(itemList);
        // Unlike the first two, this adapter is created only when there are items, so
        // uncommitAdapter stays null otherwise.
        if (uncommitItems!=null && uncommitItems.size() > 0) {
            uncommitAdapter = new CorrectSummaryAdapter(getActivity());
            uncommitAdapter.setItems(uncommitItems);
            uncommitGridView.setAdapter(uncommitAdapter);
            uncommitLayout.setVisibility(View.VISIBLE);
        } else {
            uncommitLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps, in their original order, the items whose isValidState is true and isNotCancelled is
     * false; an empty input gives an empty list, never null.
     */
    private List<HomeworkInfo> filterUncorrectAnswers(List<HomeworkInfo> items)
    {
        List<HomeworkInfo> uncorrectItems = new ArrayList<>();
        for(int i = 0; i < items.size(); i++)
        {
            HomeworkInfo homeworkInfo = items.get(i);
            if(homeworkInfo.isValidState()
                    && !homeworkInfo.isNotCancelled())
            {
                uncorrectItems.add(homeworkInfo);
            }
        }
        return uncorrectItems;
    }

    /**
     * Keeps, in their original order, the items whose isValidState is false.
     */
    private List<HomeworkInfo> filterUncommittedAnswers(List<HomeworkInfo> items) {
        List<HomeworkInfo> uncommmitItems = new ArrayList<>();
        for(int i = 0; i < items.size(); i++) {
            HomeworkInfo homeworkInfo = items.get(i);
            if(!homeworkInfo.isValidState()) {
                uncommmitItems.add(homeworkInfo);
            }
        }
        return uncommmitItems;
    }

    /**
     * Keeps, in their original order, the items where both isValidState and isNotCancelled are
     * true.
     */
    private List<HomeworkInfo> filterCorrectAnswers(List<HomeworkInfo> items)
    {
        List<HomeworkInfo> hasCorrectItems = new ArrayList<>();
        for(int i = 0; i < items.size(); i++)
        {
            HomeworkInfo homeworkInfo = items.get(i);
            if(homeworkInfo.isValidState()
                    && homeworkInfo.isNotCancelled())
            {
                hasCorrectItems.add(homeworkInfo);
            }
        }
        return hasCorrectItems;
    }

    private AdapterView.OnItemClickListener hasCorrectItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if(answerClickListener != null)
            {
                // Looks up by position in this grid, whose adapter holds only the filtered items.
                HomeworkInfo answerItem = hasCorrectAdapter.getItem(position);
                answerClickListener.onAnswerClick(position, answerItem, true);
            }
        }
    };

    private AdapterView.OnItemClickListener uncorrectItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if(answerClickListener != null)
            {
                HomeworkInfo answerItem = uncorrectAdapter.getItem(position);
                answerClickListener.onAnswerClick(position, answerItem, false);
            }
        }
    };

    /**
     * Taps on the third grid never reach answerClickListener.
     */
    private AdapterView.OnItemClickListener uncommitItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ToastUtils.postShortToast(getActivity(), "学生暂未提交作业!");
        }
    };

    /**
     * Replaces the contents of the first two grids and leaves the third alone. Both lists must be
     * non-null, and both adapters must already exist from showAnswerLists. An empty list only
     * hides its section, so that adapter keeps its previous items.
     */
    public void refreshLists(List<HomeworkInfo> hasCorrect, List<HomeworkInfo> uncorrect)
    {
        if(hasCorrect.size() > 0)
        {
            hasCorrectAdapter.setItems(hasCorrect);
            hasCorrectLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            hasCorrectLayout.setVisibility(View.GONE);
        }
        if(uncorrect.size() > 0)
        {
            uncorrectAdapter.setItems(uncorrect);
            uncorrectLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            uncorrectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Grid adapter that draws each answer as an icon and a name, plus a status icon when the
     * answer belongs to the first group.
     */
    class CorrectSummaryAdapter extends ArrayListAdapter<HomeworkInfo>
    {

        public CorrectSummaryAdapter(Context arg0)
        {
            super(arg0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ItemViewHolder holder;
            // Recycles rows: a new row is inflated, and its three views are cached in a tag
            // holder, only when convertView is null.
            if(convertView == null)
            {
                convertView = View.inflate(context, R.layout.layout_studentlist_item, null);
                holder = new ItemViewHolder();
                holder.studentIcon = (ImageView) convertView.findViewById(R.id.studentlist_item_studenticon);
                holder.studentName = (TextView) convertView.findViewById(R.id.studentlist_item_studentname);
                holder.correctIcon = (ImageView) convertView.findViewById(R.id.studentlist_item_correcticon);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ItemViewHolder) convertView.getTag();
            }
            HomeworkInfo answerItem = getItem(position);
            // The icon image is loaded from subjectName, with default_img used as the placeholder,
            // and the name text comes from className.
            ImageLoader.getInstance().displayImage(answerItem.subjectName, holder.studentIcon,
                    R.drawable.default_img, new DefaultImageOptions());
            holder.studentName.setText(answerItem.className);
            // Uses the same test as filterCorrectAnswers, so only first-grid items show the status
            // icon. Status "2" selects correct_right, "0" selects correct_wrong and "1" selects
            // correct_halfright. Any other status still makes the icon visible but keeps whatever
            // image the recycled row already had.
            if (answerItem.isValidState() && answerItem.isNotCancelled()) {
                String status = answerItem.status;
                if ("2".equals(status)) {
                    holder.correctIcon.setImageResource(R.drawable.correct_right);
                } else if ("0".equals(status)) {
                    holder.correctIcon.setImageResource(R.drawable.correct_wrong);
                } else if ("1".equals(status)) {
                    holder.correctIcon.setImageResource(R.drawable.correct_halfright);
                }
                holder.correctIcon.setVisibility(View.VISIBLE);
            } else {
                holder.correctIcon.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ItemViewHolder
        {
            public ImageView studentIcon;
            public TextView studentName;
            public ImageView correctIcon;
        }
    }

    public void onPageStateChanged(int arg0, int arg1)
    {

    }

    /**
     * Unregisters the receiver that onViewCreatedImpl registered.
     */
    @Override
    public void onDestroyImpl()
    {
        super.onDestroyImpl();
        ReceiverUtil.unregisterReceiver(correctChangeReceiver);
    }

    BroadcastReceiver correctChangeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent != null)
            {
                if(intent.getAction().equals("com.cyvorio.teacher.action_homeworkcorrectchange"))
                {
                }
            }
        }
    };

    /**
     * For action 0, requests this question's answers for the homework, using the login token and
     * the question type. Every returned item gets its updateTime set to "type_picture" and is
     * stored in AnswerItemDao keyed by itemId, so a repeated itemId overwrites the earlier row.
     * Any other action, or a null homework or question, returns null.
     */
    @Override
    public BaseResult onProcess(int action, int type, Object... objects)
    {
        BaseResult result = null;
        switch (action)
        {
            case 0:
                HomeworkAnswers answers = null;
                if(homeworkItem != null && questionItem != null)
                {
                    String url = ApiUrls.getCorrectQuestionUrl(LoginUserHelper.getToken(),
                            questionItem.questionId, homeworkItem.homeworkId, questionItem.questionType);
                    ApiRequest<HomeworkAnswers> request = new ApiRequest<>();
                    answers = request.get(url, new HomeworkAnswers(homeworkItem.homeworkId,
                            questionItem.questionId), -1L);
                    // A null response or an empty item list stores nothing, but the response is
                    // still returned.
                    if(answers != null && answers.items != null && !answers.items.isEmpty())
                    {
                        AnswerItemDao dao = DataBaseManager.getInstance().getTable(AnswerItemDao.class);
                        for(int i = 0; i < answers.items.size(); i++)
                        {
                            HomeworkInfo ret = answers.items.get(i);
                            ret.updateTime = "type_picture";
                            dao.insertOrUpdate(ret.itemId, ret);
                        }
                    }
                }
                result = answers;
                break;
        }
        return result;
    }

    /**
     * For action 0 the result is cast to HomeworkAnswers, matching what onProcess returns, and all
     * grids are rebuilt. A null result makes showAnswerLists show the empty view.
     */
    @Override
    public void onGet(int action, int type, BaseResult result)
    {
        super.onGet(action, type, result);
        switch (action)
        {
            case 0:
                answers = (HomeworkAnswers) result;
                showAnswerLists();
                break;
        }
    }

    /**
     * Only the first two grids report taps here; the click listeners read this field on each tap,
     * so it takes effect from the next tap.
     */
    public void setAnswerClickListener(OnAnswerClickListener listener)
    {
        this.answerClickListener = listener;
    }

    @Override
    public HomeworkInfo getAnswerItem()
    {
        return answerItem;
    }
}
