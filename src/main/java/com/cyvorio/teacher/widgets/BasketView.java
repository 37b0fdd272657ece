/*
 * Shows the running count of questions picked for the homework being assembled and opens the
 * homework preview when tapped. The constructor fetches a HomeworkRepository through the context's
 * getSystemService under a custom name and registers three listeners, each of which just calls
 * refreshCount when questions are added or removed, a submit starts or ends, or a publish result
 * arrives. refreshCount posts a task that sums the repository's question list and its per-category
 * counts into the label. setFragment must be called before a tap, and unregisterListeners detaches
 * the listeners.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.HomeworkPublishResult;
import com.cyvorio.teacher.base.bean.QuestionCategoryCount;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.homework.HomeworkPreviewFragment;
import com.cyvorio.teacher.modules.homework.correct2.CorrectionCallback;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.modules.homework.correct2.SubmitStateListener;
import com.cyvorio.teacher.modules.homework.correct2.QuestionChangeListener;

import java.util.List;
import java.util.Map;

public class BasketView extends RelativeLayout {

    private TextView countView;

    private BaseUIFragment fragment;

    /**
     * Submit start and end both just refresh the count.
     */
    private SubmitStateListener basketListener = new SubmitStateListener() {
        @Override
        public void onSubmitStart() {

            refreshCount();

        }

        @Override
        public void onSubmitEnd() {

            refreshCount();

        }
    };
    private QuestionChangeListener dataListener = new QuestionChangeListener() {

        @Override
        public void onQuestionsRemoved(List<QuestionItem> items) {

            refreshCount();

        }

        @Override
        public void onQuestionsAdded(List<QuestionItem> items) {

            refreshCount();

        }
    };
    /**
     * Only onResult refreshes the count; start and finish are ignored.
     */
    CorrectionCallback homeworkListener = new CorrectionCallback() {

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onResult(HomeworkPublishResult result) {
            refreshCount();
        }
    };

    private HomeworkRepository homeworkManager;

    public BasketView(Context context) {
        super(context);

        // The repository comes from the context's system services under a custom name, so the
        // context must supply it; all three listeners are attached here, once per view.
        homeworkManager = (HomeworkRepository) getContext()
                .getSystemService("com.knownbox.teacher_makehomework");
        homeworkManager.getListenerGroup().addQuestionListener(dataListener);
        homeworkManager.getListenerGroup().addSubmitListener(homeworkListener);
        homeworkManager.getListenerGroup().addStateListener(basketListener);
    }

    public BasketView(Context context, AttributeSet attrs) {
        this(context);
    }

    public BasketView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public void setFragment(BaseUIFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundColor(Color.TRANSPARENT);
        // countView exists only after inflation, so the first refresh happens here.
        countView = (TextView) this.findViewById(R.id.assign_question_submit);

        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps need a fragment set through setFragment.
                EventLogger.logEvent("b_questions_makeout_box", null);
                HomeworkPreviewFragment homeworkPreviewFragment = (HomeworkPreviewFragment) Fragment.instantiate(fragment.getActivity(),
                        HomeworkPreviewFragment.class.getName(), null);
                fragment.navigateTo(homeworkPreviewFragment);
            }
        });
        refreshCount();
    }

    public void refreshCount() {


        // Nothing is shown until the repository has a question list.
        if(homeworkManager == null || homeworkManager.getQuestions() == null){
            return;
        }

        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {

                // Computed when the posted task runs, not when the refresh was requested; for
                // example 3 questions plus category counts 2 and 4 show 已选 with 9 on the next
                // line.
                int count = homeworkManager.getQuestions().size() + getChineseSectionCount();

                // Only ever shows the view; while visible is false the visibility set by
                // setVisible is left alone.
                if (visible)
                    setVisibility(VISIBLE);

                countView.setText("已选" + "\n" + count);
            }
        });
    }

    /**
     * Sums the count field of every entry in the repository's homework info map; an empty map
     * gives 0.
     */
    private int getChineseSectionCount(){
        int sectionCount = 0;

        for(Map.Entry<String,QuestionCategoryCount> entry : homeworkManager.getHomeworkInfoMap().entrySet()){
            sectionCount += entry.getValue().count;
        }
        return sectionCount;
    }

    /**
     * Removes the three listeners the constructor registered; until this is called the view keeps
     * receiving updates.
     */
    public void unregisterListeners() {
        if (homeworkManager != null && dataListener != null) {
            homeworkManager.getListenerGroup().removeQuestionListener(dataListener);
            homeworkManager.getListenerGroup().removeSubmitListener(homeworkListener);
            homeworkManager.getListenerGroup().removeStateListener(basketListener);

        }
    }

    private boolean visible = true;

    /**
     * Hiding takes effect at once; passing true only sets the flag, and the view reappears on the
     * next refreshCount.
     */
    public void setVisible(boolean visibile) {
        this.visible = visibile;
        if (!visible) {
            setVisibility(GONE);
        }
    }

}
