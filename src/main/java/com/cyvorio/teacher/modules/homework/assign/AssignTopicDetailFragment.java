package com.cyvorio.teacher.modules.homework.assign;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService2;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.UserAccount;
import com.cyvorio.teacher.base.bean.ShareInfoResult;
import com.cyvorio.teacher.base.bean.TopicBean;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.classes.ClassInfoManager;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.base.util.EmailValidator;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.cyvorio.teacher.modules.homework.HomeworkContentInfoFragment;
import com.cyvorio.teacher.modules.homework.HomeworkPreviewFragment;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.widgets.WebListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The collect, assign and share entry points are gated: when the virtual token is enabled, each
 * one only sends the virtual tip broadcast instead of acting.
 */
public class AssignTopicDetailFragment extends BaseUIFragment<FragmentWidgetAccessor> {
    /**
     * Action code for loading the topic detail; loadData passes the topic id with it, and
     * onPreAction picks the full-page loading view for it.
     */
    private static int TYPE_LOAD_TOPIC = 1;
    /**
     * Action code for fetching share content; its argument is the channel type id of the chosen
     * share menu item.
     */
    private static int TYPE_SHARE_TOPIC = 3;

    private WebListView questionListView;
    private TextView nextTxt;
    private TextView questionCountTxt;
    private ImageView topicImage;
    private RelativeLayout webviewLayout;
    private WebView descWebView;
    private ListView topicListView;
    private View operateView;
    /**
     * Starts as the topic from the arguments and is replaced by the server's copy once
     * showTopicDetail receives one, so later collect and share requests use that copy's id and
     * flag.
     */
    private TopicBean.Topic topic;
    private HomeworkRepository makeHomeworkService;
    private ShareService2 shareService;
    private ClassInfoManager updateService;
    private View moreView;
    private TopicAdapter topicAdapter;
    private HtmlQuestionAdapter questionAdapter;
    private Dialog shareDialog;
    /**
     * Channel key saved by startShare, because onGet receives only the share result and reads the
     * key back from here to choose the share call.
     */
    private String shareChannel;
    /**
     * Read from the arguments; picks 2 instead of 1 for the TopicBean type of both cache and
     * network requests and for from_type in the collect request.
     */
    public boolean isShare;

