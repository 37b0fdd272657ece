/*
 * Renders a student's answer natively: the option list, the correct answer, the student's answer
 * coloured by whether it matches, and the analysis text. onCreateViewImpl reads the QuestionItem
 * and picks a layout from the hasScroller flag, and onViewCreatedImpl fills that layout. Types 2
 * and 8 show both answers as images, types 3 and 4 show the student's answer below the correct
 * one, and other types show it beside.
 */
package com.cyvorio.teacher.modules.students.hmkdetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.OptionsItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.util.EmailValidator;
import com.cyvorio.teacher.modules.homework.BaseAnalyizeFragment;

/**
 * 学生答案
 */
public class StudentAnswerNorFragment extends BaseAnalyizeFragment {


    private QuestionItem questionItem;

    @Override
    public View onCreateViewImpl(Bundle paramBundle) {
        setAnimationType(AnimType.ANIM_NONE);
        setSlideable(false);

        Bundle bundle = getArguments();
        // Read here, before the view exists, so that onViewCreatedImpl can use it. getArguments
        // must not be null.
        questionItem = (QuestionItem) bundle.getSerializable("questionItem");

        // getBoolean returns false for a missing key, so without hasScroller the plain layout is
        // used.
        if (getArguments().getBoolean("hasScroller")) {
            return View.inflate(getActivity(),
                    R.layout.layout_english_ask_analysis_zone_scroller, null);
        }

        return View.inflate(getActivity(),
                R.layout.layout_english_ask_analysis_zone, null);
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();

    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    @Override
    public void onViewCreatedImpl(View view,
                              Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if (questionItem != null) {
            // The padding is in raw pixels, not dp, so its physical size varies with screen
            // density.
            view.setPadding(30, 0, 30, 30);
            LinearLayout optionZone = (LinearLayout) view
                    .findViewById(R.id.layout_english_analysis_option_zone);//当前题目选项区域
            View optionDivider = view
                    .findViewById(R.id.layout_english_analysis_option_divider);//选项区域下面的横线
            // With no options, both the option zone and its divider are hidden.
            if (questionItem.optionList == null
                    || questionItem.optionList.size() == 0) {
                optionZone.setVisibility(View.GONE);
                optionDivider.setVisibility(View.GONE);
            } else {
                optionZone.setVisibility(View.VISIBLE);
                // Each option gets its own inflated row, added in list order, with a grey code and
                // a value rendered as HTML.
                for (OptionsItem option : questionItem.optionList) {
                    View optionView = View.inflate(getActivity(),
                            R.layout.layout_analyze_question_options, null);
                    TextView code = (TextView) optionView
                            .findViewById(R.id.option_code);
                    WebView value = (WebView) optionView
                            .findViewById(R.id.option_value);
                    code.setText(option.getCode());
                    code.setTextColor(getResources().getColor(R.color.gray_normal));
                    EmailValidator.loadHtml(value, option.getValue());

                    optionZone.addView(optionView);
                }
                optionDivider.setVisibility(View.VISIBLE);
            }

            TextView rightAnswer = (TextView) view
                    .findViewById(R.id.layout_english_analysis_right_answer);
            ImageView rightAnswerImageView = (ImageView) view
                    .findViewById(R.id.layout_english_analysis_right_answer_webview);

            TextView yourAnswerRight = (TextView) view
                    .findViewById(R.id.layout_english_analysis_your_answer_right);
            TextView yourRightTips = (TextView) view
                    .findViewById(R.id.your_answer_right_tips);

            TextView yourAnswerBottom = (TextView) view
                    .findViewById(R.id.layout_english_analysis_your_answer_bottom);
            TextView yourAnswerBottomTIps = (TextView) view.findViewById(R.id.your_answer_bottom_tips);
            ImageView youAnswerImageView = (ImageView) view.findViewById(R.id.layout_english_analysis_your_answer_bottom_webview);

            // Types 2 and 8 hide the side answer and treat both answers as image URLs. An empty
            // answer shows "无 " (none) and hides its image.
            if (questionItem.questionType == 2 || questionItem.questionType == 8) {
                yourAnswerRight.setVisibility(View.GONE);
                yourRightTips.setVisibility(View.GONE);

                if (TextUtils.isEmpty(questionItem.rightAnswer)) {
                    rightAnswer.setText("无 ");
                    rightAnswerImageView.setVisibility(View.GONE);
                } else {
                    rightAnswerImageView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(questionItem.rightAnswer, rightAnswerImageView,0);
                }

                if (TextUtils.isEmpty(questionItem.studentAnswer)) {
                    yourAnswerBottom.setText("无 ");
                    youAnswerImageView.setVisibility(View.GONE);
                } else {
                    youAnswerImageView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(questionItem.studentAnswer, youAnswerImageView,0);
                }
            }else {
                // A null right answer is replaced by "" and written back to the item, so the
                // equals calls below cannot fail on it. A null studentAnswer simply compares
                // unequal and is shown in red.
                questionItem.rightAnswer = questionItem.rightAnswer == null ? ""
                        : questionItem.rightAnswer;
                EmailValidator.setTextHtml(rightAnswer,
                        questionItem.rightAnswer);
                // Types 3 and 4 show the student's answer below and hide the side one; other types
                // do the reverse. Both paths use the same colour rule.
                if (questionItem.questionType == 3 || questionItem.questionType == 4){
                    yourAnswerRight.setVisibility(View.GONE);
                    yourRightTips.setVisibility(View.GONE);
                    yourAnswerBottom.setVisibility(View.VISIBLE);
                    yourAnswerBottomTIps.setVisibility(View.VISIBLE);
                    // Exact, case-sensitive match: right "A" against student "a" is shown in red.
                    if (questionItem.rightAnswer.equals(questionItem.studentAnswer)) {
                        yourAnswerBottom
                                .setTextColor(getResources()
                                        .getColor(R.color.color_main_app));
                    } else {
                        yourAnswerBottom
                                .setTextColor(getResources()
                                        .getColor(R.color.color_red));
                    }

                    yourAnswerBottom.setText(questionItem.studentAnswer);
                } else {
                    yourAnswerRight.setVisibility(View.VISIBLE);
                    yourRightTips.setVisibility(View.VISIBLE);
                    yourAnswerBottom.setVisibility(View.GONE);
                    yourAnswerBottomTIps.setVisibility(View.GONE);
                    if (questionItem.rightAnswer.equals(questionItem.studentAnswer)) {
                        yourAnswerRight
                                .setTextColor(getResources()
                                        .getColor(R.color.color_main_app));
                    } else {
                        yourAnswerRight
                                .setTextColor(getResources()
                                        .getColor(R.color.color_red));
                    }
                    yourAnswerRight.setText(questionItem.studentAnswer);
                }
            }

            WebView wv = (WebView) view
                    .findViewById(R.id.layout_english_analysis_content);
            wv.getSettings().setDefaultTextEncodingName("UTF-8");
            // An empty analysis becomes "暂无解析" (no analysis yet) and is written back to the item
            // before loading.
            if (TextUtils.isEmpty(questionItem.analyze)) {
                questionItem.analyze = "暂无解析";
            }
            EmailValidator.loadHtml(wv, questionItem.analyze);
        }
    }
}
