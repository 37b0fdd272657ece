/*
 * Shows the homework question-bank screen: a list header with a banner pager, the chosen
 * textbook's chapter tiles, delivery notices and version info, all driven by selections read from
 * preferences. The first argument of loadData selects the request. Code 0 fetches the textbook
 * list for textbookValue, and code 2 fetches sync info for the publisher and required book.
 * Network fetches go through onProcess, cached copies go through getCacheRequest and onGetCache,
 * and results arrive in onGet or onFail. A finished or failed code-0 load goes on to request code
 * 2, and the loading flag stops reloadIfEmpty from starting a code-2 request while one is running.
 * Clicks on header views, tiles and banners open chapter, book, publisher, topic or web pages. A
 * receiver registered in onViewCreatedImpl and unregistered in onDestroyImpl listens for textbook,
 * subject and book changes.
 */
package com.cyvorio.teacher.modules.homework;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.BannerInfo;
import com.cyvorio.teacher.base.bean.SyncInfo;
import com.cyvorio.teacher.base.bean.TextbookItem;
import com.cyvorio.teacher.base.bean.TextbookList;
import com.cyvorio.teacher.base.bean.TopicBean.Topic;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.homework.assign.AssignSelectPublisherFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignShowBooksFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignShowChaptersFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignTopicDetailFragment;
import com.cyvorio.teacher.modules.profile.ActivityWebViewFragment;

import java.util.List;

/**
 * 作业-题库
 */
public class QuestionBankFragment extends BaseUIFragment {

	/**
	 * Selection state copied from preferences in onCreateImpl and not reassigned anywhere in this
	 * class. textbookValue picks the request in updateTextbookView, and publisherValue,
	 * requirebookValue and bookId pick the page in openTextbooks.
	 */
	String bookId;
	String bookName;
	String textbookValue;
	String textbookName;
	String publisherValue;
	String publisherName;
	String requirebookValue;
	String requirebookName;
	/**
	 * Filled from SyncInfo.listItems; its count after each update decides whether emptyListView
	 * shows.
	 */
	private TextbookAdapter chapterAdapter;
	/**
	 * Set at the start of a code-2 fetch in onProcess and cleared in onGet or onFail for code 2,
	 * so reloadIfEmpty never stacks a second sync request.
	 */
	private boolean loading = false;
    private BannerAdapter bannerAdapter;
	ViewPager bannerPager;
	LinearLayout indicatorLayout;
    private View emptyListView;
    private TextView paperCountText;
    private TextView textbookCountText;
    private TextView syncText;
    private TextView knowledgeText;
    View syncLayout;
    View knowledgeLayout;
    private TextView hintText;
    View assignLayout;
    View paperLayout;

    private TextView versionHintText;
    LinearLayout chapterLayout;
    View emptyView;
    ImageView emptyIcon;
    TextView emptyText;
    TextView versionText;

    /**
     * Bound to the main looper; showSyncInfo queues message 1 on it to advance the banner.
     */
    Handler handler = new BannerHandler(this, Looper.getMainLooper());

    /**
     * Held so a dialog that is still showing can be dismissed before a new one replaces it.
     */
    Dialog settingDialog;

    private View bannerLayout;

    /**
     * With a textbook chosen, the chapter tiles show and the textbook list (code 0) is loaded.
     * Otherwise the empty view shows and sync info (code 2) is loaded directly. For example, an
     * empty publisherValue with requirebookValue "7" sends "0" and "7".
     */
    final void updateTextbookView() {
        if (!TextUtils.isEmpty(textbookValue)) {
            emptyView.setVisibility(View.GONE);
            chapterLayout.setVisibility(View.VISIBLE);
            loadData(0, 1, textbookValue);
        } else {
            if (!TextUtils.isEmpty(publisherValue)) {
                emptyText.setText("暂无同步内容，点击教辅看看");
                emptyIcon.setImageResource(R.drawable.selector_homework_empty);
            }
            emptyView.setVisibility(View.VISIBLE);
            chapterLayout.setVisibility(View.GONE);
            // Both parameters are cast to String in onProcess, so blank selections are replaced by
            // "0" rather than passed as empty or null.
            loadData(2, 1, TextUtils.isEmpty(publisherValue) ? "0" : publisherValue, TextUtils.isEmpty(requirebookValue) ? "0" : requirebookValue);
        }
        // Runs on both branches so the version line and the count label always match the stored
        // preferences.
        updateVersionInfo();
    }

