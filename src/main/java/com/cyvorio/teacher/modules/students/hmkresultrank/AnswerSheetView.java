/*
 * Builds the answer sheet for one student's homework as numbered circular cells. It inflates a
 * sheet layout and has the result data group its questions. It then fills thirteen fixed sections
 * through NumberGridBuilder, five cells per row: plain sections get one grid, and sections whose
 * questions have sub-questions get one grid per parent with thin dividers between parents. Each
 * cell's background shows either answered or unanswered, or the grading status when markCorrect is
 * set. Each cell's tag holds the parent and sub-question ids, which the shared click listener maps
 * back to list positions before it opens StudentHomeworkDetailFragment through the parent
 * fragment.
 */
package com.cyvorio.teacher.modules.students.hmkresultrank;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.DataBean;
import com.cyvorio.teacher.base.bean.HomeworkDetailRequest;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.students.hmkdetail.StudentHomeworkDetailFragment;

import java.util.List;

/**
 * 作业答题卡的数字显示
 * 每行5列
 */
public class AnswerSheetView extends LinearLayout {

    /** 父Fragment */
    private HomeworkResultFragment fragment;
    /** 作业结果 */
    private HomeworkDetailRequest resultData;
    /** 基本信息 */
    private DataBean studentInfo;
    /** 是否显示题目道数 */
    private boolean showCount =false;
    /** 是否显示对错 */
    private boolean markCorrect = false;
    /** 是否只显示错题数字 */
    private boolean hideWrongItems =false;

    /**
     * All options are stored before buildAnswerSheet runs because the fill methods and the click
     * listener read these fields. There are no setters, so calling buildAnswerSheet again rebuilds
     * from the same values.
     */
    public AnswerSheetView(HomeworkResultFragment fragment, HomeworkDetailRequest resultData,DataBean basicInfo,
         boolean showCount, boolean markCorrect, boolean hideWrongItems){
        // The fragment's activity serves as context here and in every later inflate and cell
        // creation, so the fragment is expected to be attached at this point.
        super(fragment.getActivity());
        setOrientation(LinearLayout.VERTICAL);
        this.fragment = fragment;
        this.resultData = resultData;
        this.studentInfo = basicInfo;
        this.showCount = showCount;
        this.markCorrect = markCorrect;
        this.hideWrongItems = hideWrongItems;
        buildAnswerSheet();
    }

