/*
 * Shows the list of earn-gold activities. onProcess builds the list request for the TASK_LIST
 * action and onGet hands the parsed rows to the adapter or shows the empty state. A tap on a row
 * opens EarnGoldDetailFragment with that row's id and type.
 */
package com.cyvorio.teacher.modules.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.base.image.ImageOptions;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.modules.base.SingleTypeAdapter;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The earn-gold activities open to the teacher; a row opens the activity's detail.
 */
public class MainEarngoldFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    /**
     * The action id passed to loadData and matched in onProcess and onGet.
     */
    private static final int TASK_LIST = 0;

    /**
     * data.list of the activity list: [{activityId, type, title, desc, icon}].
     */
    static class ActivityListResult extends BaseResult {
        /**
         * Starts empty, so a response without a list yields an empty list rather than null.
         */
        List<ActivityItem> items = new ArrayList<ActivityItem>();

        @Override
        public void parse(JSONObject json) {
            // The base class parses the shared fields first; a null object leaves items empty.
            super.parse(json);
            if (json == null) {
                return;
            }
            JSONObject data = json.optJSONObject("data");
            // The list is read from data.list, or from a top-level list when the response has no
            // data object; with neither, items stays empty.
            JSONArray list = data != null ? data.optJSONArray("list") : json.optJSONArray("list");
            if (list == null) {
                return;
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                // Entries that are not objects are skipped; missing fields read as empty strings
                // or 0 through the opt methods.
                if (item == null) {
                    continue;
                }
                ActivityItem activity = new ActivityItem();
                activity.activityId = item.optString("activityId");
                activity.type = item.optInt("type");
                activity.title = item.optString("title");
                activity.desc = item.optString("desc");
                activity.icon = item.optString("icon");
                items.add(activity);
            }
        }
    }

    /**
     * A plain holder for one row; its fields are package-visible so the adapter and the click
     * handler can read them.
     */
    static class ActivityItem {
        String activityId;
        int type;
        String title;
        String desc;
        String icon;
    }

    private ActivityAdapter adapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_main_earngold, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBarView().setTitle("赚金币");
        ListView listView = (ListView) view.findViewById(R.id.earngold_list);
        adapter = new ActivityAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ActivityItem item = adapter.getItem(position);
                // The detail fragment receives the activity id and type as its only arguments.
                Bundle args = new Bundle();
                args.putString("activityId", item.activityId);
                args.putInt("type", item.type);
                navigateTo(newFragment(getActivity(), EarnGoldDetailFragment.class, args));
            }
        });
        // Started here, so the list is requested each time the view is created.
        loadData(TASK_LIST, 1);
    }

    @Override
    public BaseResult onProcess(int action, int type, Object... params) {
        if (action == TASK_LIST) {
            // The login token is read at request time and sent with the list URL; the response is
            // parsed into a fresh ActivityListResult.
            return new ApiRequest<ActivityListResult>().get(ApiUrls.getActivityListUrl(LoginUserHelper.getToken()),
                    new ActivityListResult());
        }
        // Any other action yields no result.
        return null;
    }

    @Override
    public void onGet(int action, int type, BaseResult result, Object... params) {
        super.onGet(action, type, result, params);
        if (action == TASK_LIST) {
            // The cast holds because onProcess builds an ActivityListResult for this action.
            List<ActivityItem> items = ((ActivityListResult) result).items;
            adapter.setItems(items);
            // An empty list leaves the adapter empty and shows the empty-state message instead.
            if (items.isEmpty()) {
                getUIFragmentHelper().getEmptyStateView().showEmpty(0, "暂无活动");
            }
        }
    }

    private class ActivityAdapter extends SingleTypeAdapter<ActivityItem> {

        ActivityAdapter() {
            super(getActivity());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, and the title and description are set on every call, so a recycled
            // row shows no stale text from its earlier item.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.layout_earngold_item, null);
            }
            ActivityItem item = getItem(position);
            ((TextView) convertView.findViewById(R.id.earngold_item_title)).setText(item.title);
            ((TextView) convertView.findViewById(R.id.earngold_item_desc)).setText(item.desc);
            ImageLoader.getInstance().displayImage(item.icon,
                    (ImageView) convertView.findViewById(R.id.earngold_item_icon), R.drawable.default_img,
                    new ImageOptions());
            return convertView;
        }
    }
}