    final void updateVersionInfo() {
        // Joins the stored publisher and required-book names with a space; trim() makes the text
        // count as empty only when both names are blank.
        String versionInfo = PreferenceUtils.getString("publisherName") + " " + PreferenceUtils.getString("requirebookName");
        if (!TextUtils.isEmpty(versionInfo.trim())) {
            versionText.setVisibility(View.VISIBLE);
            versionText.setText(versionInfo);
            versionHintText.setVisibility(View.VISIBLE);
        } else {
            versionText.setVisibility(View.GONE);
            versionHintText.setVisibility(View.GONE);
        }

        // With no aids, the label reads "设置教辅" when no version is set and "暂无教辅" when one is.
        // Otherwise it shows the count, e.g. 3 gives "共3本".
        int count = PreferenceUtils.getInt("textbookCount", 0);
        if (count == 0) {
            if (TextUtils.isEmpty(versionInfo.trim())) {
                textbookCountText.setText("设置教辅");
            } else {
                textbookCountText.setText("暂无教辅");
            }
        } else {
            textbookCountText.setText("共" + count + "本");
        }
    }

    private void showSettingDialog() {
        // Dismissing first keeps a single settings dialog on screen when this runs again.
        if (settingDialog != null && settingDialog.isShowing()) {
            settingDialog.dismiss();
        }
        settingDialog = DialogHelper2.createConfirmDialog(getActivity(), "设置教材", "去设置", "取消", "请先设置教学同步教材", new SettingDialogListener(this));
        settingDialog.show();
    }

