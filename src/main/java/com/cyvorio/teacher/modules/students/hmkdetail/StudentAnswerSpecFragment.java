/*
 * Shows the analysis of one question: the stem, its options with the correct one highlighted, the
 * correct answer, the student's answer coloured by whether it matches, and the analysis text in a
 * WebView. onCreateImpl reads the question, and an optional parent question, from the arguments.
 * onCreateViewImpl inflates either a scrolling or a plain layout depending on "hasScroller".
 * onViewCreatedImpl then fills every widget. A top bar with an index, a total and a next button
 * appears only for a sub-question of a question type that has sub-questions, and only when not in
 * single-answer mode. Its next button forwards clicks to the clickListener inherited from the base
 * class.
 */
package com.cyvorio.teacher.modules.students.hmkdetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.OptionsItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.util.EmailValidator;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.homework.BaseAnalyizeFragment;

/**
 *专门用来显示答题的自身的fragment类
 */
public class StudentAnswerSpecFragment extends BaseAnalyizeFragment{

    /**
     * Read from the "questionItem" argument; onViewCreatedImpl fills nothing when it is null.
     */
    private QuestionItem question;
    /**
     * Set only when the "parentQuestionItem" argument exists; it is used solely to decide whether
     * the top bar shows.
     */
    private QuestionItem parentQuestion;
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // getArguments() must be non-null, so this fragment has to be created with an arguments
        // Bundle.
        this.question = (QuestionItem) getArguments().getSerializable("questionItem");
        if(getArguments().containsKey("parentQuestionItem")){
            parentQuestion = (QuestionItem) getArguments().getSerializable("parentQuestionItem");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // A missing "hasScroller" key reads as false and selects the non-scrolling layout.
        if(getArguments().getBoolean("hasScroller")){
            return View.inflate(getActivity(), R.layout.layout_english_ask_analysis_zone_scroller, null);
        }else {
            return View.inflate(getActivity(), R.layout.layout_english_ask_analysis_zone, null);
        }
    }
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        if (this.question != null) {
            boolean singleAnswer = getArguments().getBoolean("singleAnswer");
            TextView number = (TextView) view.findViewById(R.id.answersheet_question_index);
            TextView countZone = (TextView) view.findViewById(R.id.answersheet_question_total);
            TextView nextButton = (TextView) view.findViewById(R.id.answersheet_question_next);
            View topview = view.findViewById(R.id.main_question_single_topbar);
            //综合题，单独显示题号
            if (!singleAnswer && this.parentQuestion != null && QuestionTypes.hasSubQuestions(this.parentQuestion.type)) {
                topview.setVisibility(View.VISIBLE);
                // index is zero-based, so an index of 0 is shown as "1".
                number.setText("" + (this.question.index + 1));
                // A missing "count" argument reads as 0 and shows "/0".
                countZone.setText("/" + getArguments().getInt("count"));
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // clickListener may be unset, in which case the tap does nothing; the page
                        // that owns this one sets it to move forward.
                        if (clickListener != null) {
                            clickListener.onClick(v);
                        }
                    }
                });
            } else{
                topview.setVisibility(View.GONE);
            }
            TextView textView = (TextView) view.findViewById(R.id.layout_english_analysis_compre_title);
            // Non-empty content gets two leading spaces; null or empty content becomes "".
            String stem = TextUtils.isEmpty(this.question.content) ? "" :
                    "  " + this.question.content;
            EmailValidator.setText(textView, stem);
            LinearLayout optionZone = (LinearLayout) view.findViewById(R.id.layout_english_analysis_option_zone);
            View horView = view.findViewById(R.id.layout_english_analysis_option_divider);
            // The divider is shown or hidden together with the option list.
            if (this.question.options != null && this.question.options.size() != 0) {
                optionZone.setVisibility(View.VISIBLE);
                for (OptionsItem option : this.question.options) {
                    TextView options = new TextView(getActivity());
                    options.setTextSize(17);
                    // Exact string match of the option code against the answer, e.g. code "B" with
                    // answer "B" is highlighted, while an answer of "AB" matches neither option
                    // "A" nor option "B".
                    if(option.getCode().equals(this.question.answer)){
                        options.setTextColor(getResources().getColor(R.color.color_main_app));
                    } else{
                        options.setTextColor(getResources().getColor(R.color.color_text_main));
                    }
                    // Each option row reads code, two spaces, value, e.g. "A  apple"; one TextView
                    // is added per option, in list order.
                    EmailValidator.setText(options, option.getCode() + "  " + option.getValue());
                    optionZone.addView(options);
                }
                horView.setVisibility(View.VISIBLE);
            } else {
                optionZone.setVisibility(View.GONE);
                horView.setVisibility(View.GONE);
            }
            TextView rightAnaswer = (TextView) view.findViewById(R.id.layout_english_analysis_right_answer);
            rightAnaswer.setText(this.question.answer);
            TextView myAnswerRight = (TextView) view.findViewById(R.id.layout_english_analysis_your_answer_right);
            TextView myAnswerRightTips = (TextView) view.findViewById(R.id.your_answer_right_tips);
            TextView myAnswerBottom = (TextView) view.findViewById(R.id.layout_english_analysis_your_answer_bottom);
            TextView myAnswerBottomTips = (TextView) view.findViewById(R.id.your_answer_bottom_tips);
            // For types 3, 4 and 7 the student's answer goes in the bottom field, and for all
            // other types in the right-hand field; exactly one field and tips pair is visible.
            if ( this.question.type == 3 || this.question.type == 4 || this.question.type == 7) {
                myAnswerRight.setVisibility(View.GONE);
                myAnswerRightTips.setVisibility(View.GONE);
                myAnswerBottom.setVisibility(View.VISIBLE);
                myAnswerBottomTips.setVisibility(View.VISIBLE);
                // Exact string equality: the main app colour when the answers match, red
                // otherwise.
                if(this.question.answer.equals(this.question.studentAnswer)){
                    myAnswerBottom.setTextColor(getResources().getColor(R.color.color_main_app));
                } else {
                    myAnswerBottom.setTextColor(getResources().getColor(R.color.color_red));
                }
                myAnswerBottom.setText(this.question.studentAnswer);
            } else {
                myAnswerRight.setVisibility(View.VISIBLE);
                myAnswerRightTips.setVisibility(View.VISIBLE);
                myAnswerBottom.setVisibility(View.GONE);
                myAnswerBottomTips.setVisibility(View.GONE);
                if(this.question.answer.equals(this.question.studentAnswer)){
                    myAnswerRight.setTextColor(getResources().getColor(R.color.color_main_app));
                } else {
                    myAnswerRight.setTextColor(getResources().getColor(R.color.color_red));
                }
                myAnswerRight.setText(this.question.studentAnswer);
            }
            WebView webView = (WebView) view.findViewById(R.id.layout_english_analysis_content);
            // The encoding is set before any content is loaded.
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            // An empty analysis is replaced with the placeholder "暂无解析". It is written back into
            // the shared question object, so later readers of this item see the placeholder too.
            if (TextUtils.isEmpty(this.question.analysis)) {
                this.question.analysis = "暂无解析";
            }
            EmailValidator.loadContent(webView, this.question.analysis);
        }
    }

}
