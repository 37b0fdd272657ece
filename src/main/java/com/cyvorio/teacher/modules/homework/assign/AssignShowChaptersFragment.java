/*
 * Lists the chapters of one textbook and opens a section screen for the tapped chapter.
 * onCreateImpl reads the textbook id and titles passed by the book screen. onViewCreatedImpl waits
 * 200 ms and loads type 0 with the textbook id as the only argument, which both getCacheRequest
 * and onProcess read as args[0] to build the chapter URL. onGetCache and onGet put the sections
 * into the adapter and keep the whole SectionInfo, which the click listener forwards together with
 * the tapped item.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.SectionInfo;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;

import java.io.Serializable;

public class AssignShowChaptersFragment extends BaseUIFragment<FragmentWidgetAccessor> {
    private ListView chapterListView;
    private TextView titleView;
    private AssignShowChaptersFragment.ChapterAdapter chapterAdapter;
    private String publisherName;
    private String textbookId;
    private String textbookName;
    private String requireBookName;

    /**
     * Last non-empty chapter list; stays null until a cached or network result with sections
     * arrives, and the click listener passes it on whole.
     */
    private SectionInfo sectionInfo = null;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Bundle args = this.getArguments();
        // These keys match the ones written by openChapters in AssignShowBooksFragment.
        if (args != null) {
            this.textbookId = args.getString("textbookid");
            this.textbookName = args.getString("textbookname");
            this.publisherName = args.getString("publishername");
            this.requireBookName = args.getString("requirebookname");
        }

        this.setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Same title as the book screen, the publisher and required book name joined by a dash;
        // the textbook's own name goes into titleView below.
        this.getTitleBar().setTitle(this.publisherName + "-" + this.requireBookName);
        View view = View.inflate(this.getActivity(), R.layout.layout_assign_showchapters, (ViewGroup)null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        this.chapterListView = (ListView)view.findViewById(R.id.assign_chapters_listview);
        this.titleView = (TextView)view.findViewById(R.id.tv_textbook_name);
        this.titleView.setText(this.textbookName);
        this.chapterAdapter = new AssignShowChaptersFragment.ChapterAdapter(this.getActivity());
        this.chapterListView.setAdapter(this.chapterAdapter);
        this.chapterListView.setOnItemClickListener(this.itemClickListener);
        // The Object array carries textbookId as args[0]; getCacheRequest and onProcess both cast
        // it to String, so the id must be passed in this position.
        HandlerUtils.postDelayed(new Runnable() {
            public void run() {
                AssignShowChaptersFragment.this.loadData(0, 1, new Object[]{AssignShowChaptersFragment.this.textbookId});
            }
        }, 200L);
    }

    @Override
    public void onPreAction(int dataType, int loadState) {
        this.getUIFragmentHelper().getLoadingView().showLoading();
    }

    @Override
    public BaseResult onProcess(int dataType, int loadState, Object... args) {
        super.onProcess(dataType, loadState, args);
        SectionInfo sectionInfo = null;
        // Only type 0 fetches; other types return null.
        if (dataType == 0) {
            String url = ApiUrls.getChapterListUrl(LoginUserHelper.getToken(), (String)args[0]);
            ApiRequest<SectionInfo> request = new ApiRequest<SectionInfo>();
            sectionInfo = request.get(url, new SectionInfo(), -1L);
        }

        return sectionInfo;
    }

    @Override
    public void onGet(int type, int loadState, BaseResult data) {
        super.onGet(type, loadState, data);
        this.showContent();
        if (data != null && data.isAvailable()) {
            // An available result with no sections shows the empty view and leaves sectionInfo and
            // the adapter as they were; an unavailable or null result shows the same view.
            if (((SectionInfo)data).sections.size() == 0) {
                this.getUIFragmentHelper().getEmptyView().showEmpty(0, "暂无章节");
            } else {
                this.sectionInfo = (SectionInfo)data;
                this.chapterAdapter.setItems(this.sectionInfo.sections);
            }
        } else {
            this.getUIFragmentHelper().getEmptyView().showEmpty(0, "暂无章节");
        }

    }

    @Override
    public DataRequest getCacheRequest(int dataType, int loadState, Object... args) {
        // Same URL as onProcess, built from the login token and the textbook id in args[0].
        return new DataRequest(ApiUrls.getChapterListUrl(LoginUserHelper.getToken(), (String)args[0]), new SectionInfo());
    }

    @Override
    public void onGetCache(int dataType, int loadState, BaseResult data) {
        super.onGetCache(dataType, loadState, data);
        // A cached list is used only when it has at least one section; otherwise nothing changes
        // and the empty view is left to onGet.
        if (data != null && data.isAvailable() && ((SectionInfo)data).sections.size() != 0) {
            this.sectionInfo = (SectionInfo)data;
            this.chapterAdapter.setItems(this.sectionInfo.sections);
        }

    }

    @Override
    public void onFail(int dataType, int loadState, BaseResult data) {
        super.onFail(dataType, loadState, data);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle currentBundle = new Bundle();
            currentBundle.putString("section_id", AssignShowChaptersFragment.this.chapterAdapter.getItem(position).id);
            currentBundle.putString("section_name", AssignShowChaptersFragment.this.chapterAdapter.getItem(position).name);
            // The whole chapter list goes along so the next screen can list every chapter in its
            // popup and switch between them without a request.
            currentBundle.putSerializable("section_info", AssignShowChaptersFragment.this.sectionInfo);
            currentBundle.putString("title", AssignShowChaptersFragment.this.chapterAdapter.getItem(position).name);
            currentBundle.putInt("question_count", AssignShowChaptersFragment.this.chapterAdapter.getItem(position).questionCount);
            // AssignShowSectionsFragment stores this as its type and logs an event only for type
            // 8, so chapters opened from here log nothing.
            currentBundle.putInt("type", 1);
            // The cast needs SectionItem to be Serializable at run time, or this line throws
            // ClassCastException.
            currentBundle.putSerializable("current_section", (Serializable) AssignShowChaptersFragment.this.chapterAdapter.getItem(position));
            // The textbook id travels on as teachingassistId; the next screen hands it to its
            // section view and to the question list.
            currentBundle.putString("teachingassistId", AssignShowChaptersFragment.this.textbookId);
            AssignShowSectionsFragment sectionsFragment = (AssignShowSectionsFragment)Fragment.instantiate(AssignShowChaptersFragment.this.getActivity(), AssignShowSectionsFragment.class.getName(), currentBundle);
            AssignShowChaptersFragment.this.navigateTo(sectionsFragment);
        }
    };

    class ChapterViewHolder {
        public TextView nameView;
        public View dividerView;

        ChapterViewHolder() {
        }
    }

    private class ChapterAdapter extends ArrayListAdapter<SectionInfo.SectionItem> {
        public ChapterAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AssignShowChaptersFragment.ChapterViewHolder holder = null;
            if (convertView == null) {
                holder = new AssignShowChaptersFragment.ChapterViewHolder();
                // Chapter rows reuse the book item layout, which also holds the divider line.
                convertView = View.inflate(AssignShowChaptersFragment.this.getActivity(), R.layout.layout_assign_books_item, (ViewGroup)null);
                holder.nameView = (TextView)convertView.findViewById(R.id.assign_book_name);
                holder.dividerView = convertView.findViewById(R.id.item_divider_line);
                convertView.setTag(holder);
            } else {
                holder = (AssignShowChaptersFragment.ChapterViewHolder)convertView.getTag();
            }

            SectionInfo.SectionItem info = this.getItem(position);
            holder.nameView.setText(info.name);
            // Visibility is set on both branches because a recycled row keeps whatever its last
            // position set; for example a row that showed position 0 and now shows position 3 gets
            // its divider back.
            if (position == 0) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }
}