    /**
     * Applies one sync-info result to the header. The list items, the banner pager and indicator,
     * the four notices with their shown-once preference flags, the hint and the paper count are
     * each updated only from the part of the result they depend on.
     */
    private void showSyncInfo(final SyncInfo result) {
        if (chapterAdapter != null) {
            chapterAdapter.setItems(result.listItems);
            if (chapterAdapter.getCount() > 0) {
                emptyListView.setVisibility(View.GONE);
            } else {
                emptyListView.setVisibility(View.VISIBLE);
            }
        }
        // A null or empty banner list hides the whole banner area instead of leaving an empty
        // pager.
        if (result.banners != null && result.banners.size() > 0) {
            bannerAdapter = new BannerAdapter(QuestionBankFragment.this, result.banners);
            bannerPager.setAdapter(bannerAdapter);
            bannerPager.setOnPageChangeListener(pageChangeListener);
            bannerPager.setOffscreenPageLimit(1);
            bannerPager.setOnTouchListener(new BannerTouchListener(this));
            updateIndicator(result.banners.size(), 0);
            // Banner height is 35% of the screen width, truncated to int; a 1080-pixel-wide screen
            // gives 378.
            int height = (int) (ActivityUtil.getScreenWidth(getActivity()) * 0.35);
            bannerPager.getLayoutParams().height = height;
            bannerPager.setVisibility(View.VISIBLE);
            // Clearing any pending message 1 before posting a new one stops repeated results from
            // queuing several auto-advance timers.
            handler.removeMessages(1);
            Message msg = handler.obtainMessage(1);
            handler.sendMessageDelayed(msg, 3000);
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }

        if (result.knowledgeInfo != null && !TextUtils.isEmpty(result.knowledgeInfo.title)) {
            // A true preference under the notice id plus "_knowledge" (id 12 gives "12_knowledge")
            // hides the notice; the sync, assign and paper notices below use the same pattern with
            // their own suffixes.
            boolean alreadyShow = PreferenceUtils.getBoolean(result.knowledgeInfo.id + "_knowledge", false);
            if (alreadyShow)  {
                knowledgeLayout.setVisibility(View.GONE);
            } else {
                knowledgeText.setText(result.knowledgeInfo.title);
                knowledgeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            knowledgeLayout.setVisibility(View.GONE);
        }
        if (result.syncInfo != null && !TextUtils.isEmpty(result.syncInfo.title)) {
            boolean alreadyShow = PreferenceUtils.getBoolean(result.syncInfo.id + "_sync", false);
            if (alreadyShow) {
                syncLayout.setVisibility(View.GONE);
            } else {
                syncText.setText(result.syncInfo.title);
                syncLayout.setVisibility(View.VISIBLE);
            }
        } else {
            syncLayout.setVisibility(View.GONE);
        }
        // An empty hint leaves whatever text hintText already had.
        if (!TextUtils.isEmpty(result.hint)) {
            hintText.setText(result.hint);
        }
        // Assign and paper notices show only when hasUpdate is true and their shown flag is false.
        // A null info object leaves the view as it was.
        if (result.assignInfo != null) {
            if (result.assignInfo.hasUpdate) {
                boolean alreadyShow = PreferenceUtils.getBoolean(result.assignInfo.id + "_assign", false);
                if (alreadyShow) {
                    assignLayout.setVisibility(View.GONE);
                } else {
                    assignLayout.setVisibility(View.VISIBLE);
                }
            } else {
                assignLayout.setVisibility(View.GONE);
            }
            // Refreshes the version line and aids count whenever the result carries assign info.
            updateVersionInfo();
        }
        if (result.paperInfo != null) {
            if (result.paperInfo.hasUpdate) {
                boolean alreadyShow = PreferenceUtils.getBoolean(result.paperInfo.id + "_paper", false);
                if (alreadyShow) {
                    paperLayout.setVisibility(View.GONE);
                } else {
                    paperLayout.setVisibility(View.VISIBLE);
                }
            } else {
                paperLayout.setVisibility(View.GONE);
            }
            // Paper count is shown as "共N套", e.g. 5 gives "共5套".
            paperCountText.setText("共" + result.paperInfo.count + "套");
        }
    }

    /**
     * Type 2 opens the topic detail page with a Topic carrying only the banner's topicId. Type 1
     * opens a web page titled "活动", but only when the URL is non-empty. Any other type does
     * nothing.
     */
    private void handleBannerClick(BannerInfo info) {
        if (info.type == 2) {
            Bundle args = new Bundle();
            Topic topic = new Topic();
            topic.id = info.topicId;
            args.putSerializable("topic", topic);
            AssignTopicDetailFragment fragment = (AssignTopicDetailFragment) AssignTopicDetailFragment.newFragment(getActivity(), AssignTopicDetailFragment.class, args);
            navigateTo(fragment);
        } else if (info.type == 1) {
            if (!TextUtils.isEmpty(info.url)) {
                String url = info.url;
                Bundle args = new Bundle();
                args.putString("title", "活动");
                args.putString("url", url);
                ActivityWebViewFragment fragment = (ActivityWebViewFragment) Fragment.instantiate(getActivity(), ActivityWebViewFragment.class.getName(), args);
                navigateTo(fragment);
            }
        }
    }

    /**
     * Rebuilds the chapter tiles from a textbook list, then shows either the tiles or the empty
     * view with a message that depends on whether a publisher is set.
     */
    private void showTextbookList(TextbookList result) {
        updateVersionInfo();
        // Clearing first means each call replaces the tiles rather than appending to them.
        chapterLayout.removeAllViews();
        List<TextbookItem> items = result.items;
        if (items != null && items.size() > 0) {
            for (int i=0; i<items.size(); i++) {
                final TextbookItem item = items.get(i);

                TextView textView = new TextView(getActivity());
                textView.setText(items.get(i).name);
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                textView.setBackgroundResource(R.drawable.bg_textbook);
                // Names longer than three ems are cut with an ellipsis at the end, so tiles keep a
                // fixed width.
                textView.setMaxEms(3);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setPadding(ActivityUtil.dip2px(getActivity(), 10), ActivityUtil.dip2px(getActivity(), 10), ActivityUtil.dip2px(getActivity(), 10), ActivityUtil.dip2px(getActivity(), 10));

                // Each tile is 124 by 69 dp with 8 dp margins on both sides. The click listener
                // receives the tile's own item, so each tile opens its own book.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ActivityUtil.dip2px(getActivity(), 124), ActivityUtil.dip2px(69));
                params.leftMargin = params.rightMargin = ActivityUtil.dip2px(8);
                textView.setOnClickListener(new TextbookClickListener(this, item));
                chapterLayout.addView(textView, params);
            }
            chapterLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            // An empty list with a publisher set suggests looking at teaching aids; with no
            // publisher it asks the user to set a synchronized textbook first.
            if (!TextUtils.isEmpty(publisherValue)) {
                emptyText.setText("暂无同步内容，点击教辅看看");
                emptyIcon.setImageResource(R.drawable.selector_empty);
            } else {
                emptyText.setText("请先设置同步教材>");
                emptyIcon.setImageResource(R.drawable.icon_textbook_empty);
            }
            emptyView.setVisibility(View.VISIBLE);
            chapterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Package-visible static bridges, so other classes in this package can reach this fragment's
     * private methods.
     */
    static void callUpdateIndicator(QuestionBankFragment fragment, int size, int selected) {
        fragment.updateIndicator(size, selected);
    }

    static void callHandleBannerClick(QuestionBankFragment fragment, BannerInfo info) {
        fragment.handleBannerClick(info);
    }

    /**
     * Requests sync info as type 2 unless a code-2 fetch is already running. Blank publisher or
     * required-book values are sent as "0", as in updateTextbookView.
     */
    private void reloadIfEmpty() {
        if (!loading) {
            if (chapterAdapter != null && chapterAdapter.getCount() == 0) {
            }
            loadData(2, 2, TextUtils.isEmpty(publisherValue) ? "0" : publisherValue, TextUtils.isEmpty(requirebookValue) ? "0" : requirebookValue);
        }
    }

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setTitleBarVisible(false);
		setAnimationType(1);

		// Each key read here is the one updateVersionInfo and openTextbooks also read, so this
		// fragment's fields and those helpers share a single stored selection.
		bookId = PreferenceUtils.getString("bookId");
		bookName = PreferenceUtils.getString("bookName");
		textbookValue = PreferenceUtils.getString("textbookValue");
		textbookName = PreferenceUtils.getString("textbookName");
		publisherValue = PreferenceUtils.getString("publisherValue");
		publisherName = PreferenceUtils.getString("publisherName");
		requirebookValue = PreferenceUtils.getString("requirebookValue");
		requirebookName = PreferenceUtils.getString("requirebookName");
	}
	
	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.fragment_homework_question, null);
	}

