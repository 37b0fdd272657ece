/*
 * Shows one class's page: a header with the class head image, group code, student count,
 * statistics and shortcut buttons, above a two-page pager of ranking lists that a tab strip
 * switches between. The class data arrives as the "class" argument and is kept current by a
 * broadcast receiver, which handles head image, class name and scroll-to-top requests, and by a
 * ClassInfoManager listener, which refreshes student count and statistics; both match on classId.
 * Header buttons share one click listener that logs an event and then navigates to settings, all
 * homework, a wrong-question list, a knowledge chart page or group chat. Background task 0 fetches
 * invite share content for a share dialog, and the same dialog field is reused by the
 * data-description dialog.
 */
package com.cyvorio.teacher.modules.students;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.base.utils.ActivityUtil;
import com.solsabex.framework.app.adapter.SimplePagerAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.base.image.ImageLoader;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService2;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.ShareInfoResult;
import com.cyvorio.teacher.base.classes.ClassInfoListener;
import com.cyvorio.teacher.base.classes.ClassInfoManager;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.database.bean.Message2;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.base.util.EmailValidator;
import com.cyvorio.teacher.modules.common.DialogHelper;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.cyvorio.teacher.modules.homework.HomeworkWebListFragment;
import com.cyvorio.teacher.modules.main.MainHomeworkFragment;
import com.cyvorio.teacher.modules.message.EMChatFragment;
import com.cyvorio.teacher.modules.profile.ActivityWebViewFragment;
import com.cyvorio.teacher.modules.profile.classes.ClassInfoFragment;
import com.cyvorio.teacher.widgets.DefaultImageOptions;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderScrollListener;
import com.cyvorio.teacher.widgets.headerviewpager.MagicHeaderViewPager;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScroller;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScrollerAware;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Runs inside the BaseUIFragment lifecycle: onCreateImpl reads the arguments, onCreateViewImpl
 * inflates the layout, onViewCreatedImpl builds the pager and header, and onDestroyImpl releases
 * the receiver and the manager listener.
 */
