/*
 * Shows the question sections of a category config and lets the teacher pick how many questions to
 * take from each section with plus and minus buttons. The config is loaded through the base
 * fragment's loadData cycle. getCacheRequest supplies a cached copy and onProcess fetches it over
 * the network, and both onGetCache and onGet hand the sections to the adapter. Each button click
 * writes the new count into the section objects and reports it to the homework repository obtained
 * in onCreateImpl. When a submit ends, the repository's listener zeroes the counts, and subject or
 * textbook broadcasts reload the list.
 */
package com.cyvorio.teacher.modules.homework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.MainBankConfig;
import com.cyvorio.teacher.base.bean.QuestionCategoryCount;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.modules.homework.correct2.SubmitStateListener;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderScrollListener;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderScrollView;
import com.cyvorio.teacher.widgets.headerviewpager.InnerListView;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScroller;

public class ChineseBasicFragment extends BaseUIFragment<FragmentWidgetAccessor> implements HeaderScrollListener {

    /**
     * Request id passed as `what` to loadData; every callback below acts only when `what` equals
     * it, so any other id yields a null request or result.
     */
    private final int mode = 0;

    private InnerListView listView;

    private ChineseBasicAdapter adapter;

    /**
     * Last config received from the cache or the network; onSubmitEnd zeroes the counts in its
     * sections and hands that list back to the adapter.
     */
    private MainBankConfig chineseData;

    /**
     * The scroller and offset can arrive through setOuterScroller before the view exists;
     * onViewCreatedImpl attaches them to the list once it is inflated.
     */
    protected OuterScroller scroller;

    protected int scrollOffset;

    private HomeworkRepository manager;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setAnimationType(1);
        // The repository is looked up through the activity's getSystemService under this name, so
        // the host activity must answer it; the listener added here is removed in onDestroyImpl.
        manager = (HomeworkRepository) getActivity().getSystemService("com.knownbox.teacher_makehomework");
        manager.getListenerGroup().addStateListener(dataChangeListener);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_chinese_basic, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvorio.subjectinfo.changed");
        filter.addAction("com.cyvorio.textbook.changed");
        // The receiver registered here is unregistered in onDestroyImpl, so broadcasts reach this
        // fragment only between view creation and destroy.
        ReceiverUtil.registerReceiver(receiver, filter);