    @Override
    public void onCreateImpl(Bundle args) {
        super.onCreateImpl(args);
        setSlideable(true);
        // These custom service names are resolved through the hosting activity's getSystemService,
        // and the casts assume it returns exactly these types.
        shareService = (ShareService2) getActivity().getSystemService("service_share");
        makeHomeworkService = (HomeworkRepository) getActivity().getSystemService("com.knownbox.teacher_makehomework");
        updateService = (ClassInfoManager) getActivity().getSystemService("com.cyvorio.wb_updateclasses");
        // The topic argument is required, since onViewCreatedImpl reads topic.id right away to
        // start the load.
        topic = (TopicBean.Topic) getArguments().getSerializable("topic");
        isShare = getArguments().getBoolean("isShare");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getTitleBar().setTitle("专题详情");
        return View.inflate(getActivity(), R.layout.layout_topic_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);
        topicListView = (ListView) rootView.findViewById(R.id.topic_detail_listview);
        operateView = rootView.findViewById(R.id.share_question_operate);
        operateView.setOnClickListener(operateClickListener);

        // Image, description, question web list and the related-topics caption all live in one
        // header view, so they scroll together with the related-topic rows.
        View headerView = View.inflate(getActivity(), R.layout.layout_topic_detail_header, null);
        nextTxt = (TextView) headerView.findViewById(R.id.topic_detail_next_txt);
        questionCountTxt = (TextView) headerView.findViewById(R.id.topic_detail_question_count);
        topicImage = (ImageView) headerView.findViewById(R.id.topic_detail_image);
        descWebView = (WebView) headerView.findViewById(R.id.topic_detail_desc);
        webviewLayout = (RelativeLayout) headerView.findViewById(R.id.topic_webviewesc_layout);
        moreView = headerView.findViewById(R.id.topic_detail_more);
        moreView.setOnClickListener(operateClickListener);

        // The header is added before setAdapter; on older platform ListView versions adding a
        // header after the adapter is set throws.
        topicListView.addHeaderView(headerView);
        topicAdapter = new TopicAdapter();
        topicListView.setAdapter(topicAdapter);

        topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventLogger.logEvent("b_topic_others", null);
                // The wrapped adapter from getAdapter is used rather than topicAdapter because
                // position counts the header row, and the wrapper accounts for it when mapping a
                // position to a topic.
                TopicBean.Topic topic = (TopicBean.Topic) topicListView.getAdapter().getItem(position);
                if (topic == null) {
                    // the header row carries no topic
                    return;
                }
                Bundle args = new Bundle();
                args.putSerializable("topic", topic);
                // No isShare flag goes into these arguments, so the new page reads false and
                // requests its topic with type 1.
                AssignTopicDetailFragment fragment = (AssignTopicDetailFragment) AssignTopicDetailFragment.newFragment(getActivity(),
                        AssignTopicDetailFragment.class, args);
                navigateTo(fragment);
            }
        });

        questionListView = (WebListView) headerView.findViewById(R.id.topic_detail_question_list);
        questionAdapter = new HtmlQuestionAdapter(getActivity());
        // Routes the question list's link clicks and page-finished events through webViewClient
        // below.
        questionListView.setWebViewClient(webViewClient);
        questionListView.setAdapter(questionAdapter);

        // Starts the topic load; results arrive in onGetCache for cached data and onGet for the
        // server response.
        loadData(TYPE_LOAD_TOPIC, 1, topic.id);

        // Shows the uncollected icon until showTopicDetail learns the topic's real state and swaps
        // it.
        getUIFragmentHelper().getTitleBar().setRightIcon(R.drawable.icon_group_uncollect, collectClickListener);
    }

    /**
     * Sends "0" when the topic is collected and "1" when it is not, asking the server for the
     * opposite state; the local flag flips only later, in toggleCollect, after onGet reports the
     * request done.
     */
    private View.OnClickListener collectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                BroadcastSender.sendVirtualTip();
            } else {
                loadData(10, 2, topic.isCollected ? "0" : "1");
            }
        }
    };

    /**
     * Shared by the assign button at the bottom and the more link in the header, told apart by
     * view id.
     */
    View.OnClickListener operateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_question_operate:
                    if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                        BroadcastSender.sendVirtualTip();
                    } else {
                        EventLogger.logEvent("b_topic_make_out_homework", null);
                        goToPreview();
                    }
                    break;
                case R.id.topic_detail_more:
                    EventLogger.logEvent("b_topic_all", null);
                    // Opens the full topic list with no arguments; unlike the assign button, this
                    // path has no virtual token check.
                    AssignMoreTopicFragment fragment = (AssignMoreTopicFragment) Fragment.instantiate(getActivity(), AssignMoreTopicFragment.class.getName(), null);
                    navigateTo(fragment);
                    break;
            }
        }
    };

    // Turns hybird://method?key=value links from the question list page into calls
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Starts true, so any URL, hybird or not, is kept from loading in the web view; only
            // an exception while parsing or dispatching returns false and lets the web view load
            // it.
            boolean bRet = true;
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
                        if (!TextUtils.isEmpty(params)) {
                            String[] param_item = params.split("&");
                            BasicNameValuePair[] basicNameValuePairs = new BasicNameValuePair[param_item.length];
                            for (int i = 0; i < param_item.length; i++) {
                                String[] att = param_item[i].split("=");
                                // A part with no '=' leaves att with one element, so att[1] throws
                                // and control ends in the catch below with a false return.
                                BasicNameValuePair basicNameValuePair = new BasicNameValuePair(att[0], att[1]);
                                basicNameValuePairs[i] = basicNameValuePair;
                            }
                            dispatchHybirdCall(method, basicNameValuePairs);
                        } else {
                            // A trailing '?' with nothing after it still calls the method with one
                            // pair whose key and value are empty.
                            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("", "");
                            dispatchHybirdCall(method, basicNameValuePair);
                        }
                    } else {
                        // Without '?' the method is called with no arguments at all.
                        String method = url.replace("hybird://", "");
                        dispatchHybirdCall(method);
                    }
                } catch (Exception e) {
                    Logger.error(e.toString());
                    bRet = false;
                }
            }
            return bRet;
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onPageFinished(final WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Runs the page's removeChoice script each time the question list page finishes
            // loading.
            questionListView.callJsMethod("removeChoice");
        }
    };

    /**
     * Only onOpenQuestion is acted on, taking the first pair's value as the question id; any other
     * method name is only logged.
     */
    public void dispatchHybirdCall(String method, BasicNameValuePair... args) {
        Logger.debug("onCallMethod..", method);
        if ("onOpenQuestion".equals(method)) {
            openQuestion(args[0].getValue());
        }
    }

    /**
     * Passes the matching QuestionItem, or null when none matched, to the detail page in browse
     * mode.
     */
    private void openQuestion(String questionId) {
        final QuestionItem question = findQuestion(questionId);
        Bundle args = new Bundle();
        args.putSerializable("question", question);
        args.putBoolean("isBrowser", true);
        HomeworkContentInfoFragment fragment = (HomeworkContentInfoFragment) Fragment.instantiate(getActivity(), HomeworkContentInfoFragment.class.getName(), args);
        fragment.setRecordersListener(new HomeworkContentInfoFragment.RecordersChangeListener() {
            @Override
            public void onRecordersChanged(ArrayList<UserAccount> userAccounts) {
                if (question != null) {
                    question.recorders = userAccounts;
                }
            }
        });
        navigateTo(fragment);
    }

    /**
     * Linear search over the adapter's items that skips null entries and returns the first whose
     * questionId equals the given id; the given id must not be null, since equals is called on it.
     */
    private QuestionItem findQuestion(String questionId) {
        if (questionAdapter.getDataList() != null) {
            for (int i = 0; i < questionAdapter.getDataList().size(); i++) {
                if (questionAdapter.getDataList().get(i) != null) {
                    QuestionItem item = questionAdapter.getItemData(i);
                    if (questionId.equals(item.questionId)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The channel key is stored before the load starts, because onGet reads it back from the field
     * to pick the share call.
     */
    private void startShare(String channel, int channelType) {
        shareChannel = channel;
        loadData(TYPE_SHARE_TOPIC, 2, channelType);
    }

    /**
     * Requires at least one loaded question; with none it shows a toast and stays on this page.
     */
    private void goToPreview() {
        if (questionAdapter == null || questionAdapter.getDataList() == null || questionAdapter.getDataList().size() == 0) {
            ToastUtils.postShortToast(getActivity(), "题组中还没有题目，无法进行其他操作");
            return;
        }
        // Hands the whole loaded list to the repository as pending questions; onPanelClosed clears
        // them again when this page's panel closes.
        makeHomeworkService.addQuestions(questionAdapter.getDataList());
        HomeworkPreviewFragment fragment = (HomeworkPreviewFragment) Fragment.instantiate(getActivity(), HomeworkPreviewFragment.class.getName(), null);
        navigateTo(fragment);
    }

    /**
     * setList is false for cached data, so only the fetched result replaces the question list,
     * while the count, texts, icon, image and related topics are redrawn on both passes.
     */
    private void showTopicDetail(TopicBean topicBean, boolean setList) {
        if (topicBean.nextTopic != null && !TextUtils.isEmpty(topicBean.nextTopic.name)) {
            nextTxt.setText("下期预告：" + topicBean.nextTopic.name);
            nextTxt.setVisibility(View.VISIBLE);
        } else {
            nextTxt.setVisibility(View.GONE);
        }
        if (topicBean.questions != null) {
            questionCountTxt.setText("全部题目(" + topicBean.questions.size() + ")");
            questionCountTxt.setVisibility(View.VISIBLE);
            // Resets the counter that getItemHtml advances per rendered item, so question numbers
            // restart at 1.
            questionAdapter.questionNo = 1;
            if (setList) {
                questionAdapter.setItems(topicBean.questions);
            }
        } else {
            questionCountTxt.setVisibility(View.GONE);
        }
        if (topicBean.topic != null) {
            // Adopts the server's topic, so its isCollected flag drives the icon here and the id
            // feeds later requests.
            topic = topicBean.topic;
            if (topic.isCollected) {
                getUIFragmentHelper().getTitleBar().setRightIcon(R.drawable.icon_group_collect, collectClickListener);
            } else {
                getUIFragmentHelper().getTitleBar().setRightIcon(R.drawable.icon_group_uncollect, collectClickListener);
            }
            ImageLoader.getInstance().loadImage(topicBean.topic.imageUrl, null, new ImageLoader.ImageLoadListener() {
                @Override
                public void onLoadComplete(String url, Bitmap bitmap, Object target) {
                    if (bitmap != null && getActivity() != null) {
                        // Scales the image to the full screen width while keeping its aspect
                        // ratio, multiplying before dividing to keep integer precision: width 1080
                        // and a 750x400 bitmap give 1080*400/750 = 576; the getActivity check
                        // skips this once the fragment is detached.
                        int newHeight = ActivityUtil.getScreenWidth(getActivity()) * bitmap.getHeight() / bitmap.getWidth();
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, newHeight);
                        topicImage.setLayoutParams(layoutParams);
                        topicImage.setImageBitmap(bitmap);
                    }
                }
            });
            if (!TextUtils.isEmpty(topicBean.topic.description)) {
                webviewLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(topicBean.topic.backgroundColor)) {
                    webviewLayout.setBackgroundColor(Color.WHITE);
                } else {
                    // A non-empty color must be a form Color.parseColor accepts, such as #RRGGBB;
                    // any other string makes it throw IllegalArgumentException.
                    webviewLayout.setBackgroundColor(Color.parseColor(topicBean.topic.backgroundColor));
                }
                EmailValidator.loadHtml(descWebView, topicBean.topic.description);
            } else {
                webviewLayout.setVisibility(View.GONE);
            }
        }
        if (topicBean.relatedTopics != null && topicBean.relatedTopics.size() > 0) {
            // Related topics replace the adapter's list only when some arrive; with none, the more
            // link is hidden and the adapter keeps whatever rows it had.
            topicAdapter.setTopics(topicBean.relatedTopics);
            moreView.setVisibility(View.VISIBLE);
        } else {
            moreView.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onGet for action 10 after the collect request returns; flips the local flag,
     * swaps the title icon to match and sends the group-changed broadcast.
     */
    public void toggleCollect() {
        topic.isCollected = !topic.isCollected;
        if (topic.isCollected) {
            getUIFragmentHelper().getTitleBar().setRightIcon(R.drawable.icon_group_collect, collectClickListener);
        } else {
            getUIFragmentHelper().getTitleBar().setRightIcon(R.drawable.icon_group_uncollect, collectClickListener);
        }
        BroadcastSender.sendPersonGroupChanged();
    }

    private void showShareDialog() {
        // Ids 1 to 4 are sent to the server as the share channel type and the keys choose the
        // share call in onGet; list order must match dialog positions, which the click handler
        // indexes by.
        final List<ShareMenuItem> shareItems = new ArrayList<ShareMenuItem>();
        shareItems.add(new ShareMenuItem(1, R.drawable.icon_share_weichat, "微信好友", "WX"));
        shareItems.add(new ShareMenuItem(2, R.drawable.icon_share_pyq, "朋友圈", "WXPYQ"));
        shareItems.add(new ShareMenuItem(3, R.drawable.icon_share_qq, "QQ好友", "QQ"));
        shareItems.add(new ShareMenuItem(4, R.drawable.icon_share_qqzone, "QQ空间", "QQZone"));

        // Any dialog still showing is dismissed before the field is overwritten, since afterwards
        // it could no longer be reached from here.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }

        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                    shareDialog.dismiss();
                    BroadcastSender.sendVirtualTip();
                } else {
                    ShareMenuItem shareItem = shareItems.get(position);
                    startShare(shareItem.key, shareItem.id);
                    shareDialog.dismiss();
                }
            }
        };
        shareDialog = DialogHelper2.createListDialog(getActivity(), "", shareItems, onItemClickListener);
        shareDialog.show();
    }

    /**
     * Supplies the single share entry for the title bar menu, whose tap arrives in
     * onMenuItemClick.
     */
    @Override
    public List<ShareMenuItem> getMenuItems() {
        List<ShareMenuItem> shareItems = new ArrayList<ShareMenuItem>();
        ShareMenuItem item = new ShareMenuItem(0, R.drawable.icon_share_homework, "分享");
        shareItems.add(item);
        return shareItems;
    }

    @Override
    public void onMenuItemClick(ShareMenuItem shareMenuItem) {
        super.onMenuItemClick(shareMenuItem);
        if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
            BroadcastSender.sendVirtualTip();
        } else {
            EventLogger.logEvent("b_topic_share", null);
            showShareDialog();
        }
    }

    @Override
    public void onPreAction(int action, int msgType) {
        // The topic load covers the page with a full loading view, while share and collect
        // requests only show a progress indicator.
        if (action == TYPE_LOAD_TOPIC) {
            getUIFragmentHelper().getLoadingView().showPageLoading();
        } else {
            getUIFragmentHelper().getLoadingView().showProgress();
        }
    }

    @Override
    public BaseResult onProcess(int action, int type, Object... objs) {
        super.onProcess(action, type, objs);
        // The TopicBean type here, 2 when isShare and 1 otherwise, matches the one getCacheRequest
        // uses for the same detail URL.
        if (action == TYPE_LOAD_TOPIC) {
            ApiRequest<TopicBean> request = new ApiRequest<>();
            return request.get(ApiUrls.getTopicDetailsUrl(LoginUserHelper.getToken(), (String) objs[0]),
                    new TopicBean(isShare ? 2 : 1), -1L);
        } else if (action == TYPE_SHARE_TOPIC) {
            ApiRequest<ShareInfoResult> request = new ApiRequest<>();
            String url = ApiUrls.getShareContentUrl(LoginUserHelper.getToken());
            JSONObject object = new JSONObject();
            try {
                // Item type 9 is the same source type the collect request sends, and the channel
                // type id goes as a string.
                object.put("share_item_type", 9);
                object.put("share_item_id", topic.id);
                object.put("share_channel_type", String.valueOf(objs[0]));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return request.post(url, object.toString(), new ShareInfoResult());
        } else if (action == 10) {
            String url = ApiUrls.getCollectPackageUrl(LoginUserHelper.getToken());
            JSONObject object = new JSONObject();
            try {
                object.put("source_type", 9);
                object.put("source_id", topic.id);
                object.put("from_type", isShare ? 2 : 1);
                object.put("is_collect", (String) objs[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ApiRequest<BaseResult>().post(url, object.toString(), new BaseResult());
        }
        // Any other action code returns null.
        return null;
    }

    /**
     * Cached topic data fills the header but leaves the question list as it is; the server result
     * in onGet sets the list.
     */
    @Override
    public void onGetCache(int action, int type, BaseResult data) {
        super.onGetCache(action, type, data);
        if (action == TYPE_LOAD_TOPIC) {
            TopicBean topicBean = (TopicBean) data;
            showTopicDetail(topicBean, false);
        }
    }

    @Override
    public void onGet(int action, int type, BaseResult data) {
        super.onGet(action, type, data);
        if (action == TYPE_LOAD_TOPIC) {
            TopicBean topicBean = (TopicBean) data;
            showTopicDetail(topicBean, true);
        } else if (action == TYPE_SHARE_TOPIC) {
            // Share content is used only when the result reports available and a channel key was
            // saved; an empty image address falls back to a fixed default image.
            if (data.isAvailable()) {
                ShareInfoResult infoResult = (ShareInfoResult) data;
                ShareContent shareContent = infoResult.shareInfo;
                if (!TextUtils.isEmpty(shareChannel)) {
                    if (TextUtils.isEmpty(shareContent.imageUrl)) {
                        shareContent.imageUrl = "http://images.example/new_teacher.png";
                    }
                    // The saved key decides the share target, and a key matching none of these
                    // branches shares nothing.
                    if ("QQ".equals(shareChannel)) {
                        EventLogger.logEvent("b_topic_share_to_qq", null);
                        shareService.shareToQQ(getActivity(), shareContent, null);
                    } else if ("QQZone".equals(shareChannel)) {
                        EventLogger.logEvent("b_topic_share_to_qq_zone", null);
                        shareService.shareToQZone(getActivity(), shareContent, null);
                    } else if ("WX".equals(shareChannel)) {
                        EventLogger.logEvent("b_topic_share_to_wx", null);
                        shareService.shareToWX(getActivity(), shareContent, null);
                    } else if ("WXPYQ".equals(shareChannel)) {
                        EventLogger.logEvent("b_topic_share_to_wx_circle", null);
                        shareService.shareToWXCircle(getActivity(), shareContent, null);
                    }
                }
            }
        } else if (action == 10) {
            // The collect change came back through onGet, so the local state now flips to follow
            // the request.
            toggleCollect();
        }
    }

    @Override
    public void onFail(int action, int type, BaseResult data) {
        super.onFail(action, type, data);
    }

    /**
     * Only the topic load is cached, keyed by the same detail URL and TopicBean type that
     * onProcess requests.
     */
    @Override
    public DataRequest getCacheRequest(int action, int type, Object... objs) {
        if (action == TYPE_LOAD_TOPIC) {
            int topicType = isShare ? 2 : 1;
            return new DataRequest(ApiUrls.getTopicDetailsUrl(LoginUserHelper.getToken(), (String) objs[0]), new TopicBean(topicType));
        }
        return super.getCacheRequest(action, type, objs);
    }

    /**
     * Drops the questions goToPreview handed to the repository once this page's panel is closed.
     */
    @Override
    public void onPanelClosed(View rootView) {
        super.onPanelClosed(rootView);
        if (makeHomeworkService != null) {
            makeHomeworkService.clearPendingQuestions();
        }
    }

    /**
     * Holds a row's child views in its tag so recycled rows skip the findViewById lookups.
     */
    class TopicViewHolder {
        public ImageView picture;
        public TextView nameTxt;
        public TextView addTimeTxt;
    }

    /**
     * Backs the related-topic rows below the header; positions here exclude the header row.
     */
    class TopicAdapter extends BaseAdapter {
        List<TopicBean.Topic> topics = new ArrayList<TopicBean.Topic>();

        /**
         * Keeps the given list by reference, not a copy, and redraws the rows.
         */
        public void setTopics(List<TopicBean.Topic> topics) {
            this.topics = topics;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public Object getItem(int position) {
            return topics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TopicViewHolder holder;
            if (convertView == null) {
                holder = new TopicViewHolder();
                convertView = View.inflate(getActivity(), R.layout.layout_assign_topic_item, null);
                holder.picture = (ImageView) convertView.findViewById(R.id.topic_picture);
                holder.nameTxt = (TextView) convertView.findViewById(R.id.topic_name);
                holder.addTimeTxt = (TextView) convertView.findViewById(R.id.topic_addtime);
                convertView.setTag(holder);
            } else {
                holder = (TopicViewHolder) convertView.getTag();
            }
            TopicBean.Topic topic = (TopicBean.Topic) getItem(position);
            if (topic != null) {
                holder.nameTxt.setText(topic.name);
                ImageLoader.getInstance().displayImage(topic.imageUrl, holder.picture, R.drawable.icon_default_topic, null);
                // addTime must hold seconds as a decimal string; it is parsed, multiplied by 1000
                // into the milliseconds Date expects and shown as year-month-day.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Long time = Long.parseLong(topic.addTime);
                holder.addTimeTxt.setText(sdf.format(new Date(time * 1000)));
            }
            return convertView;
        }
    }

    /**
     * Builds the HTML for each question shown in the web list.
     */
    class HtmlQuestionAdapter extends WebListView.HtmlListAdapter<QuestionItem> {
        /**
         * getItemHtml prints this number and then increments it, so numbering follows the order
         * items are rendered after showTopicDetail resets it to 1.
         */
        public int questionNo = 1;

        public HtmlQuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public String getItemHtml(int position) {
            QuestionItem item = getItemData(position);
            StringBuffer mSBHtml = new StringBuffer();
            mSBHtml.append("<ol>");
            mSBHtml.append("<dl>");
            // The questionID attribute carries the same questionId that findQuestion matches when
            // a question link is tapped.
            mSBHtml.append("<dd class=\"rubberBand\" questionID=\"");
            mSBHtml.append(item.questionId);
            mSBHtml.append("\"><div class=\"content\">");
            mSBHtml.append("<span class=\"questionno\">" + String.valueOf(questionNo) + "</span>");
            mSBHtml.append("<span class=\"questype\">" + QuestionTypes.getTypeName(item.questionType) + "题</span>");
            // content is inserted as raw markup through toString, so it must not be null.
            mSBHtml.append("<br/>" + item.content.toString()).append("</div>");
            mSBHtml.append("<div style=\"clear:both\"></div></dd>");
            questionNo++;
            mSBHtml.append("</dl>");
            mSBHtml.append("</ol>");
            return mSBHtml.toString();
        }
    }

}
