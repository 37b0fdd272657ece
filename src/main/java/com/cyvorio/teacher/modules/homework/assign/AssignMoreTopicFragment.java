/*
 * Shows the full list of topics in a ListView and opens AssignTopicDetailFragment for the tapped
 * topic. onViewCreatedImpl starts loading with loadDefaultData. The cached TopicListResult from
 * getCacheRequest and the network result from onProcess both go into topicData and reach
 * TopicAdapter through refreshAdapter, so whichever arrives later replaces the list shown.
 * TopicAdapter renders each topic's name, image and add date, reusing row views through
 * TopicViewHolder.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.TopicBean;
import com.cyvorio.teacher.base.bean.TopicListResult;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AssignMoreTopicFragment extends BaseUIFragment<FragmentWidgetAccessor> {
    private ListView topicList;
    private TopicAdapter adapter;
    private TopicListResult topicData;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);

        setTitleBarVisible(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The title text is set here, once onCreateImpl has made the title bar visible.
        getUIFragmentHelper().getTitleBar().setTitle("全部专题");
        return View.inflate(getActivity(), R.layout.layout_assign_more_topic, null);
    }
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        topicList =  (ListView)view.findViewById(R.id.topic_more_detail_list);
        adapter = new TopicAdapter(getActivity());
        topicList.setAdapter(adapter);
        topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped Topic is passed whole to the detail fragment, as a Serializable under
                // "topic".
                TopicBean.Topic topicItem = adapter.getItem(position);
                Bundle args = new Bundle();
                args.putSerializable("topic", topicItem);
                AssignTopicDetailFragment topicDetailFragment = (AssignTopicDetailFragment) AssignTopicDetailFragment.newFragment(getActivity(), AssignTopicDetailFragment.class, args);
                navigateTo(topicDetailFragment);
            }
        });
        // Type 1 with no params; onProcess ignores both and always fetches the whole topic list.
        loadDefaultData(1, new Object[0]);
    }

    @Override
    public void onPreAction(int type, int status) {
        super.onPreAction(type, status);

    }

    // 请求数据
    @Override
    public BaseResult onProcess(int type, int flag, Object... params) {
        super.onProcess(type, flag, params);
        // The URL depends only on the login token and matches getCacheRequest, so every call asks
        // for the same list.
        String url = ApiUrls.getTopicListUrl(LoginUserHelper.getToken());
        ApiRequest request = new ApiRequest();
        TopicListResult result = (TopicListResult) request.get(url, new TopicListResult(), -1);
        return result;
    }

    @Override
    public DataRequest getCacheRequest(int type, int flag, Object... params) {
        return new DataRequest(ApiUrls.getTopicListUrl(LoginUserHelper.getToken()), new TopicListResult());
    }

    @Override
    public void onGetCache(int type, int flag, BaseResult result) {
        super.onGetCache(type, flag, result);
        // A null result is stored as well; refreshAdapter then leaves the adapter's current list
        // in place.
        topicData = (TopicListResult) result;
        refreshAdapter();
    }

    @Override
    public void onGet(int type, int flag, BaseResult result) {
        super.onGet(type, flag, result);
        // Only null is filtered out, inside refreshAdapter; the result is not checked with
        // isAvailable before it replaces topicData.
        topicData = (TopicListResult) result;
        refreshAdapter();
    }

    @Override
    public void onRequestFinished(int type, int flag, BaseResult result) {
        super.onRequestFinished(type, flag, result);
    }

    private void refreshAdapter() {
        if(topicData!=null) {
            adapter.setItems(topicData.topics);
        }
    }

    /**
     * Holds a row's three child views so each row looks them up only once, when it is inflated,
     * and stores them in the row's tag.
     */
    class TopicViewHolder {
        public ImageView picture;
        public TextView name;
        public TextView addTime;
    }

    private class TopicAdapter extends ArrayListAdapter<TopicBean.Topic> {

        public TopicAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TopicViewHolder topicViewHolder = null;
            // A recycled convertView already carries its holder in its tag; only new rows are
            // inflated and looked up.
            if (convertView == null) {
                topicViewHolder = new TopicViewHolder();
                convertView = View.inflate(getActivity(), R.layout.layout_assign_topic_item, null);
                topicViewHolder.picture = (ImageView) convertView.findViewById(R.id.topic_picture);
                topicViewHolder.name = (TextView) convertView.findViewById(R.id.topic_name);
                topicViewHolder.addTime = (TextView) convertView.findViewById(R.id.topic_addtime);
                convertView.setTag(topicViewHolder);
            } else {
                topicViewHolder = (TopicViewHolder) convertView.getTag();
            }

            TopicBean.Topic topic = getItem(position);
            // A null item leaves a recycled row showing what it was last bound to, since the
            // fields are not cleared.
            if (topic != null) {
                topicViewHolder.name.setText(topic.name);
                ImageLoader.getInstance().displayImage(topic.imageUrl, topicViewHolder.picture, R.drawable.icon_default_topic
                        , null);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd"
                        , Locale.getDefault());
                // addTime is a decimal count of seconds; multiplying by 1000 gives the
                // milliseconds Date expects. For example, "86400" becomes 86400000 ms, one day
                // after the epoch, formatted as year-month-day in the device's default time zone.
                // A null or non-numeric addTime makes Long.parseLong throw.
                Long date = Long.parseLong(topic.addTime);
                topicViewHolder.addTime.setText(format.format(new Date(date * 1000)));
            }
            return convertView;
        }
    }
}