        listView = (InnerListView) view.findViewById(R.id.groups_list);
        // Applies any scroller stored by an earlier setOuterScroller call; later changes are
        // attached by setOuterScroller itself.
        listView.attachOuterScroller(scroller, scrollOffset);
        listView.addFooterView(View.inflate(getActivity(), R.layout.layout_basket_footer_empty, null));
        adapter = new ChineseBasicAdapter(getActivity());
        listView.setAdapter(adapter);
        // The single "" param is cast to String by getCacheRequest and onProcess and passed to
        // getCategoryUrl; the broadcast receiver repeats this same call to reload.
        loadData(mode, 1, "");
    }

    @Override
    public void onPreAction(int what, int tag) {

    }

    @Override
    public DataRequest getCacheRequest(int what, int tag, Object... params) {
        if (what == mode) {
            // Builds the same URL as onProcess, so the cached copy and the fresh result describe
            // the same request.
            return new DataRequest(ApiUrls.getCategoryUrl(LoginUserHelper.getToken(), (String) params[0]), new MainBankConfig());
        }
        return null;
    }

    @Override
    public BaseResult onProcess(int what, int tag, Object... params) {
        super.onProcess(what, tag, params);
        BaseResult baseResult = null;
        if (what == mode) {
            String url = ApiUrls.getCategoryUrl(LoginUserHelper.getToken(), (String) params[0]);
            baseResult = new ApiRequest().get(url, new MainBankConfig(), -1L);
        }
        return baseResult;
    }

    @Override
    public void onGetCache(int what, int tag, BaseResult baseResult) {
        super.onGetCache(what, tag, baseResult);
        if (what == mode) {
            chineseData = (MainBankConfig) baseResult;
            // A result with null sections leaves the adapter showing whatever list it already had.
            if (chineseData.sections != null)
                adapter.setItems(chineseData.sections);
        }
    }

    @Override
    public void onGet(int what, int tag, BaseResult baseResult, Object... params) {
        super.onGet(what, tag, baseResult, params);
        if (what == mode) {
            chineseData = (MainBankConfig) baseResult;
            if (chineseData.sections != null)
                adapter.setItems(chineseData.sections);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (manager != null) {
            manager.getListenerGroup().removeStateListener(dataChangeListener);
        }
        if (receiver != null) {
            ReceiverUtil.unregisterReceiver(receiver);
        }
    }

    @Override
    public void setOuterScroller(OuterScroller scroller, int offset) {
        // only re-attach the list when the scroller or offset actually changed
        if (scroller == this.scroller && offset == this.scrollOffset) {
            return;
        }
        this.scroller = scroller;
        this.scrollOffset = offset;
        // Before onViewCreatedImpl the list is null, so the values are only stored and attached
        // later.
        if (getListView() != null) {
            getListView().attachOuterScroller(this.scroller, this.scrollOffset);
        }
    }

    public HeaderScrollView getListView() {
        return listView;
    }

    @Override
    public void onError(Throwable throwable) {
        // Anything thrown by the base error handler is printed and dropped, so reporting a failed
        // load cannot crash the fragment.
        try {
            super.onError(throwable);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Builds one row per section and keeps each section's selectedCount between 0 and maxCount
     * while binding and on each click.
     */
    class ChineseBasicAdapter extends ArrayListAdapter<MainBankConfig.SectionInfo> {

        public ChineseBasicAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_chinese_basic_item, null);
                holder = new ItemHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.chinese_basic_name);
                holder.descView = (TextView) convertView.findViewById(R.id.chinese_basic_desc);
                holder.countView = (TextView) convertView.findViewById(R.id.question_count);
                holder.minusView = (ImageView) convertView.findViewById(R.id.minus_question);
                holder.plusView = (ImageView) convertView.findViewById(R.id.plus_question);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            final MainBankConfig.SectionInfo section = getItem(position);
            holder.nameView.setText(section.name);
            // Both values zero is shown as no rate ("无") instead of "0%"; any other pair shows the
            // rate with a percent sign.
            if (section.assignedCount == 0 && section.rightRate == 0) {
                holder.descView.setText("已布置：" + section.assignedCount + "道  正确率：无");
            } else {
                holder.descView.setText("已布置：" + section.assignedCount + "道  正确率：" + section.rightRate + "%");
            }
            // A section with maxCount 0 gets both buttons disabled; otherwise plus starts enabled
            // and the checks below decide both buttons from selectedCount.
            if (section.maxCount == 0) {
                holder.minusView.setEnabled(false);
                holder.plusView.setEnabled(false);
            } else {
                holder.plusView.setEnabled(true);
            }
            // keep the selected count within 0..maxCount
            if (section.selectedCount < 0) {
                section.selectedCount = 0;
                getItems().get(position).selectedCount = 0;
            }
            if (section.selectedCount == 0) {
                holder.countView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.countView.setTextColor(getActivity().getResources().getColor(R.color.color_text_main));
                holder.minusView.setEnabled(false);
            } else {
                holder.countView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                holder.countView.setTextColor(getActivity().getResources().getColor(R.color.color_main_app));
                holder.minusView.setEnabled(true);
                // Clamps a count above the limit, for example selectedCount 7 with maxCount 5
                // becomes 5, and the next check then disables plus.
                if (section.selectedCount > section.maxCount) {
                    section.selectedCount = section.maxCount;
                    getItems().get(position).selectedCount = section.maxCount;
                }
                if (section.selectedCount >= section.maxCount) {
                    holder.plusView.setEnabled(false);
                } else {
                    holder.plusView.setEnabled(true);
                }
            }
            holder.countView.setText(section.selectedCount + "");
            // A new category object is made on each bind, carrying the section id and count; the
            // click handlers update its count and pass it to putHomeworkInfo under the same
            // section id.
            final QuestionCategoryCount category = new QuestionCategoryCount();
            category.categoryId = section.sectionId;
            category.count = section.selectedCount;
            holder.plusView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Increments from the bound section's count and caps at maxCount. For example,
                    // with maxCount 3 and count 3 the value becomes 4, is set back to 3, and 3 is
                    // still reported to the repository. notifyDataSetChanged reruns getView so the
                    // buttons and count text update.
                    int count = section.selectedCount;
                    count++;
                    getItems().get(position).selectedCount = count;
                    if (count > section.maxCount) {
                        count = section.maxCount;
                        getItems().get(position).selectedCount = count;
                    }
                    adapter.notifyDataSetChanged();
                    category.count = count;
                    EventLogger.logEvent("b_plus_chinesebasic_question", null);
                    manager.putHomeworkInfo(section.sectionId, category);
                }
            });
            holder.minusView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int count = section.selectedCount;
                    // At 0 the click does nothing, so no zero-count update is sent to the
                    // repository from this button.
                    if (count > 0) {
                        count--;
                        getItems().get(position).selectedCount = count;
                        if (getItems().get(position).selectedCount < 0) {
                            getItems().get(position).selectedCount = 0;
                        }
                        adapter.notifyDataSetChanged();
                        if (count < 0) {
                            count = 0;
                        }
                        category.count = count;
                        EventLogger.logEvent("b_minus_chinesebasic_question", null);
                        manager.putHomeworkInfo(section.sectionId, category);
                    }

                }
            });
            return convertView;
        }


    }

    class ItemHolder {
        public TextView nameView;

        public TextView descView;

        public TextView countView;

        public ImageView plusView;

        public ImageView minusView;
    }

    /**
     * Added to the repository's listener group in onCreateImpl and removed in onDestroyImpl; only
     * the submit-end event is handled.
     */
    private SubmitStateListener dataChangeListener = new SubmitStateListener() {

        @Override
        public void onSubmitStart() {
        }

        @Override
        public void onSubmitEnd() {
            // clear the picked counts once the homework has been submitted
            if (chineseData != null && chineseData.sections != null) {
                for (int i = 0; i < chineseData.sections.size(); i++) {
                    chineseData.sections.get(i).selectedCount = 0;
                }
                // Hands the zeroed list back to the adapter through HandlerUtils.post; getView
                // then shows 0 in every row with the minus buttons disabled.
                HandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(chineseData.sections);
                    }
                });
            }
        }
    };

    /**
     * A subject change also clears the repository's picked counts before reloading; a textbook
     * change only reloads and leaves the repository as it is.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cyvorio.subjectinfo.changed".equals(action)) {
                manager.resetHomeworkCounts();
                loadData(mode, 1, "");
            } else if ("com.cyvorio.textbook.changed".equals(action)) {
                loadData(mode, 1, "");
            }
        }
    };

}
