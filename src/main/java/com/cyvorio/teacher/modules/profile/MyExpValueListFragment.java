/*
 * Shows a paged list of experience-value records. Each page is fetched with a POST of the page
 * number and a page size of 10. The sorted records are turned into date header rows followed by
 * entry rows, and entry backgrounds alternate within each date. The page counter and the map of
 * dates already given a header persist across loads, so a later page joins the grouping of the
 * rows already shown. The adapter draws the two row kinds from the type field: 0 for a header, 1
 * for an entry.
 */
package com.cyvorio.teacher.modules.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.ListFragment;
import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.ExpValueResult;
import com.cyvorio.teacher.base.bean.ExpValueResult.ExpValueItem;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyExpValueListFragment extends ListFragment<FragmentWidgetAccessor,ExpValueItem>{
    /**
     * Number of the page the next request asks for; it is reset to 1 on a refresh and advanced
     * after each successful load.
     */
    private int page = 1;
    /**
     * Formatted dates that already have a header row, so an entry whose date is already present
     * gets no second header.
     */
    private HashMap<String,ExpValueItem> dateHeaders = new HashMap<>();
    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setLoadMoreEnabled(true);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("经验值明细");
        loadDefaultData();
    }

    @Override
    public BaseResult onProcess(int action, int type, Object... params) {
        // Type 1 restarts paging from the first page; any other type keeps the current page.
        if(type == 1){
            page =1;
        }
        String url = ApiUrls.getExpValueListUrl(LoginUserHelper.getToken());
        JSONObject jb = new JSONObject();
        try {
            jb.put("page", page);
            jb.put("pagesize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequest<ExpValueResult> req = new ApiRequest<>();
        return req.post(url, jb.toString(), new ExpValueResult());
    }

    @Override
    protected ArrayListAdapter<ExpValueItem> createAdapter() {
        return new ExpValueAdapter(getActivity());
    }

    @Override
    public void onGet(int action, int type,
                                 BaseResult result, Object... params) {
        super.onGet(action, type, result, params);
        // The page advances only after the superclass has handled the result, so the next request
        // asks for the following page.
        page++;
    }

    @Override
    public void onFail(int action, int type, BaseResult error, Object... params) {
        super.onFail(action, type, error, params);
        showLoadingMore(false);
    }

    /**
     * Groups the items under one header per date and alternates the row background within a date.
     */
    @Override
    public List<ExpValueItem> parseResult(BaseResult data) {
        ExpValueResult result = (ExpValueResult) data;
        // Sorting by the item's own ordering keeps entries of one date next to each other, which
        // the header and background logic depends on.
        Collections.sort(result.items);
        List<ExpValueItem> valueItems = new ArrayList<>();
        // Page 1 means a fresh list, so the old rows and the known dates are dropped before
        // grouping starts again.
        if (page == 1){
            if(listAdapter!=null&&listAdapter.getItems()!=null&&!listAdapter.getItems().isEmpty()){
                listAdapter.getItems().clear();
            }
            if (dateHeaders.size() > 0){
                dateHeaders.clear();
            }
            for (int i=0;i < result.items.size();i++) {
                ExpValueItem item = result.items.get(i);
                // For dates A, A, B this yields header A, A with background 1, A with background
                // 0, header B, then B with background 1.
                if (dateHeaders.containsKey(TimeUtils.formatDate(Long.valueOf(item.time)))) {
                    // i is at least 1 here, because on this page the first item always creates its
                    // header.
                    int postion = i - 1;
                    if (result.items.get(postion).background == 1) {
                        item.background = 0;
                    } else {
                        item.background = 1;
                    }
                    valueItems.add(item);
                } else {
                    ExpValueItem headerItem = new ExpValueItem();
                    headerItem.time = TimeUtils.formatDate(Long.valueOf(item.time));
                    headerItem.type = 0;
                    dateHeaders.put(TimeUtils.formatDate(Long.valueOf(item.time)),headerItem);
                    valueItems.add(headerItem);
                    // The first entry under a new header always starts with background 1 (white).
                    item.background = 1;
                    valueItems.add(item);
                }
            }
        }else {
            // Later pages are only grouped when rows are already shown; otherwise an empty list is
            // returned.
            if (listAdapter !=null && listAdapter.getItems()!=null &&!listAdapter.getItems().isEmpty()) {
                // The last shown row is always an entry, because every header is added together
                // with its first entry.
                ExpValueItem lastRow = listAdapter.getItem(listAdapter.getCount() - 1);
                for (int i=0;i < result.items.size();i++) {
                    ExpValueItem item = result.items.get(i);
                    if (dateHeaders.containsKey(TimeUtils.formatDate(Long.valueOf(item.time)))) {
                        // The first item of a new page continues the alternation from the last
                        // shown row rather than from this page.
                        if (i == 0){
                            if (lastRow.background == 1){
                                item.background = 0;
                            }else {
                                item.background = 1;
                            }
                        }else {
                            int postion = i - 1;
                            if (result.items.get(postion).background == 1) {
                                item.background = 0;
                            } else {
                                item.background = 1;
                            }
                        }

                        valueItems.add(item);
                    } else {
                        ExpValueItem headerItem = new ExpValueItem();
                        headerItem.time = TimeUtils.formatDate(Long.valueOf(item.time));
                        headerItem.type = 0;
                        dateHeaders.put(TimeUtils.formatDate(Long.valueOf(item.time)),headerItem);
                        valueItems.add(headerItem);
                        item.background = 1;
                        valueItems.add(item);
                    }
                }
            }
        }
        return valueItems;
    }

    @Override
    protected void onEmpty() {
        // Shown when the load returns no records.
        getEmptyView().showEmpty(0, "", "暂无经验值记录", null, null);
    }

    public class ExpValueAdapter extends ArrayListAdapter<ExpValueItem>{
        public ExpValueAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemViewType(int position) {
            // The type field doubles as the view type, so it must be 0 or 1 to stay within the
            // count returned below.
            return getItem(position).type;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let recycled views come back matching the row kind, so the holder
            // found in the tag has the right fields.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (null == convertView) {
                viewHolder = new ViewHolder();
                // Header views fill only label; entry views fill all four holder fields, with
                // label holding the time.
                if(this.getItemViewType(position) == 0){
                    convertView = View.inflate(context, R.layout.level_xp_value_item_title, null);
                    viewHolder.label = (TextView) convertView.findViewById(R.id.tv_level_title);
                }else{
                    convertView = View.inflate(context, R.layout.level_xp_value_item, null);
                    viewHolder.panel = (LinearLayout) convertView.findViewById(R.id.ll_panel);
                    viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_level_value_item_name);
                    viewHolder.label = (TextView) convertView.findViewById(R.id.tv_level_value_item_time);
                    viewHolder.valueView = (TextView)convertView.findViewById(R.id.tv_level_item_value);
                }

                convertView.setTag(viewHolder);
            } else {

                viewHolder = (ViewHolder) convertView.getTag();
            }
            final ExpValueItem item = getItem(position);
            if (item.type == 0){
                // Header time is already a formatted date string and is shown as it is.
                viewHolder.label.setText(item.time);
            }else if(item.type == 1){
                viewHolder.nameView.setText(item.name);
                // Entry time is a numeric timestamp, shown as a time of day under its date header.
                viewHolder.label.setText(TimeUtils.formatTime(Long.valueOf(item.time)));
                viewHolder.valueView.setText("+"+item.value+"经验值");
                // The background is set on every bind because a recycled view may still carry the
                // other colour.
                if (item.background == 1){
                    viewHolder.panel.setBackgroundColor(context.getResources().getColor(R.color.white));
                }else {
                    viewHolder.panel.setBackgroundColor(context.getResources().getColor(R.color.color_FAFAFA));
                }


            }
            return convertView;
        }
        class ViewHolder{
            public TextView label;
            public TextView nameView;
            public TextView valueView;
            public LinearLayout panel;
        }
    }
}
