package com.cyvorio.teacher.modules.homework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.log.Logger;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.UserAccount;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.util.FileUtils;
import com.cyvorio.teacher.modules.common.AnswerStyleHelper;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.HtmlTemplateHelper;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.modules.webactivity.HybirdWebListView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebViewQuestionListFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    /**
     * Static, so the template is read and styled once per process and shared by every instance;
     * baseUrl records the directory the template came from so its relative resources resolve.
     */
    private static String htmlTemplate = "";
    private static String baseUrl = "";

    /**
     * Looked up in onCreateImpl; the adapter's isInQuestionBox and addOrRemoveQuestionBox both
     * read it, so items must not render before onCreateImpl.
     */
    public HomeworkRepository questionBox;
    private HybirdWebListView webList;
    /**
     * Stays false from each page start until its finish; setQuestionsList waits on it before
     * touching the page.
     */
    private boolean pageFinished;

    /**
     * Counts the 500 ms waits in setQuestionsList; reset on success and on a manual retry.
     */
    private int retryCount = 0;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        questionBox = (HomeworkRepository)
                BaseApp.getAppContext().getSystemService("com.knownbox.teacher_makehomework");
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug("shouldOverrideUrlLoading..", url);
            if (url.contains("hybird://")) {
                try {
                    String str = url.replace("hybird://", "").trim();
                    Logger.debug("shouldOverrideUrlLoading..body", str);

                    //判断是否有参数
                    String method = "";
                    if (str.indexOf("?") != -1) {
                        //有参数
                        method = str.substring(0, str.indexOf("?"));
                        Logger.debug("shouldOverrideUrlLoading..method", method);

                        //获取参数
                        String params = str.replace(method + "?", "");
                        Logger.debug("shouldOverrideUrlLoading..query", params);
                        if (!TextUtils.isEmpty(params)) {
                            String[] keyValues = params.split("&");
                            BasicNameValuePair[] paramsArray = new BasicNameValuePair[keyValues.length];
                            for (int i = 0; i < keyValues.length; i++) {
                                // Only the first two pieces are used, so "a=b=c" yields value "b";
                                // a key with no "=" makes kv[1] throw and the catch below drops
                                // the whole call.
                                String[] kv = keyValues[i].split("=");
                                paramsArray[i] = new BasicNameValuePair(kv[0], kv[1]);
                            }
                            onCallMethod(method, paramsArray);
                        } else {
                            // A trailing "?" with nothing after it gives a single empty pair.
                            onCallMethod(method, new BasicNameValuePair("", ""));
                        }

                    } else {
                        // Without a query the handler gets no parameters, which matches getMore
                        // and loadMoreFinish.
                        method = url.replace("hybird://", "");
                        onCallMethod(method, new BasicNameValuePair[]{});
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning true for every URL keeps the web view from navigating; hybird URLs only
            // trigger calls.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.debug("BaseWebViewQuestionListFragment", "onPageStart" + url);
            onPageStart();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.debug("BaseWebViewQuestionListFragment", "onPageFinished" + url);
            onPageFinish();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error shows a short toast; nothing is retried here.
            ToastUtils.postShortToast(getActivity(), "操作异常");
        }
    };

    /**
     * Must run before anything that uses webList or adapter; the adapter is attached before the
     * page starts loading.
     */
    public void setupWebList(HybirdWebListView webList) {
        this.webList = webList;
        adapter = new QuestionAdapter(getActivity());
        this.webList.setAdapter(adapter);
        try {
            // Only the first call in the process reads the file; later calls reuse the static
            // template.
            if (TextUtils.isEmpty(htmlTemplate)) {
                HtmlTemplateHelper hthelper = new HtmlTemplateHelper();
                File cached = new File(hthelper.getCachedFilePath("question_list.html"));
                byte[] data;
                // A copy at HtmlTemplateHelper's cache path takes precedence over the bundled
                // asset.
                if(cached.exists()){
                    data = FileUtils.readFile(cached);
                    baseUrl = "file://" + cached.getParentFile().getAbsolutePath() + File.separator;
                }else {
                    data = FileUtils.readStream(getResources().getAssets().open("question_list.html"));
                    baseUrl = "file:///android_asset/";
                }
                // A cached file that reads as null or empty falls back to the asset and resets
                // baseUrl to match.
                if(data==null || data.length==0){
                    data = FileUtils.readStream(getResources().getAssets().open("question_list.html"));
                    baseUrl = "file:///android_asset/";
                }
                htmlTemplate = new String(data);
                htmlTemplate = HtmlTemplateHelper.applyThemeStyles(htmlTemplate);
                htmlTemplate = HtmlTemplateHelper.applyLocaleText(htmlTemplate);
            }
            // The page is reloaded on every call, even when the template is cached, so
            // pageFinished cycles false then true again.
            this.webList.loadDataWithBaseURL(baseUrl, htmlTemplate, "text/html", "UTF-8", null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.webList.setWebViewClient(webViewClient);
    }

    public void setPageMode(String mode) {
        AnswerStyleHelper.callJavascript(webList, "setPageMode", mode);
    }

    public void onPageStart() {
        pageFinished = false;
    }

    public void onPageFinish() {
        pageFinished = true;
    }

    public void onCallMethod(String method, BasicNameValuePair... params) {
        Logger.debug("onCallMethod..", method);
        // Parameters are read by position, not by name: onOpenQuestion takes index and id, and
        // onSelectQuestion and onDeleteQuestion take index, id and type. Unknown names are
        // ignored; missing parameters or non-numeric index or type throw into the client's catch.
        if ("getMore".equals(method)) {
            //加载更多
            onGetMore();
        } else if ("onOpenQuestion".equals(method)) {
            //打开题目
            String strIndex = params[0].getValue();
            String strId = params[1].getValue();
            openQuestion(Integer.parseInt(strIndex), strId);
        } else if ("onSelectQuestion".equals(method)) {
            //选题，去题筐
            String strIndex = params[0].getValue();
            String strId = params[1].getValue();
            String strType = params[2].getValue();
            addOrRemoveQuestionBox(Integer.parseInt(strIndex), Integer.parseInt(strType), strId);
        } else if ("onDeleteQuestion".equals(method)) {
            //删题，试卷
            String strIndex = params[0].getValue();
            String strId = params[1].getValue();
            String strType = params[2].getValue();
            onDeleteQuestion(Integer.parseInt(strIndex), Integer.parseInt(strType), strId);
        } else if ("loadMoreFinish".equals(method)) {
            onLoadMoreFinish();
        }
    }

    public void onLoadMoreFinish() {

    }

    public void onDeleteQuestion(int index, int type, String questionId) {

    }

    /**
     * 选中题目
     *
     * @param questionId
     */
    public void highlightQuestion(String questionId, int position) {
        if (webList != null) {
            webList.invokeJs("selectQuestion", questionId, String.valueOf(position));
        }
    }

    /**
     * 加入或者移除出题筐
     */
    public void addOrRemoveQuestionBox(int index, int type, String qid) {
        Logger.debug("addOrRemoveQuestionBox..", "" + index);
        // Only type 1 adds the question; any other value removes it.
        boolean isInBox = type == 1;
        QuestionItem questionItem = getQuestion(index);
        // The page index can disagree with the adapter, so the id is checked and a search by id is
        // the fallback.
        if (questionItem == null || !qid.equals(questionItem.questionId)) {
            questionItem = findQuestionById(qid);
        }
        if (questionItem != null) {
            if (isInBox) {
                questionBox.addQuestionWithId("", questionItem);
            } else {
                questionBox.removeQuestion(questionItem);
            }
            Logger.debug("addOrRemoveQuestionBox..", "sucess");
        }
    }

    public QuestionItem findQuestionById(String qid) {
        // Linear scan returning the first item whose questionId equals qid, or null when none
        // matches.
        List<QuestionItem> questions = getQuestionList();
        QuestionItem question;
        for (int i = 0; i < questions.size(); i++) {
            question = questions.get(i);
            if (qid.equals(question.questionId)) {
                return question;
            }
        }
        return null;
    }

    public void onGetMore() {
    }

    public void showLoadMore() {
        if (webList != null) {
            webList.invokeJs("showLoadMore");
        }
    }

    public void hideLoadMore() {
        if (webList != null) {
            webList.invokeJs("hideLoadMore");
        }
    }

    /**
     * Turns each QuestionItem into the JSON object the page template renders, keyed by questionId.
     */
    class QuestionAdapter extends HybirdWebListView.JsonAdapter<QuestionItem> {

        public QuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public JSONObject getItemJson(int position) {
            QuestionItem questionItem = getItem(position);
            JSONObject jo = new JSONObject();
            try {
                jo.put("questionId", questionItem.questionId + "");
                // Numbers are 1-based: position 0 shows as "1".
                jo.put("questionNo", String.valueOf(position + 1));
                // Appends a fixed suffix to the type name from QuestionTypes.
                jo.put("questionType", QuestionTypes.getTypeName(questionItem.questionType) + "题");
                jo.put("questionContent", AnswerStyleHelper.formatHtml(questionItem.content));
                jo.put("questionWellChosen", questionItem.wellChosen);
                jo.put("questionIsOut", questionItem.isOut);
                jo.put("questionDifficulty", String.valueOf(questionItem.difficulty));
                jo.put("questionArrangeCount", String.valueOf(questionItem.arrangeCount));
                jo.put("questionRightRate", formatRate(questionItem.rightRate));
                // True when the repository already holds the item, letting the page show it as
                // selected.
                jo.put("setting", isInQuestionBox(questionItem));
                jo.put("isErrorBook", questionItem.sourceType == 6);
                jo.put("lastErrorRate", questionItem.lastErrorRate);
                jo.put("countryErrorRate", questionItem.countryErrorRate);
                // The page shows question ids only when ApiUrls.isDebugEnabled() is true.
                jo.put("showQuestionID", ApiUrls.isDebugEnabled());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jo;
        }

        @Override
        public String getItemKey(int position) {
            return getItem(position).questionId;
        }
    }

    private QuestionAdapter adapter;

    private void openQuestion(int position, String qid) {
        QuestionItem question = getQuestion(position);
        // Falls back to the id when position is out of range, e.g. position 5 in a 3-item list; a
        // found item with a different id is replaced by the id search.
        if (question == null) {
            question = findQuestionById(qid);
        }
        if (question != null && !qid.equals(question.questionId)) {
            question = findQuestionById(qid);
        }
        if (question != null) {
            // Passes the page's position, not the index where the id search found the item.
            openQuestionDetail(position, question);
        }
    }

    public void openQuestionDetail(int position, final QuestionItem question) {
        Bundle bd = new Bundle();
        bd.putSerializable("question", question);
        bd.putInt("index", position);
        HomeworkContentInfoFragment contentInfoFragment = (HomeworkContentInfoFragment) Fragment.instantiate(getActivity(),
                HomeworkContentInfoFragment.class.getName(), bd);
        // Writes recorder changes from the detail screen back into the QuestionItem passed here.
        contentInfoFragment.setRecordersListener(new HomeworkContentInfoFragment.RecordersChangeListener() {
            @Override
            public void onRecordersChanged(ArrayList<UserAccount> recorders) {
                question.recorders = recorders;
            }
        });
        navigateTo(contentInfoFragment);
    }

    public QuestionItem getQuestion(int position) {
        // Returns null when there is no adapter or the position is at or past the item count.
        if (adapter != null && adapter.getCount() > position) {
            return adapter.getItem(position);
        }

        return null;
    }

    public List<QuestionItem> getQuestionList() {
        if (adapter != null) {
            return adapter.getItems();
        }

        return null;
    }

    public void setQuestionsList(final List<QuestionItem> questions) {
        Logger.debug("BaseWebViewQuestionListFragment", "setQuestionsList");
        webList.setVisibility(View.VISIBLE);
        // Example: if the page never finishes, calls repeat every 500 ms; the 21st unfinished
        // attempt, about 10 s after the first, shows the empty view with a retry button.
        if (!pageFinished) {
            // the page is not ready yet: retry later, give up after 20 attempts
            retryCount++;
            if (retryCount > 20) {
                getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_empty_noquestink,
                        "加载题目列表失败，请刷新重试！", "", "重试", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The retry button shows loading, resets the count and starts over
                                // with the same list.
                                getUIFragmentHelper().getLoadingView().showLoading();
                                retryCount = 0;
                                setQuestionsList(questions);
                            }
                        });
            } else {
                HandlerUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setQuestionsList(questions);
                    }
                }, 500);
            }
        } else {
            retryCount = 0;
            showContent();
            if (adapter != null) {
                // The page is cleared first and the new items are set 500 ms later, followed by
                // switching the page to "MODE_ADD".
                removeQuestions(null);
                HandlerUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because onPauseImpl may null the adapter during the delay.
                        if (adapter != null) {
                            adapter.setItems(questions);
                            setPageMode("MODE_ADD");
                        }
                    }
                }, 500);
            }
        }
    }

    public void appendQuestions(List<QuestionItem> questions) {
        if (adapter != null) {
            adapter.addItems(questions);
        }
    }

    public void removeQuestions(List<QuestionItem> questions) {
        // A null list clears every question; any non-null list calls the page's removeQuestion
        // script with no arguments.
        if (questions == null) {
            webList.invokeJs("removeAllQuestions");
        } else {
            webList.invokeJs("removeQuestion");
        }
    }

    private boolean isInQuestionBox(QuestionItem questionItem) {
        // Membership uses the repository list's contains, which depends on QuestionItem equality.
        return questionBox.getQuestions().contains(questionItem);
    }

    private String formatRate(float rate) {

        // Zero and negative rates show as "0"; otherwise one decimal is kept, e.g. 87.66f gives
        // "87.7" and 0.5f gives "0.5".
        if (rate <= 0) return "0";

        DecimalFormat format = new DecimalFormat("##0.0");
        return format.format(rate);
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Every pause drops the adapter and destroys the web view, so afterwards getQuestion
        // returns null and appendQuestions does nothing until setupWebList runs again.
        if (adapter != null) {
            adapter = null;
        }

        if (webList != null) {
            webList.destroy();
        }
    }

    /**
     * 播放放大缩小动画
     *
     * @param view 要做动画的view
     */
    public void playScaleAnimation(final View view) {
        // The first step grows the view from 1 to 1.15 around its centre over 200 ms and holds
        // that size; on its end, the second step goes from 1.15 to 0.95 over 200 ms without
        // fillAfter, so the view returns to its normal size.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.15f, 1, 1.15f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(200);
        final ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.15f, .95f, 1.15f, .95f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation2.setDuration(200);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.startAnimation(scaleAnimation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(scaleAnimation);
    }

}
