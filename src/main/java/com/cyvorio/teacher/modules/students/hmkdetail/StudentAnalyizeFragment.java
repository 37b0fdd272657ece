/*
 * Shows one question's analysis for a single student inside a QuestionDetailWebView, with the page
 * driving the flow through named actions. onCreateImpl reads the QuestionItem argument and the
 * player bus, and onViewCreatedImpl builds the web view, registers a listener and starts loading
 * the page. When the page reports domLoadFinished, the fragment pushes the answer, the analysis
 * text, the option marks and the voice lists into the page. It then attaches the web view and
 * signals addDataFinished. Voice requests from the page are matched against the question's voice
 * lists and sent to the player bus, and PageCallback hears when the page starts and when data has
 * loaded.
 */
package com.cyvorio.teacher.modules.students.hmkdetail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.util.DensityUtil;
import com.solsabex.framework.audio.bean.AudioStatus;
import com.solsabex.framework.service.player.PlayerBus;
import com.solsabex.framework.utils.CollectionUtil;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.OptionsItem;
import com.cyvorio.teacher.base.bean.UserAccount;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.util.EmailValidator;
import com.cyvorio.teacher.modules.common.AnswerStyleHelper;
import com.cyvorio.teacher.modules.homework.BaseAnalyizeFragment;
import com.cyvorio.teacher.modules.webactivity.QuestionDetailWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentAnalyizeFragment extends BaseAnalyizeFragment {

    /**
     * Receives the subjective answer view, if there is one, and then the web view. The order of
     * the addView calls therefore fixes their vertical order.
     */
    private LinearLayout templateContainer;

    private QuestionDetailWebView detailWebView;
    private QuestionItem questionItem;

    private PlayerBus playerBus;
    /**
     * Never assigned in this class, so each use is null-checked.
     */
    protected PageCallback callback;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Must be present under "questionItem". The page listener dereferences it without a null
        // check.
        this.questionItem = (QuestionItem) getArguments().getSerializable("questionItem");
        // The cast assumes the activity returns a PlayerBus for the "player_bus" name.
        playerBus = (PlayerBus) getActivity().getSystemService("player_bus");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_analyze_question_content_view, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        templateContainer = (LinearLayout) view.findViewById(R.id.llAnalyzeQuestionTemplateContainer);

        // Inflated without a parent, so it stays detached until domLoadFinished adds it to
        // templateContainer.
        detailWebView = (QuestionDetailWebView) View.inflate(getActivity(), R.layout.layout_question_detail, null);
        detailWebView.setWebViewClientListener(new QuestionDetailWebView.WebViewListener() {
            @Override
            public void onCallMethod(String action, Map<String, String> params) {
                // A null or empty action is ignored, and an action matching none of the branches
                // below does nothing.
                if (!TextUtils.isEmpty(action)) {
                    if (action.equals("playVoice")) {
                        String type = params.get("type");
                        // The type picks the list: voiceAnalyzeContent searches voiceAnalyzeList
                        // and teacherRemarkContent searches teacherRemarkList. Any other type does
                        // nothing.
                        if (type.equals("voiceAnalyzeContent")) {
                            playAnalyzeVoice(questionItem.voiceAnalyzeList, params.get("id"), params.get("isPlaying"));
                        } else if (type.equals("teacherRemarkContent")) {
                            playAnalyzeVoice(questionItem.teacherRemarkList, params.get("id"), params.get("isPlaying"));
                        }
                    } else if (action.equals("domLoadFinished")) {
                        // The page modes are set before any content is pushed into it.
                        detailWebView.callMethod("setAnswerMode", "NO");
                        detailWebView.callMethod("setSingleMode", "YES");
                        //加载答案
                        if (questionItem.questionType == 9 || questionItem.questionType == 2 || questionItem.questionType == 8) {
                            // Question types 9, 2 and 8 get a native answer view added above the
                            // web view. Every other type has its options pushed into the page
                            // instead.
                            addSubjectiveAnswer(questionItem);
                        } else {
                            addObjectiveOptions(questionItem, detailWebView);
                        }
                        //加载解析
                        addAnalyzeText(questionItem, detailWebView);

                        //标记选项
                        if (questionItem.questionType != 9 && questionItem.questionType != 2 && questionItem.questionType != 8) {
                            // Uses the same type split as the answer step and runs after
                            // addObjectiveOptions. Any default A–D list created there is therefore
                            // the list that gets marked.
                            markOptions(detailWebView,questionItem);
                        }

                         //加载音频解析
                        loadVoiceItems(detailWebView, questionItem.voiceAnalyzeList, "addVoiceAnalyze");
                        //加载老师批注
                        loadVoiceItems(detailWebView, questionItem.teacherRemarkList, "addTeacherRemark");
                        // Attached only after all content calls, so it lands below any view that
                        // addSubjectiveAnswer already added to the container.
                        templateContainer.addView(detailWebView);

                        // Sent last, after every add call. The separate dataLoadFinished action,
                        // handled below, is what reaches callback.onDataLoaded.
                        AnswerStyleHelper.callJavascript(detailWebView, "addDataFinished");
                    } else if (action.equals("dataLoadFinished")) {
                        if (callback != null) {
                            callback.onDataLoaded();
                        }
                    } else if (action.equals("loadError")) {
                        // Shows "加载数据失败" (failed to load data) in the empty view. Tapping the
                        // empty view reloads the web view.
                        getUIFragmentHelper().getEmptyView().showError("加载数据失败");
                        getEmptyView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                detailWebView.reload();
                            }
                        });
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap mBitmap) {
                // onPageRendered fires when the page starts loading, not when it finishes;
                // onPageFinished is left empty.
                if (callback != null) {
                    callback.onPageRendered();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });
        detailWebView.loadPage();
    }

    /**
     * Parses the id and the playing flag from the page's strings, then finds the voice item whose
     * end field equals the id and builds an AudioStatus from that item's code. Boolean.valueOf
     * yields true only for "true" in any case, so any other text stops playback. Example: id "7"
     * and isPlaying "true" find the item with end 7 and play it.
     */
    private void playAnalyzeVoice(List<UserAccount> userAccounts, String analyzeVoiceId, String isPlayingText) {

        int voiceId = Integer.valueOf(analyzeVoiceId);
        boolean isPlaying = Boolean.valueOf(isPlayingText);

        try {
            AudioStatus status = null;
            // The loop stops at the first match, so when several items share an end value, the
            // earliest one is used.
            for (int i = 0; i < userAccounts.size(); i++) {
                UserAccount voiceItem = userAccounts.get(i);
                if (voiceItem.end == voiceId) {
                    status = new AudioStatus(true, voiceItem.code, null);
                    break;
                }
            }


            // Play or stop is decided only by the flag; a stop is issued whether or not an item
            // matched.
            if (isPlaying) {
                playerBus.play(status);
            } else {
                playerBus.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when CollectionUtil reports the list empty. Otherwise each item becomes a JSON
     * object whose values are all strings. Example: start 3 and end 7 give
     * {"id":"7","width":"120","time":"3","unit":""}, because width is start times 40. The method
     * argument names the page function that receives the array.
     */
    private void loadVoiceItems(WebView webView, List<UserAccount> userAccounts, String method) {

        if (!CollectionUtil.isEmpty(userAccounts)) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < userAccounts.size(); i++) {
                UserAccount item = userAccounts.get(i);
                JSONObject object = new JSONObject();
                try {
                    object.put("id", item.end + "");
                    object.put("width", (item.start * 40) + "");
                    object.put("time", item.start + "");
                    object.put("unit", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(object);
            }
            // The whole array is serialised and passed as a single quoted string argument in a
            // javascript: URL, not through callMethod.
            webView.loadUrl("javascript:" + method + "('" + array.toString() + "')");

        }
    }

    private void addAnalyzeText(final QuestionItem questionItem, QuestionDetailWebView webView) {
        String analyze = questionItem.analyze;
        // An empty or null analysis is sent as "无" (none), so the page always receives some text.
        webView.callMethod("addAnalyze", TextUtils.isEmpty(analyze) ? "无" : analyze);
    }

    /**
     * Only template types 5 and 6, or question types 0, 1, 11, 12 and 13, push anything; all other
     * types leave the page without options. Types 6, 12 and 13 get the trunk first, before the
     * options. The trunk is read from the field, which is the same object the listener passes in.
     */
    private void addObjectiveOptions(final QuestionItem questionItem, QuestionDetailWebView detailWebView) {
        if (questionItem.templateType == 5 || questionItem.templateType == 6 || questionItem.questionType == 0 || questionItem.questionType == 1 || questionItem.questionType == 11 || questionItem.questionType == 12 || questionItem.questionType == 13) {
            if (questionItem.templateType == 6 || questionItem.questionType == 12 || questionItem.questionType == 13) {
                detailWebView.callMethod("addTrunk", StudentAnalyizeFragment.this.questionItem.questionContent);
            }

            // A missing or empty option list is replaced with A–D, each letter serving as both
            // code and value. It is stored back on the item, so markOptions later iterates this
            // same list.
            if (questionItem.optionList == null || questionItem.optionList.size() == 0) {
                questionItem.optionList = new ArrayList<OptionsItem>();
                questionItem.optionList.add(new OptionsItem("A", "A"));
                questionItem.optionList.add(new OptionsItem("B", "B"));
                questionItem.optionList.add(new OptionsItem("C", "C"));
                questionItem.optionList.add(new OptionsItem("D", "D"));
            }
            for (OptionsItem option : questionItem.optionList) {
                // An option with an empty value shows its code as its text; otherwise the value
                // goes through AnswerStyleHelper.formatHtml.
                if (TextUtils.isEmpty(option.getValue())) {
                    detailWebView.callMethod("addOption", option.getCode(), option.getCode());
                } else {
                    detailWebView.callMethod("addOption", option.getCode(), AnswerStyleHelper.formatHtml(option.getValue()));
                }
            }
            // The right answer is sent after all options have been added.
            detailWebView.callMethod("addRightAnswer4Objective", questionItem.rightAnswer);


        }
    }

    /**
     * Sets each option's state through changeOptionState. Type 1 compares answer strings with
     * contains, so option codes are matched as substrings. Example: right "AC" and student "AB"
     * give A=6, B=4, C=5, D=1.
     */
    private void markOptions(QuestionDetailWebView webView, QuestionItem question) {
        for (OptionsItem option : question.optionList) {
            if (question.questionType == 1) {// 判断为多选题
                // Exact string equality, so the order matters: right "AC" against student "CA" is
                // not equal and takes the partial branch. Right "AC" against student "AC" gives A
                // and C state 3, and B and D state 5.
                if (question.rightAnswer.equals(question.studentAnswer)) {//多选全部正确
                    if (question.rightAnswer.contains(option.getCode())) {//当前选项被选择
                        AnswerStyleHelper.changeOptionState(webView, option.getCode(), 3);
                    } else {//当前选项没有被选中
                        AnswerStyleHelper.changeOptionState(webView, option.getCode(), 5);
                    }
                } else {//多选部分正确
                    if (question.rightAnswer.contains(option.getCode())) {//正确选项
                        if (question.studentAnswer.contains(option.getCode())) {//当前正确选项被选择
                            AnswerStyleHelper.changeOptionState(webView, option.getCode(), 6);
                        } else {//当前正确选项没有被选中
                            AnswerStyleHelper.changeOptionState(webView, option.getCode(), 5);
                        }
                    } else {//错误选项
                        if (question.studentAnswer.contains(option.getCode())) {//当前错误选项被选择
                            AnswerStyleHelper.changeOptionState(webView, option.getCode(), 4);
                        } else {//当前错误选项没有被选中
                            AnswerStyleHelper.changeOptionState(webView, option.getCode(), 1);
                        }
                    }
                }
            } else {//非多选题
                // For other types, the option equal to the right answer gets 3 if the student
                // matched it, else 5. An option the student picked instead gets 4, and the rest
                // get 1. Example: right "B" and student "D" give B=5, D=4, A=1, C=1.
                if (option.getCode().equals(question.rightAnswer)) {//答案
                    if (question.rightAnswer.equals(question.studentAnswer)) {//正确
                        AnswerStyleHelper.changeOptionState(webView, option.getCode(), 3);
                    } else {//错误
                        AnswerStyleHelper.changeOptionState(webView, option.getCode(), 5);
                    }
                } else {//干扰项
                    if (option.getCode().equals(question.studentAnswer)) {//选中了当前的干扰项
                        AnswerStyleHelper.changeOptionState(webView, option.getCode(), 4);
                    } else {//没有选中当前的干扰项
                        AnswerStyleHelper.changeOptionState(webView, option.getCode(), 1);
                    }
                }
            }
        }
    }

    /**
     * Does nothing once the fragment has no activity. Otherwise it builds the native answer view,
     * labelled "他的答案" (his answer), with a rate badge, the right answer and the photo thumbnails,
     * and adds it to templateContainer.
     */
    private void addSubjectiveAnswer(QuestionItem questionItem) {
        if (getActivity() != null) {
            View view = View.inflate(getActivity(), R.layout.layout_analyze_question_content_subjective, null);
            ((TextView) view.findViewById(R.id.layout_analyze_your_answer_right_tip)).setText("他的答案");
            TextView rightRatio = (TextView) view
                    .findViewById(R.id.layout_analyze_your_answer_right_rate);
            // A rightRate of -1 or below is shown as "未批改" (not graded) in grey, with no
            // background.
            if (questionItem.rightRate <= Integer.parseInt("-1")) {//未批改
                rightRatio.setBackgroundResource(0);
                rightRatio.setTextColor(Color.parseColor("#878787"));
                rightRatio.setText("未批改");
            } else {//对错批率
                int rightRate = questionItem.rightRate;
                int defWidth = DensityUtil.dip2px(getActivity(), 12.0f);
                // A rate of 0, and any rate other than 1, shows a blank 12dp square with its
                // background kept. Only a rate of exactly 1 shows text, which reads "1%正确率".
                if (rightRate == 0) {
                    rightRatio.setTextColor(Color.parseColor("#FFFFFF"));
                    rightRatio.setText("");
                    AnswerStyleHelper.setViewSize(rightRatio, defWidth, defWidth);
                } else if (rightRate == 1) {
                    rightRatio.setBackgroundResource(0);
                    rightRatio.setTextColor(Color.parseColor("#FECE35"));
                    rightRatio.setText(questionItem.rightRate + "%正确率");
                } else {
                    rightRatio.setTextColor(Color.parseColor("#FFFFFF"));
                    rightRatio.setText("");
                    AnswerStyleHelper.setViewSize(rightRatio, defWidth, defWidth);
                }
            }
            WebView correctAnswer = (WebView) view.findViewById(R.id.layout_rightanswer_content);
            LinearLayout layoutCorrect = (LinearLayout) view.findViewById(R.id.right_answer_layout);

            // The encoding is set before the right answer's HTML is loaded.
            correctAnswer.getSettings().setDefaultTextEncodingName("UTF-8");
            String rightAnswer = questionItem.rightAnswer;
            // An empty right answer hides both the answer layout and its web view.
            if (TextUtils.isEmpty(rightAnswer)) {
                layoutCorrect.setVisibility(View.GONE);
                correctAnswer.setVisibility(View.GONE);
            } else {
                layoutCorrect.setVisibility(View.VISIBLE);
                correctAnswer.setVisibility(View.VISIBLE);
                EmailValidator.loadHtml(correctAnswer, rightAnswer);
            }
            LinearLayout photoContainer = (LinearLayout) view
                    .findViewById(R.id.analyze_photo_list_container);

            // Built lazily by splitting studentAnswer on '|', escaped because split takes a regex.
            // Example: "a.jpg|b.jpg" gives two entries, and an empty string gives one empty entry.
            // The list is stored on the item, so a later call reuses it.
            if (questionItem.answerPhotos == null) {
                questionItem.answerPhotos = new ArrayList<String>();
                String[] photos = questionItem.studentAnswer.split("\\|");
                for (String str : photos) {
                    questionItem.answerPhotos.add(str);
                }
            }

            if (questionItem.answerPhotos != null && questionItem.answerPhotos.size() > 0) {
                for (int i = 0; i < questionItem.answerPhotos.size(); i++) {
                    final String photoUrl = questionItem.answerPhotos.get(i);

                    final ImageView imageView = new ImageView(getActivity());
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });

                    // Each thumbnail is a 79dp centre-cropped square with a 9dp right margin.
                    int wid = ActivityUtil.dip2px(79.0f);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            wid, wid);
                    layoutParams.rightMargin = ActivityUtil.dip2px(9.0f);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photoContainer.addView(imageView, layoutParams);
                    // correctPhotos is read in parallel by index, so the i-th correction overlays
                    // the i-th answer photo and the list needs at least as many entries.
                    final String correctUrl = questionItem.correctPhotos.get(i);

                    ImageLoader.getInstance().loadImage(photoUrl, "",
                            new ImageLoader.ImageLoadListener() {

                                @Override
                                public void onLoadComplete(
                                        String url,
                                        Bitmap bitmap,
                                        Object target) {
                                    if (bitmap != null) {
                                        // The copy matches the answer bitmap's size and config.
                                        // The answer is drawn at the origin with an identity
                                        // matrix, and the correction is later drawn unscaled on
                                        // top at 0,0.
                                        final Bitmap combineBitmap = Bitmap
                                                .createBitmap(bitmap.getWidth(),
                                                        bitmap.getHeight(), bitmap
                                                                .getConfig());
                                        final Canvas canvas = new Canvas(
                                                combineBitmap);
                                        canvas.drawBitmap(bitmap, new Matrix(), null);
                                        if (!TextUtils.isEmpty(correctUrl)) {
                                            ImageLoader.getInstance().loadImage(correctUrl, "",
                                                    new ImageLoader.ImageLoadListener() {

                                                        @Override
                                                        public void onLoadComplete(String url,
                                                                      Bitmap mbitmap,
                                                                      Object target) {
                                                            // If the correction fails to load, the thumbnail
                                                            // still shows the answer alone.
                                                            if (mbitmap != null) {
                                                                canvas.drawBitmap(mbitmap, 0, 0, null);
                                                            }
                                                            if (combineBitmap != null) {
                                                                imageView.setImageDrawable(new BitmapDrawable(combineBitmap));
                                                            } else {
                                                                imageView.setImageResource(R.drawable.default_image);
                                                            }
                                                        }
                                                    });
                                        } else {
                                            if (combineBitmap != null) {
                                                imageView.setImageDrawable(new BitmapDrawable(combineBitmap));
                                            } else {
                                                imageView.setImageResource(R.drawable.default_image);
                                            }
                                        }
                                    } else {
                                        // If the answer image fails, the default image is shown
                                        // and no correction is requested.
                                        imageView
                                                .setImageResource(R.drawable.default_image);
                                    }
                                }
                            });

                }
            }
            templateContainer.addView(view);
        }
    }

    /**
     * onPageRendered is raised when the page starts loading, and onDataLoaded when the page
     * reports dataLoadFinished.
     */
    public static interface PageCallback {
        public void onPageRendered();

        public void onDataLoaded();
    }

}