	@Override
	public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
		super.onViewCreatedImpl(contentView, savedInstanceState);
        // The same receiver is unregistered in onDestroyImpl, so it lives only between view
        // creation and destruction.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvorio.textbook.changed");
        filter.addAction("com.cyvorio.subjectinfo.changed");
        filter.addAction("com.cyvorio.book.changed");
        ReceiverUtil.registerReceiver(changeReceiver, filter);

        listView = (ListView) contentView.findViewById(R.id.listView);

        View headerView = View.inflate(getActivity(), R.layout.layout_question_bank_header, null);
        bannerPager = (ViewPager) headerView.findViewById(R.id.banner_pager);
        indicatorLayout = (LinearLayout) headerView.findViewById(R.id.indicator);
        chapterLayout = (LinearLayout) headerView.findViewById(R.id.chapter_layout);
        versionText = (TextView) headerView.findViewById(R.id.version_text);
        emptyView = headerView.findViewById(R.id.empty_view);
        emptyText = (TextView) headerView.findViewById(R.id.empty_text);
        emptyIcon = (ImageView) headerView.findViewById(R.id.empty_icon);
        emptyView.setOnClickListener(clickListener);
        paperCountText = (TextView) headerView.findViewById(R.id.paper_count);
        textbookCountText = (TextView) headerView.findViewById(R.id.textbook_count);
        syncText = (TextView) headerView.findViewById(R.id.sync_text);
        knowledgeText = (TextView) headerView.findViewById(R.id.knowledge_text);
        syncLayout = headerView.findViewById(R.id.sync_delivery);
        knowledgeLayout = headerView.findViewById(R.id.knowledge_delivery);
        hintText = (TextView) headerView.findViewById(R.id.hint_text);
        assignLayout = headerView.findViewById(R.id.assign_delivery);
        paperLayout = headerView.findViewById(R.id.paper_delivery);
        versionHintText = (TextView) headerView.findViewById(R.id.change_version_text);
        emptyListView = headerView.findViewById(R.id.empty_list_view);
        bannerLayout = headerView.findViewById(R.id.banner_layout);

        // The header holds all the views above and is added as non-selectable, so taps on it never
        // reach the item click listener. Header rows still count in the positions that listener
        // receives.
        listView.addHeaderView(headerView, null, false);

        // The header has to be attached before the adapter is set, which this order keeps.
        chapterAdapter = new TextbookAdapter(this);
        listView.setAdapter(chapterAdapter);
        listView.setOnItemClickListener(itemClickListener);