public class ClassInfoItemFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    private MagicHeaderViewPager headerViewPager;
    private View homeworkTab;
    private View blockadeTab;
    private final int defaultTabIndex = 0;
    private TextView trainingRankingView;

    /**
     * Built in the instance initializer at the bottom of the class. Registered in
     * onViewCreatedImpl and unregistered in onDestroyImpl.
     */
    private BroadcastReceiver classInfoReceiver;
    /**
     * Also built in the instance initializer, which runs during construction, so it is already
     * non-null when onCreateImpl adds it to the manager's observers.
     */
    private ClassInfoListener classChangeListener;

    /**
     * The class currently shown. It starts as the "class" argument and is replaced or mutated in
     * place by the receiver and the manager listener, so later clicks and share requests use the
     * latest values.
     */
    private ClassInfoItem classItem;
    private ClassInfoManager classListManager;
    /**
     * Holds whichever dialog was created last: the share dialog or the data-description dialog.
     * Each creator dismisses a still-showing one before replacing it.
     */
    private Dialog shareDialog;

    private ImageView headBgImage;

    private ImageView headImage;
    private TextView studentCountView;
    private TextView firstStatValue, secondStatValue;
    private TextView firstStatName, secondStatName;
    private TextView totalCountView, totalNameView;

    /**
     * Number of classes and this class's position among them, used only to draw the navigation
     * dots.
     */
    private int classCount, currentClassIndex;

    private View wrongQuestionButton;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setAnimationType(AnimType.ANIM_NONE);
        classItem = getArguments().getParcelable("class");
        classCount = getArguments().getInt("classnum");
        currentClassIndex = getArguments().getInt("currentclassindex");

        // The hosting activity must answer this custom service name with a ClassInfoManager; any
        // other object fails the cast. The listener added next is removed in onDestroyImpl.
        classListManager = (ClassInfoManager) getActivity().getSystemService("com.cyvorio.wb_updateclasses");
        classListManager.getObservers().addListener(classChangeListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated without a parent. The pager built in onViewCreatedImpl is added into this
        // layout at runtime.
        return View.inflate(getActivity(), R.layout.layout_class_info, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Both actions are handled by classInfoReceiver; this registration is paired with the
        // unregister in onDestroyImpl.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvorio.teacher_classinfo_changed");
        filter.addAction("com.cyvorio.teacher_classinfo_scroll_to_top");
        ReceiverUtil.registerReceiver(classInfoReceiver, filter);
        RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.class_info_item_layout);
        // The anonymous subclass supplies the header hook: it inflates the two-tab strip, wraps it
        // in a 45dp-high container and hands both to the pager, which uses them as its tab area
        // and tab strip.
        headerViewPager = new MagicHeaderViewPager(getActivity()) {
            @Override
            protected void onCreateHeader(LinearLayout llHeader) {
                // llHeader为ViewPager的HeadView容器
                LinearLayout headContainer = new LinearLayout(getActivity());
                LinearLayout.LayoutParams headContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ActivityUtil.dip2px(getActivity(), 45));
                LinearLayout tabLayout = (LinearLayout) View.inflate(getActivity(), R.layout.layout_class_info_tab, null);
                homeworkTab = tabLayout.findViewById(R.id.tab_homework);
                blockadeTab = tabLayout.findViewById(R.id.tab_blockade);
                trainingRankingView = (TextView) tabLayout.findViewById(R.id.training_ranking);
                // learnMode 1 selects one label for the second tab and any other value selects the
                // other. The tab_blockade click handler branches on the same value to choose its
                // event name.
                if (classItem.learnMode == 1) {
                    trainingRankingView.setText("单词部落");
                } else {
                    trainingRankingView.setText("练习日榜");
                }
                // The pager opens on page 0, so the first tab starts selected to match it.
                homeworkTab.setSelected(true);
                homeworkTab.setOnClickListener(tabClickListener);
                blockadeTab.setOnClickListener(tabClickListener);

                llHeader.addView(headContainer, headContainerParams);
                headContainer.addView(tabLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                setTabsArea(headContainer);
                setPagerSlidingTabStrip(tabLayout);
            }
        };

        headerViewPager.setBackgroundColor(getActivity().getResources().getColor(R.color.color_main_background));
        rootLayout.addView(headerViewPager, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The adapter uses the child fragment manager, so the two ranking pages belong to this
        // fragment rather than to the activity.
        ClassInfoPagerAdapter classPagerAdapter = new ClassInfoPagerAdapter(getChildFragmentManager());
        headerViewPager.setPagerAdapter(classPagerAdapter);

        // Header
        LinearLayout headerView = (LinearLayout) View.inflate(getActivity(), R.layout.layout_classinfo_header, null);
        headerView.findViewById(R.id.all_homework_btn).setOnClickListener(tabClickListener);
        headerView.findViewById(R.id.knowledge_chart_btn).setOnClickListener(tabClickListener);
        headerView.findViewById(R.id.group_chat_btn).setOnClickListener(tabClickListener);
        wrongQuestionButton = headerView.findViewById(R.id.wrong_question_btn);
        wrongQuestionButton.setOnClickListener(tabClickListener);
        headImage = (ImageView) headerView.findViewById(R.id.workbench_item_header_head);
        headImage.setOnClickListener(tabClickListener);
        headBgImage = (ImageView) headerView.findViewById(R.id.item_head_bg);
        TextView headDescView = (TextView) headerView.findViewById(R.id.workbench_item_header_code);
        headDescView.setOnClickListener(tabClickListener);
        studentCountView = (TextView) headerView.findViewById(R.id.workbench_item_student_count);
        studentCountView.setOnClickListener(tabClickListener);
        firstStatValue = (TextView) headerView.findViewById(R.id.workbench_item_header_static_data_1);
        secondStatValue = (TextView) headerView.findViewById(R.id.workbench_item_header_static_data_2);
        firstStatName = (TextView) headerView.findViewById(R.id.workbench_item_header_static_name_1);
        secondStatName = (TextView) headerView.findViewById(R.id.workbench_item_header_static_name_2);
        totalCountView = (TextView) headerView.findViewById(R.id.workbench_item_header_static_total);
        totalNameView = (TextView) headerView.findViewById(R.id.workbench_item_header_static_total_name);
        headerView.findViewById(R.id.workbench_item_static_layout).setOnClickListener(tabClickListener);
        LinearLayout classNavigationLayout = (LinearLayout) headerView.findViewById(R.id.class_navigation_layout);
        LinearLayout.LayoutParams diviceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Draws one dot per class, selected at currentClassIndex. With classCount 3 and index 1
        // this gives unselected, selected, unselected. An index outside 0..classCount-1 leaves
        // every dot unselected.
        for (int i = 0; i < classCount; i++) {
            if (i == currentClassIndex) {
                classNavigationLayout.addView(View.inflate(getActivity(),
                        R.layout.layout_dot_select, null), diviceParams);
            } else {
                classNavigationLayout.addView(View.inflate(getActivity(),
                        R.layout.layout_dot_unselect, null), diviceParams);
            }
        }

        // The head image is loaded into headImage, and the same bitmap is copied into the header
        // background when loading finishes. A null bitmap falls back to the default background
        // drawable.
        ImageLoader.getInstance().displayImage(classItem.headUrl, headImage, R.drawable.icon_class_item_default_head,
                new DefaultImageOptions(Color.WHITE, 1.0f), new ImageLoader.ImageLoadListener() {
                    @Override
                    public void onLoadComplete(String url, Bitmap bitmap, Object tag) {
                        if (bitmap != null) {
                            headBgImage.setImageBitmap(bitmap);
                        } else {
                            headBgImage.setImageDrawable(getResources().getDrawable(R.drawable.img_default_bg));
                        }
                    }
                });

        headDescView.setText("班群号:" + classItem.groupCode);
        // studentCount is a string and is inserted as given. The group-chat click compares it with
        // "0".
        studentCountView.setText("共" + classItem.studentCount + "名同学");
        List<NameValuePair> statList = classItem.statList;
        if (statList != null && statList.size() > 2) {
            // statList is read at indexes 0, 1 and 2, so the size check requires it to
            // hold at least three entries. Indexes 0 and 2 are fractions shown as whole
            // percentages, truncated, so "0.856" becomes 85. Index 1 is the question count.
            firstStatValue.setText(((int) (Float.parseFloat(statList.get(0).getValue()) * 100)) + "");
            secondStatValue.setText(((int) (Float.parseFloat(statList.get(2).getValue()) * 100)) + "");
            firstStatName.setText(statList.get(0).getName());
            secondStatName.setText(statList.get(2).getName());
            totalNameView.setText(statList.get(1).getName());
            // The count must be a numeric string, because parseInt errors are not caught here.
            // Values above 10000, for example 12345, are shown through EmailValidator.format.
            // Values up to 10000, for example 9800, are shown as the raw string.
            int questionCount = Integer.parseInt(statList.get(1).getValue());
            if (questionCount > 10000) {
                totalCountView.setText(EmailValidator.format(questionCount));
            } else {
                totalCountView.setText(statList.get(1).getValue());
            }
        }
        headerViewPager.setHeaderView(headerView);

        // Keeps the tab selection in step with swipes: page 0 selects the first tab and any other
        // page selects the second. The tab click handler sets the same pair of states when a tab
        // is tapped.
        headerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    homeworkTab.setSelected(true);
                    blockadeTab.setSelected(false);
                } else {
                    homeworkTab.setSelected(false);
                    blockadeTab.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Header touches are forwarded to the listener set through setHeaderTouchListener, which
        // can be attached or replaced at any time. With no listener the callback returns true.
        headerViewPager.setOnHeaderViewTouchListener(new MagicHeaderViewPager.OnHeaderViewTouchListener() {
            @Override
            public boolean onHeaderTouch(View header, MotionEvent ev) {
                if(headerTouchListener != null){
                    return headerTouchListener.onHeaderTouch(header,ev);
                }
                return true;
            }
        });

        // Runs last, after the header view is attached, because the guide is placed from
        // wrongQuestionButton's position on screen.
        showHeaderGuide();
    }

    private void showHeaderGuide() {
        // The 200 ms delay lets the header lay out before getLocationOnScreen is read. The check
        // at the start of run skips the guide if the activity has gone or is finishing in the
        // meantime.
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                int[] location = new int[2];
                WindowManager wm = getActivity().getWindowManager();
                DisplayMetrics outMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(outMetrics);
                int screenWidth = outMetrics.widthPixels;
                wrongQuestionButton.getLocationOnScreen(location);
                // The guide is placed 25dp above the wrong-question button's top, and horizontally
                // at a quarter of the screen width minus 42dp. On a 1080px-wide screen at density
                // 3 that is 270 - 126 = 144px.
                DialogHelper.getInstance(getActivity()).show(location[1] - ActivityUtil.dip2px(getActivity(), 25), screenWidth / 4 + -ActivityUtil.dip2px(getActivity(), 42), null);
            }
        }, 200);
    }

    /**
     * Supplies exactly two pages and passes the pager's outer scroller to each page, so a page's
     * scrolling can work together with the collapsing header.
     */
    class ClassInfoPagerAdapter extends SimplePagerAdapter implements OuterScrollerAware {

        /**
         * Set through setOuterScroller. Pages instantiated before it is set do not receive it.
         */
        private OuterScroller mOuterScroller;

        public ClassInfoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Both pages get the same class item under "class". The second page also gets
         * "isOpenFromClassPager" set to true. Any position other than 0 or 1 returns null, but
         * getCount keeps positions to 0 and 1.
         */
        public BaseUIFragment createFragment(int position) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("class", classItem);
            if (position == 0) {
                return (ClassRankFragment) ClassRankFragment.newFragment(getActivity(), ClassRankFragment.class, bundle, AnimType.ANIM_NONE);
            } else if (position == 1) {
                bundle.putBoolean("isOpenFromClassPager", true);
                return (SelfTrainingRankFragment) SelfTrainingRankFragment.newFragment(getActivity(), SelfTrainingRankFragment.class, bundle, AnimType.ANIM_NONE);
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast requires both page fragments to implement HeaderScrollListener. The page
            // index is passed along with the scroller so each page can be told apart.
            final HeaderScrollListener fragment = (HeaderScrollListener) super.instantiateItem(container, position);
            if (mOuterScroller != null) {
                fragment.setOuterScroller(mOuterScroller, position);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void setOuterScroller(OuterScroller os) {
            mOuterScroller = os;
        }

        /**
         * The pager calls this for each position it needs, and it delegates to createFragment.
         */
        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }
    }

    /**
     * One handler serves the tabs and every header button, dispatching on view id. Each branch
     * logs a named analytics event, and most navigate with the current classItem.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Sets the tab state directly as well as moving the pager. onPageSelected then
                // sets the same state again, which leaves it unchanged.
                case R.id.tab_homework:
                    homeworkTab.setSelected(true);
                    blockadeTab.setSelected(false);
                    headerViewPager.setCurrentItem(0);
                    break;
                case R.id.tab_blockade:
                    // The event name depends on learnMode, matching the tab label chosen in
                    // onCreateHeader.
                    if (classItem.learnMode == 1) {
                        EventLogger.logEvent("b_class_englishword_tab", null);
                    } else {
                        EventLogger.logEvent("b_class_self_training_tab", null);
                    }
                    homeworkTab.setSelected(false);
                    blockadeTab.setSelected(true);
                    headerViewPager.setCurrentItem(1);
                    break;
                // The head image, group code and student count all open the same class settings
                // screen.
                case R.id.workbench_item_header_head:
                case R.id.workbench_item_header_code:
                case R.id.workbench_item_student_count:
                    openClassSettings(classItem);
                    EventLogger.logEvent("b_class_setting", null);
                    break;
                case R.id.workbench_item_static_layout:
                    EventLogger.logEvent("b_class_datainfo", null);
                    showDataDescription();
                    break;
                case R.id.all_homework_btn:
                    EventLogger.logEvent("b_class_all-homework", null);
                    openAllHomework(classItem);
                    break;
                case R.id.wrong_question_btn:
                    EventLogger.logEvent("b_class_wrong_book", null);
                    openWrongQuestions();
                    break;
                case R.id.knowledge_chart_btn:
                    EventLogger.logEvent("b_class_knowledge_chart", null);
                    openKnowledgeChart();
                    break;
                // A class whose studentCount is the string "0" shows a toast and returns before
                // any chat is opened, so only the first group-chat event is logged. Otherwise the
                // group name, class name, group id and head URL are packed into a Message2 passed
                // as "chatItem", and b_group_chat is logged after navigation.
                case R.id.group_chat_btn: {
                    EventLogger.logEvent("b_class_group_chat", null);
                    if (classItem.studentCount.equals("0")) {
                        ToastUtils.postShortToast(getActivity(), "班级暂无学生！");
                        return;
                    }
                    Message2 chatItem = new Message2();
                    chatItem.title = classItem.groupName;
                    chatItem.messageType = 4;
                    chatItem.body = classItem.className;
                    chatItem.receiverCount = classItem.groupId;
                    chatItem.sender = classItem.headUrl;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("chatItem", chatItem);
                    EMChatFragment chatFragment = (EMChatFragment)
                            EMChatFragment.instantiate(getActivity(), EMChatFragment.class.getName(), bundle);
                    navigateTo(chatFragment);
                    EventLogger.logEvent("b_group_chat", null);
                    break;
                }
            }
        }
    };

    /**
     * Opens the homework web list in wrong-question mode for this class. isErrorBook is set to
     * true, and the title and choose-type value are fixed.
     */
    private void openWrongQuestions() {
        Bundle args = new Bundle();
        args.putInt("mChooseType", 100);
        args.putString("title", "错题本");
        args.putString("classid", classItem.classId);
        args.putString("classname", classItem.className);
        args.putBoolean("isErrorBook", true);
        HomeworkWebListFragment fragment = (HomeworkWebListFragment)
                HomeworkWebListFragment.newFragment(getActivity(), HomeworkWebListFragment.class, args);
        navigateTo(fragment);
    }

    /**
     * Passes the class to the settings screen under the same "class" key this fragment reads in
     * onCreateImpl.
     */
    private void openClassSettings(ClassInfoItem clazz) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        ClassInfoFragment classInfoFragment =
                (ClassInfoFragment) Fragment.instantiate(getActivity(),
                        ClassInfoFragment.class.getName(), bundle);
        navigateTo(classInfoFragment);
    }

    /**
     * The knowledge chart is a web page. Its URL is built from the class id, the subject and the
     * logged-in user's token, and the page is opened with an empty title.
     */
    private void openKnowledgeChart() {
        Bundle args = new Bundle();
        String url = ApiUrls.getKnowledgeGraphTeacherUrl(classItem.classId, classItem.subject,
                LoginUserHelper.getToken());
        args.putString("title", "");
        args.putString("url", url);
        ActivityWebViewFragment webViewFragment = (ActivityWebViewFragment) ActivityWebViewFragment.
                instantiate(getActivity(), ActivityWebViewFragment.class.getName(), args);
        navigateTo(webViewFragment);
    }

    /**
     * Public and may be null. The pager's header-touch callback checks it on every touch.
     */
    public OnHeaderTouchListener headerTouchListener;

    public void setHeaderTouchListener(OnHeaderTouchListener headerTouchListener) {
        this.headerTouchListener = headerTouchListener;
    }

    public interface OnHeaderTouchListener {
        boolean onHeaderTouch(View header, MotionEvent ev);
    }

    private void openAllHomework(ClassInfoItem clazz) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", clazz);
        MainHomeworkFragment mainHomeworkFragment =
                (MainHomeworkFragment) MainHomeworkFragment.newFragment(getActivity(),
                        MainHomeworkFragment.class, bundle);
        navigateTo(mainHomeworkFragment);
    }

    @Override
    public BaseResult onProcess(int taskId, int type, Object... params) {
        super.onProcess(taskId, type, params);
        ShareInfoResult result = null;
        if (taskId == 0) {
            String url = ApiUrls.getStudentInviteContentUrl(LoginUserHelper.getToken(), classItem.groupCode);
            result = new ApiRequest<ShareInfoResult>().get(url, new ShareInfoResult(), -1L);
        }

        return result;
    }

    @Override
    public void onGet(int taskId, int type, BaseResult result, Object... params) {
        super.onGet(taskId, type, result, params);
        if (taskId == 0) {
            showShareDialog(((ShareInfoResult) result).shareInfo);
        }
    }

    @Override
    public void onFail(int taskId, int type, BaseResult result, Object... params) {
        if (taskId == 0) {
            ToastUtils.postShortToast(getActivity(), "获取分享数据失败");
        } else {
            super.onFail(taskId, type, result, params);
        }
    }

    private void showShareDialog(final ShareContent shareContent) {
        // The order of entries matters: onItemClick looks up the clicked entry by its list
        // position, and its key chooses the branch in shareToPlatform.
        final List<ShareMenuItem> shareItems = new ArrayList<ShareMenuItem>();
        shareItems.add(new ShareMenuItem(0, R.drawable.icon_share_qq, "QQ好友", "QQ"));
        shareItems.add(new ShareMenuItem(1, R.drawable.icon_share_qqzone, "QQ空间", "QQZone"));
        shareItems.add(new ShareMenuItem(2, R.drawable.icon_share_weichat, "微信好友", "WX"));
        shareItems.add(new ShareMenuItem(3, R.drawable.icon_share_pyq, "微信朋友圈", "WXCircle"));

        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }

        final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // While the virtual token is enabled, a tap only dismisses the dialog and sends
                // the virtual tip broadcast; nothing is shared.
                if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                    shareDialog.dismiss();
                    BroadcastSender.sendVirtualTip();
                } else {
                    ShareMenuItem shareItem = shareItems.get(pos);
                    shareToPlatform(shareContent, shareItem.key);
                    shareDialog.dismiss();
                }
            }
        };

        // Button index 0 copies an invite sentence with the share URL to the clipboard and logs
        // the copy event, unless the virtual token is enabled, in which case it dismisses and
        // sends the tip instead. Index 1 dismisses. Other indexes do nothing.
        DialogHelper2.DialogButtonListener dialogButtonListener = new DialogHelper2.DialogButtonListener() {


            @Override
            public void onButtonClick(Dialog dialog, int index) {
                switch (index) {
                    case 0:
                        if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                            shareDialog.dismiss();
                            BroadcastSender.sendVirtualTip();
                        } else {
                            ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboardManager.setText("同学们快来加入我的班群" + shareContent.url + "(分享自@示例账号 示例应用)");
                            MobclickAgent.onEvent(BaseApp.getAppContext(), "b_share_copylinker");
                            ToastUtils.postShortToast(getActivity(), "已复制到粘贴板");
                        }
                        break;
                    case 1: // 取消
                        shareDialog.dismiss();
                        break;
                }
            }
        };

        // The new dialog replaces the field only after the old one was dismissed above, so the
        // listeners, which dismiss through the field, act on this dialog.
        shareDialog = DialogHelper2.createShareDialog(getActivity(), shareItems, dialogButtonListener, itemClickListener);
        shareDialog.show();
    }

    /**
     * Routes the content to one of four share calls by key and logs a matching event. A key that
     * matches none of them does nothing. The activity must provide ShareService2 under
     * "service_share".
     */
    private void shareToPlatform(ShareContent shareContent, String platform) {
        ShareService2 shareService = (ShareService2) getActivity().getSystemService("service_share");
        if ("QQ".equals(platform)) {
            shareService.shareToQQ(getActivity(), shareContent, null);
            EventLogger.logEvent("b_share_qq", null);
        } else if ("QQZone".equals(platform)) {
            shareService.shareToQZone(getActivity(), shareContent, null);
            EventLogger.logEvent("b_share_qq_zone", null);
        } else if ("WX".equals(platform)) {
            shareService.shareToWX(getActivity(), shareContent, null);
            EventLogger.logEvent("b_share_wx", null);
        } else if ("WXCircle".equals(platform)) {
            shareService.shareToWXCircle(getActivity(), shareContent, null);
            EventLogger.logEvent("b_share_wx_circle", null);
        }
    }

    /**
     * Reuses the shareDialog field for a one-button information dialog that explains the header
     * statistics. Any showing dialog held in the field is dismissed first.
     */
    private void showDataDescription() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        shareDialog = DialogHelper2.createMessageDialog(getActivity(),
                R.drawable.icon_dialog_message, "数据说明", "累计题数为该班群布置作业的累计题目总数。班群作业排名的提交率、正确率均为最近30天的作业数据。",
                "",
                "我知道了", new DialogHelper2.DialogButtonListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, int index) {
                        shareDialog.dismiss();
                    }
                });
        shareDialog.show();
    }

    @Override
    public void onDestroyImpl() {
        // Both removals match the registrations made in onViewCreatedImpl and onCreateImpl. The
        // null check covers a fragment destroyed before onCreateImpl set the manager.
        super.onDestroyImpl();
        ReceiverUtil.unregisterReceiver(classInfoReceiver);
        if (classListManager != null) {
            classListManager.getObservers().removeListener(classChangeListener);
        }
    }

    {
        // Handles two actions. A class change updates the head URL and class name, and a scroll
        // request scrolls the pager to the top. Both act only when the intent's class id equals
        // this fragment's classId.
        classInfoReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.cyvorio.teacher_classinfo_changed")) {
                    // Deletions are ignored here. For other changes, a null or empty head URL or
                    // class name leaves the current value, so a sender can update just one of
                    // them.
                    if (!intent.getBooleanExtra("class_delete", false)) {
                        String headUrl = intent.getStringExtra("headurl");
                        String className = intent.getStringExtra("classname");
                        String classId = intent.getStringExtra("classid");
                        // The classid extra is read without a null check, so senders of this
                        // action must include it.
                        if (classId.equals(classItem.classId)) {
                            boolean headChanged = false;
                            if (!TextUtils.isEmpty(headUrl)) {
                                headChanged = true;
                                classItem.headUrl = headUrl;
                            }
                            if (!TextUtils.isEmpty(className)) {
                                classItem.className = className;
                            }
                            // Only a new head URL triggers a reload. A name-only change updates
                            // classItem for later clicks but changes nothing in the header.
                            if (headChanged) {
                                ImageLoader.getInstance().displayImage(classItem.headUrl, headImage,
                                        R.drawable.icon_class_item_default_head, new DefaultImageOptions(),
                                        new ImageLoader.ImageLoadListener() {
                                            @Override
                                            public void onLoadComplete(String url, Bitmap bitmap, Object tag) {
                                                if (headBgImage != null) {
                                                    if (bitmap != null) {
                                                        headBgImage.setImageBitmap(bitmap);
                                                    } else {
                                                        headBgImage.setImageDrawable(getResources()
                                                                .getDrawable(R.drawable.img_default_bg));
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                    }
                } else if (action.equals("com.cyvorio.teacher_classinfo_scroll_to_top")) {
                    // The extra's value is passed to scrollToTop as its argument, and it defaults
                    // to 300 when the extra is absent.
                    String classId = intent.getStringExtra("needscrollclass");
                    if (!TextUtils.isEmpty(classId) && classId.equals(classItem.classId)) {
                        int duration = intent.getIntExtra("delaytime", 300);
                        headerViewPager.scrollToTop(duration);
                    }
                }
            }
        };
        classChangeListener = new ClassInfoListener() {
            @Override
            public void onClassInfosChanged() {
                // Scans the manager's current list for the entry with this classId and swaps it in
                // as classItem. The loop does not stop at the first match, so if several entries
                // match, the last one wins.
                List<ClassInfoItem> items = classListManager.getClassInfos();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).classId.equals(classItem.classId)) {
                        classItem = items.get(i);
                        // The view update is posted through HandlerUtils instead of being applied
                        // inside the callback. It refreshes only the student count and the three
                        // statistics, in the same way as the header fill in onViewCreatedImpl,
                        // including the percent truncation and the 10000 threshold.
                        HandlerUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                studentCountView.setText("共" + classItem.studentCount + "名同学");
                                List<NameValuePair> statList = classItem.statList;
                                if (statList != null && statList.size() > 2) {
                                    firstStatValue.setText(((int) (Float.parseFloat(statList.get(0).getValue()) * 100)) + "");
                                    secondStatValue.setText(((int) (Float.parseFloat(statList.get(2).getValue()) * 100)) + "");
                                    firstStatName.setText(statList.get(0).getName());
                                    secondStatName.setText(statList.get(2).getName());
                                    totalNameView.setText(statList.get(1).getName());
                                    int questionCount = Integer.parseInt(statList.get(1).getValue());
                                    if (questionCount > 10000) {
                                        totalCountView.setText(EmailValidator.format(questionCount));
                                    } else {
                                        totalCountView.setText(statList.get(1).getValue());
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onClassInfoAdded(ClassInfoItem item) {

            }
        };
    }

}