    public void buildAnswerSheet(){
        // Clearing first lets buildAnswerSheet be called again without stacking a second sheet
        // layout under the first.
        removeAllViews();
        //填充答题卡
        View layout = View.inflate(fragment.getActivity(),
                R.layout.layout_answer_sheet, null);
        // With an empty question list, the inflated layout is still added, but this code makes no
        // section visible.
        if (resultData.getQuestionList().size() > 0){
            // groupQuestions has to run before getGroupedQuestions. The calls below read indexes 0
            // to 12, so the grouped list must hold at least thirteen entries, each of which may be
            // empty.
            resultData.groupQuestions();
            List<List<QuestionItem>> questionList = resultData.getGroupedQuestions();

            // A title id of 0 tells both fill methods to skip the count label. Indexes 1, 2, 7, 8
            // and 9 go through fillGroupedSection because their items carry sub-questions; all
            // other indexes are drawn as one flat grid.
            fillSingleRowSection(questionList.get(0), layout, R.id.layout_result_short, R.id.result_short_container, showCount ? R.id.result_head_short_count : 0);
            fillGroupedSection(questionList.get(1), layout, R.id.layout_result_long, R.id.result_long_container, showCount ? R.id.result_head_long_count : 0);
            fillGroupedSection(questionList.get(2),layout,R.id.layout_result_mono, R.id.result_mono_container, showCount ? R.id.result_head_mono_count : 0);
            fillSingleRowSection(questionList.get(3),layout,R.id.layout_result_choice, R.id.result_choice_container, showCount ? R.id.result_head_choice_count : 0);
            fillSingleRowSection(questionList.get(4),layout,R.id.layout_result_multichoice, R.id.result_multichoice_container, showCount ? R.id.result_head_multichoice_count : 0);
            fillSingleRowSection(questionList.get(5),layout, R.id.layout_result_fillin, R.id.result_fillin_container, showCount ? R.id.result_head_fillin_count : 0);
            fillSingleRowSection(questionList.get(6),layout,R.id.layout_result_translate, R.id.result_translate_container, showCount ? R.id.result_head_translate_count : 0);
            fillGroupedSection(questionList.get(7),layout, R.id.layout_result_cloze, R.id.result_cloze_container, showCount ? R.id.result_head_cloze_count : 0);
            fillGroupedSection(questionList.get(8),layout,R.id.layout_result_comprehension, R.id.result_comprehension_container, showCount ? R.id.result_head_comprehension_count : 0);
            fillGroupedSection(questionList.get(9),layout, R.id.layout_result_rational, R.id.result_rational_container, showCount ? R.id.result_head_rational_count : 0);
            fillSingleRowSection(questionList.get(10),layout,R.id.layout_result_composition, R.id.result_composition_container, showCount ? R.id.result_head_composition_count : 0);
            fillSingleRowSection(questionList.get(11),layout,R.id.layout_result_photofillin, R.id.result_photofillin_container, showCount ? R.id.result_head_photofillin_count : 0);
            fillSingleRowSection(questionList.get(12),layout,R.id.layout_result_answer, R.id.result_answer_container, showCount ? R.id.result_head_answer_count : 0);
        }
        addView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 填充不含小题的题目数字
     */
    private void fillSingleRowSection(final List<QuestionItem> questionItems, View layout, int layoutId, int containerId, int titleId) {
        // An empty list returns without touching the section, leaving it as the inflated layout
        // defines it.
        final int count = questionItems.size();
        if (count > 0) {

            View sectionLayout = layout.findViewById(layoutId);
            sectionLayout.setVisibility(View.VISIBLE);
            if (titleId != 0) {
                TextView countView = (TextView) layout.findViewById(titleId);
                countView.setVisibility(View.VISIBLE);
                // The label shows the question count, so seven questions read "7道".
                countView.setText(count + "道");
            }
            LinearLayout gridContainer = (LinearLayout) layout.findViewById(containerId);
            // The binder is called once for each index from 0 to count - 1, in order, right after
            // its cell is created.
            NumberGridBuilder.fillNumberGrid(fragment.getActivity(), gridContainer, count, new NumberGridBuilder.NumberCellBinder() {
                @Override
                public void bind(TextView cell, int index) {
                    QuestionItem questionItem = questionItems.get(index);
                    cell.setText(questionItem.questionNo + "");
                    cell.setOnClickListener(questionClickListener);
                    // The second part of the tag is a fixed "0". The click listener compares it
                    // only for types that have sub-questions, so for these questions it always
                    // resolves to sub-index 0.
                    cell.setTag(questionItem.questionId + "|0");
                    // The base status styling goes on first. For type 8 with markCorrect, any
                    // status other than -1 then becomes blue, replacing the green, yellow or red
                    // picked there. Status -1 re-applies the same gray that setStatusBackground
                    // already set.
                    setStatusBackground(questionItem.isDone(),questionItem.rightStatus, cell);
                    //类型8的题目在显示对错时使用单独的背景
                    if((questionItem.type == 8 && markCorrect)){
                        if(questionItem.rightStatus != -1) {
                            cell.setBackgroundResource(R.drawable.shape_circle_icon_question_blue);
                        }else{
                            cell.setTextColor(getResources().getColor(
                                    R.color.color_gray_uncorrect));
                            cell.setBackgroundResource(R.drawable.shape_circle_icon_question_gray);
                        }
                    }
                }
            });
        }
    }


    /**
     * 填充含小题的题目数字
     */
    private void fillGroupedSection(final List<QuestionItem> questionItems, View layout, int layoutId, int containerId, int titleId) {
        // Here the items are parent questions, and their subQuestions must be non-null because the
        // loop reads their size.
        final int fatherCount = questionItems.size();
        if (fatherCount > 0) {
            View sectionLayout = layout.findViewById(layoutId);
            sectionLayout.setVisibility(View.VISIBLE);
            LinearLayout gridContainer = (LinearLayout) layout.findViewById(containerId);
            int totalCount = 0;
            for (int i = 0; i < fatherCount; i++) {
                final QuestionItem fatherQuestion = questionItems.get(i);
                // Each parent gets its own vertical container, so its sub-question rows stay
                // together and a divider can sit between parents.
                LinearLayout childLayout = new LinearLayout(fragment.getActivity());
                childLayout.setOrientation(LinearLayout.VERTICAL);
                final List<QuestionItem> subQuestionList = fatherQuestion.subQuestions;
                final int childCount = subQuestionList.size();
                // The total counts sub-questions, not parents. Two parents with 5 and 3
                // sub-questions give a label of "8道".
                totalCount += childCount;
                NumberGridBuilder.fillNumberGrid(fragment.getActivity(), childLayout, childCount, new NumberGridBuilder.NumberCellBinder() {
                    @Override
                    public void bind(TextView cell, int index) {
                        QuestionItem subQuestion = subQuestionList.get(index);
                        cell.setText(subQuestion.questionNo + "");
                        cell.setOnClickListener(questionClickListener);
                        // The tag is "parentId|subId", which the click listener splits to find
                        // both list positions.
                        cell.setTag(fatherQuestion.questionId + "|" + subQuestion.questionId);
                        setStatusBackground(subQuestion.isDone(),subQuestion.rightStatus, cell);

                        // Cells with status 2 or -1 are set to GONE. Under setStatusBackground's
                        // mapping, that leaves only partly correct (1) and wrong (0) cells. Rows
                        // keep their original grouping, so a row can show fewer than five cells,
                        // and totalCount still includes the hidden ones. This filter applies only
                        // in grouped sections.
                        if (hideWrongItems && (subQuestion.rightStatus == 2 || subQuestion.rightStatus == -1)) {
                            cell.setVisibility(View.GONE);
                        }
                    }
                });
                gridContainer.addView(childLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                // Dividers go only between parents, so three parents get two dividers. The 40 side
                // margins are raw pixels, not dp.
                if (i < fatherCount - 1) {
                    View split = new View(fragment.getActivity());
                    split.setBackgroundColor(getResources().getColor(R.color.color_result_divider));
                    LinearLayout.LayoutParams splitParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    splitParams.setMargins(40, 0, 40, 0);
                    gridContainer.addView(split, splitParams);
                }
            }
            // The label is set after the loop because the sub-question total is only known once
            // every parent has been visited.
            if (titleId != 0) {
                View countView = layout.findViewById(titleId);
                countView.setVisibility(View.VISIBLE);
                ((TextView) countView).setText(totalCount + "道");
            }
        }
    }

    /**
     * 设置文字背景
     * @param answered 是否已作答
     * @param correct 批改结果
     * @param textView 数字控件
     */
    private void setStatusBackground(boolean answered, int correct, TextView textView) {
        // White text is the default. Only ungraded cells under markCorrect and unanswered cells
        // without markCorrect change it.
        textView.setTextColor(getResources().getColor(R.color.white));
        // With markCorrect on, only the grading status matters and answered is ignored. A status
        // outside 2, 1, 0 and -1 gets no background.
        if(markCorrect) {    //显示对错
            switch (correct) {
                case 2: //全对
                    textView.setBackgroundResource(R.drawable.shape_circle_icon_question_green);
                    break;
                case 1: //部分对
                    textView.setBackgroundResource(R.drawable.shape_circle_icon_question_yellow);
                    break;
                case 0: //全错
                    textView.setBackgroundResource(R.drawable.shape_circle_icon_question_red);
                    break;
                case -1:    //未批改
                    textView.setTextColor(getResources().getColor(
                            R.color.color_gray_uncorrect));
                    textView.setBackgroundResource(R.drawable.shape_circle_icon_question_gray);
                    break;

            }
        }else{
            // Without markCorrect, the grading status is ignored and only whether the question was
            // done picks the look.
            if (answered) {
                textView.setBackgroundResource(R.drawable.shape_circle_icon_question_done);

            } else {
                textView.setTextColor(getResources().getColor(
                        R.color.color_main_app));
                textView.setBackgroundResource(R.drawable.shape_circle_icon_question_un_do);
            }
        }
    }

    /**
     * 数字点击 跳转 传递参数
     */
    private View.OnClickListener questionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tags always come from the fill methods as two parts joined by "|", so the split
            // yields at least the parent id, plus a second part that is read only for sub-question
            // types.
            String tag = (String) v.getTag();
            String[] indexes = tag.split("\\|");
            int index1 = 0;
            int index2 = 0;
            // The search runs over the ungrouped top-level list, so index_level_1 is the parent's
            // position there, not its position within a section. If no id matches, the click does
            // nothing.
            for (int i = 0; i < resultData.getQuestionList().size(); i++) {
                QuestionItem question = resultData.getQuestionList().get(i);
                if (indexes[0].equals(question.questionId)) {
                    index1 = i;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("basic_info", studentInfo);
                    bundle.putInt("index_level_1", index1);

                    int type = question.type;
                    // For types with sub-questions, index2 becomes the matching sub-question's
                    // position; if none matches, it stays 0. For other types it is always 0.
                    if(QuestionTypes.hasSubQuestions(type)) {
                        List<QuestionItem> questionItems = question.subQuestions;
                        for (int j = 0; j < questionItems.size(); j++) {
                            QuestionItem questionItem = questionItems.get(j);
                            if (indexes[1].equals(questionItem.questionId)) {
                                index2 = j;
                                break;
                            }
                        }
                    }
                    bundle.putInt("index_level_2", index2);
                    bundle.putInt("type", type);
                    bundle.putInt("count",resultData.count);
                    StudentHomeworkDetailFragment detailFragment = (StudentHomeworkDetailFragment) Fragment.instantiate(
                            fragment.getActivity(), StudentHomeworkDetailFragment.class.getName(), bundle);
                    // Navigation is left to the parent fragment. The break stops the scan at the
                    // first question with a matching id.
                    fragment.navigateTo(detailFragment);
                    break;
                }

            }
        }
    };

    /**
     * The height spec is replaced with AT_MOST of a very large size, so the view always measures
     * to its full content height. Shifting Integer.MAX_VALUE right by two keeps the size within
     * the bits MeasureSpec leaves below its two mode bits.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