        // One shared click listener handles the version hint, the delivery, paper, sync and
        // knowledge areas, and the empty view.
        headerView.findViewById(R.id.change_version_text).setOnClickListener(clickListener);
        headerView.findViewById(R.id.delivery_layout).setOnClickListener(clickListener);
        headerView.findViewById(R.id.paper_layout).setOnClickListener(clickListener);
        headerView.findViewById(R.id.sync_layout).setOnClickListener(clickListener);
        headerView.findViewById(R.id.knowledge_layout).setOnClickListener(clickListener);

        // Runs last, because it writes to the header views bound above.
        updateTextbookView();
	}

    /**
     * Opens the chapter list for the stored book. bookId and bookName are passed under the
     * "textbookid" and "textbookname" keys, together with the publisher, required book and
     * bookSum.
     */
    private void openChapterList(int bookSum) {
        Bundle args = new Bundle();
        args.putString("textbookid", bookId);
        args.putString("textbookname", bookName);
        args.putString("publishername", publisherName);
        args.putString("requirebookname", requirebookName);
        args.putString("publisherid", publisherValue);
        args.putString("requirebookid", requirebookValue);
        args.putInt("bookSum", bookSum);
        AssignShowChaptersFragment fragment = (AssignShowChaptersFragment) Fragment.instantiate(getActivity(), AssignShowChaptersFragment.class.getName(), args);
        navigateTo(fragment);
    }

    /**
     * Opens publisher selection with isSynchro true; openTextbooks opens the same page with false.
     */
    private void openPublisherSelect() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSynchro", true);
        AssignSelectPublisherFragment publisherFragment = (AssignSelectPublisherFragment) Fragment.instantiate(getActivity(), AssignSelectPublisherFragment.class.getName(), bundle);
        navigateTo(publisherFragment);
    }

    /**
     * 按已选的出版社、修订本和教辅打开对应页面
     */
    final void openTextbooks() {
        Bundle bundle = new Bundle();
        // The branches go from most to least complete selection. All three ids set opens chapters
        // with the stored textbookCount. Publisher and required book without a book open the book
        // list. Anything else starts at publisher selection.
        if (!TextUtils.isEmpty(publisherValue) && !TextUtils.isEmpty(requirebookValue) && !TextUtils.isEmpty(bookId)) {
            openChapterList(PreferenceUtils.getInt("textbookCount", 0));
        } else if (!TextUtils.isEmpty(publisherValue) && !TextUtils.isEmpty(requirebookValue)) {
            bundle.putString("publisherid", publisherValue);
            bundle.putString("publishername", publisherName);
            bundle.putString("requirebookid", requirebookValue);
            bundle.putString("requirebookname", requirebookName);
            AssignShowBooksFragment booksFragment = (AssignShowBooksFragment) Fragment.instantiate(getActivity(), AssignShowBooksFragment.class.getName(), bundle);
            navigateTo(booksFragment);
        } else {
            bundle.putBoolean("isSynchro", false);
            AssignSelectPublisherFragment publisherFragment = (AssignSelectPublisherFragment) Fragment.instantiate(getActivity(), AssignSelectPublisherFragment.class.getName(), bundle);
            navigateTo(publisherFragment);
        }
    }

    /**
     * Bridges for other classes in this package to open publisher selection or the settings
     * dialog.
     */
    static void callOpenPublisherSelect(QuestionBankFragment fragment) {
        fragment.openPublisherSelect();
    }

    static void callShowSettingDialog(QuestionBankFragment fragment) {
        fragment.showSettingDialog();
    }

	/**
	 * Performs the network request for a load. Code 0 reads one String parameter (the textbook
	 * value) and code 2 reads two (publisher and required book). Any other code returns null.
	 */
	@Override
	public BaseResult onProcess(int what, int type, Object... params) {
		super.onProcess(what, type, params);
		BaseResult baseObject = null;
		if (what == 0) {
			String url = ApiUrls.getTextbookListUrl(LoginUserHelper.getToken(), (String) params[0]);
            TextbookList textbookList = (TextbookList) new ApiRequest().get(url, new TextbookList(), -1);
            return textbookList;
        } else if (what == 2) {
            // Raised before the fetch and lowered in onGet or onFail, so reloadIfEmpty sees a
            // code-2 request as running for its whole duration.
            loading = true;
            String url = ApiUrls.getSyncInfoUrl(LoginUserHelper.getToken(), (String) params[0], (String) params[1]);
            SyncInfo syncInfo = (SyncInfo) new ApiRequest().get(url, new SyncInfo(), -1);
            return syncInfo;
        }
		return baseObject;
	}

    @Override
    public void onPreAction(int what, int type) {
    }

    /**
     * Most recent results accepted by onGetCache or onGet.
     */
    TextbookList textbookList;
    SyncInfo syncInfo;

    /**
     * Builds the cache request with the same URL construction as onProcess for each code; other
     * codes return null.
     */
    @Override
    public DataRequest getCacheRequest(int what, int type, Object... params) {
        if (what == 0) {
            String url = ApiUrls.getTextbookListUrl(LoginUserHelper.getToken(), (String) params[0]);
            DataRequest loader = new DataRequest(url, new TextbookList());
            return loader;
        } else if (what == 2) {
            String url = ApiUrls.getSyncInfoUrl(LoginUserHelper.getToken(), (String) params[0], (String) params[1]);
            DataRequest loader = new DataRequest(url, new SyncInfo());
            return loader;
        }
        return null;
    }

    @Override
    public void onGetCache(int what, int type, BaseResult baseObject) {
        super.onGetCache(what, type, baseObject);
        if (what == 0) {
            // A cached textbook list is applied only when it is available and has items, so an
            // empty cached list never clears tiles or sets the empty message.
            if (baseObject != null && baseObject.isAvailable() && ((TextbookList) baseObject).items.size() > 0) {
                textbookList = (TextbookList) baseObject;
                showTextbookList(textbookList);
            }
        } else if (what == 2) {
            // Unlike code 0, cached sync info is applied without an availability check.
            syncInfo = (SyncInfo) baseObject;
            showSyncInfo((SyncInfo) baseObject);
        }
    }

    @Override
	public void onGet(int what, int type, BaseResult baseObject) {
		super.onGet(what, type, baseObject);
		if (what == 0) {
            // An unavailable textbook response leaves the current tiles in place.
            if (baseObject != null && baseObject.isAvailable()) {
                textbookList = (TextbookList) baseObject;
                showTextbookList(textbookList);
            }
            // Runs whether or not the list was applied, so sync info is requested after every
            // code-0 response.
            reloadIfEmpty();
		} else if (what == 2) {
            loading = false;
            syncInfo = (SyncInfo) baseObject;
            showSyncInfo((SyncInfo) baseObject);
		}
	}

    @Override
    public void onFail(int what, int type, BaseResult result) {
        // A failed textbook load still goes on to request sync info; a failed sync load only
        // clears the loading flag.
        if (what == 0) {
            reloadIfEmpty();
        } else if (what == 2) {
            loading = false;
        }
    }

    @Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
        // Matches the registration in onViewCreatedImpl.
        if (changeReceiver != null) {
            ReceiverUtil.unregisterReceiver(changeReceiver);
        }
	}
	
	ListView listView;
	
	/**
	 * Both listeners are created along with the fragment and hold it, so they can call back
	 * through the static bridges.
	 */
	AdapterView.OnItemClickListener itemClickListener = new ListItemClickListener(this);
	
	View.OnClickListener clickListener = new HeaderClickListener(this);

    /**
     * Rebuilds the dot row each call, one dot per banner, marking only the dot at
     * firstVisibleItem. For example, size 3 and index 1 give three dots with the second selected.
     */
    private void updateIndicator(int size, int firstVisibleItem) {
		// A single banner hides the dots. A size of 0 would clear the row and leave it visible,
		// but showSyncInfo calls this only with a non-empty list.
		if (size == 1) {
			indicatorLayout.setVisibility(View.GONE);
		} else {
			indicatorLayout.removeAllViews();
			LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// 3 dp on each side gives 6 dp between neighbouring dots.
			indicatorParams.leftMargin = ActivityUtil.dip2px(3);
			indicatorParams.rightMargin = indicatorParams.leftMargin;
			for (int i = 0; i < size; i++) {
				ImageView imageView = new ImageView(getActivity());
				
				imageView.setImageResource(R.drawable.selector_viewpager_indicator);
				indicatorLayout.addView(imageView, indicatorParams);
				if (i == firstVisibleItem)
					imageView.setSelected(true);
			}
			indicatorLayout.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Registered on the pager in showSyncInfo each time banners arrive.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new BannerPageChangeListener(this);

	private BroadcastReceiver changeReceiver = new TextbookChangeReceiver(this);
}
