/*
 * Shows the signed-in teacher's level and experience progress above a list of experience rules
 * fetched from the server. The level, current experience and next-level threshold come from
 * fragment arguments in onCreateViewImpl. The list comes from one request in onProcess, and
 * parseResult wraps its items with a heading row and a footnote row. The level views are filled
 * only in onGet, after a result arrives, and always from the argument values rather than from the
 * response.
 */
package com.cyvorio.teacher.modules.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.ListFragment;
import com.cyvorio.teacher.widgets.LoadMoreListView;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.network.ApiRequest;
import com.cyvorio.base.image.ImageOptions;
import com.cyvorio.base.image.ImageLoader;
import com.solsabex.framework.utils.NumberUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.LevelExpInfo;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;

import java.util.List;

public class MyLevelFragment extends ListFragment<FragmentWidgetAccessor , LevelExpInfo.ExpItem> {

    /**
     * Kept as the raw argument strings. totalExp must hold a decimal integer whenever levelExp is
     * non-zero, because updateLevelViews then parses it with Integer.parseInt.
     */
    private String level;
    private String totalExp;
    /**
     * Experience needed for the next level. 0 marks the top level and switches updateLevelViews to
     * its "Max" display.
     */
    private int levelExp;

    private ImageView headerImage;
    private TextView nameText;
    private TextView levelText;
    private ProgressBar progressBar;
    private TextView curValueText;
    private TextView nextValueText;
    private TextView nextLastText;

    private View rootView;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        // Each load fetches the whole rule list in one response, so the list never asks for a
        // further page.
        setLoadMoreEnabled(false);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // getArguments() must be non-null here, so the fragment has to be created with a bundle
        // holding these three keys.
        level = getArguments().getString("level");
        totalExp = getArguments().getString("totalExp");
        levelExp = NumberUtils.parseInt(getArguments().getString("levelExp"));
        // findRefreshLayout and findListView look up views through rootView, so rootView is
        // inflated before super.onCreateViewImpl.
        rootView = View.inflate(getActivity(), R.layout.fragment_my_level, null);
        super.onCreateViewImpl(bundle);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getUIFragmentHelper().getTitleBar().setTitle("我的等级");
        // The right-hand title button opens the experience detail list with no arguments.
        getUIFragmentHelper().getTitleBar().setRightText("经验值明细", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseSubFragment fragment = BaseUIFragment.newFragment(getActivity(), MyExpValueListFragment.class, null);
                navigateTo(fragment);
            }
        });
        headerImage = (ImageView) view.findViewById(R.id.iv_my_level_header);
        nameText = (TextView) view.findViewById(R.id.tv_my_level_name);
        levelText = (TextView) view.findViewById(R.id.tv_my_level_value);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_my_level_progress);
        curValueText = (TextView) view.findViewById(R.id.tv_my_level_cur_value);
        nextValueText = (TextView) view.findViewById(R.id.tv_my_level_next_value);
        // Made visible here because updateLevelViews hides it in the top-level case.
        nextValueText.setVisibility(View.VISIBLE);
        nextLastText = (TextView) view.findViewById(R.id.tv_my_level_next_last);
        // Starts the first load. The header views keep their layout defaults until onGet calls
        // updateLevelViews.
        loadDefaultData();

    }

    /**
     * 为界面上的控件赋值
     */
    private void updateLevelViews() {
        UserItem info = LoginUserHelper.getLoginUser();
        // With no logged-in user, the avatar and name are left as they are, but the level and
        // progress are still filled.
        if (info != null) {
            ImageLoader.getInstance().displayImage(info.headPhoto, headerImage, R.drawable.profile_icon_default, new ImageOptions());
            nameText.setText(info.userName);
        }
        levelText.setText("" + level);
        // At the top level the bar is drawn full at 100 of 100 and the next-level value is hidden.
        if (levelExp == 0) {
            curValueText.setText("Max");
            nextValueText.setVisibility(View.GONE);
            progressBar.setMax(100);
            progressBar.setProgress(100);
            nextLastText.setText("当前已是最高等级");
        } else {
            curValueText.setText("" + totalExp);
            nextValueText.setText("/" + levelExp);
            // Example: totalExp "350" and levelExp 500 give a bar at 350 of 500, and the remaining
            // count shown is 500 - 350 = 150.
            progressBar.setMax(levelExp);
            progressBar.setProgress(Integer.parseInt(totalExp));
            nextLastText.setText("距离下一级还有" + (levelExp - Integer.parseInt(totalExp)) + "经验值");
        }
    }

    @Override
    public BaseResult onProcess(int action, int type, Object... params) {
        // The same URL is used for every load; action, type and params are ignored.
        String url = ApiUrls.getMyLevelUrl(LoginUserHelper.getToken());
        return new ApiRequest<>().get(url, new LevelExpInfo());
    }

    @Override
    public void onGet(int action, int type, BaseResult result, Object... params) {
        super.onGet(action, type, result, params);
        // Runs after each result, refreshes included, so the header is redrawn every time.
        updateLevelViews();
    }

    @Override
    protected SwipeRefreshLayout findRefreshLayout() {
        return (SwipeRefreshLayout) rootView.findViewById(R.id.refreshlayout);
    }

    @Override
    protected LoadMoreListView findListView() {
        return (LoadMoreListView) rootView.findViewById(R.id.listView);
    }

    @Override
    protected ArrayListAdapter<LevelExpInfo.ExpItem> createAdapter() {
        adapter = new LevelExpAdapter(getActivity());
        return adapter;
    }

    private LevelExpAdapter adapter;

    @Override
    public List<LevelExpInfo.ExpItem> parseResult(BaseResult baseObject) {
        // The response list is changed in place. The heading is inserted at index 0 and the
        // footnote appended, so 3 server items become 5 rows, with the heading at 0 and the
        // footnote at 4. expItems must be non-null.
        LevelExpInfo result = (LevelExpInfo) baseObject;
        // Both added rows have an empty value, so only their name text shows.
        LevelExpInfo.ExpItem desc = new LevelExpInfo.ExpItem();
        desc.value = "";
        desc.name = "经验值说明";
        LevelExpInfo.ExpItem last = new LevelExpInfo.ExpItem();
        last.value = "";
        last.name = "* 每项任务每日限完成一次";
        result.expItems.add(0, desc);
        result.expItems.add(last);
        return result.expItems;
    }

    public class LevelExpAdapter extends ArrayListAdapter<LevelExpInfo.ExpItem> {
        public LevelExpAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: a row view is inflated only when there is none to recycle, and its
            // child views are looked up once and kept in the tag.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.level_exp_item, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_level_item_name);
                holder.valueText = (TextView) convertView.findViewById(R.id.tv_level_item_value);
                holder.panel = (LinearLayout) convertView.findViewById(R.id.ll_panel);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LevelExpInfo.ExpItem info = getItem(position);
            // Position 0 is always the heading row added in parseResult. It gets larger text and an
            // empty value. Both branches set size and value, because a recycled view may come from
            // either kind of row.
            if (position == 0) {
                holder.nameText.setTextSize(15);
                holder.valueText.setText("");
            } else {
                holder.nameText.setTextSize(14);
                holder.valueText.setText(info.value);
            }
            // Rows alternate between white and color_FAFAFA by position, starting with white for
            // the heading at 0.
            if (position % 2 == 0) {
                holder.panel.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                holder.panel.setBackgroundColor(context.getResources().getColor(R.color.color_FAFAFA));
            }
            // Set for every row, the heading and the footnote included.
            holder.nameText.setText(info.name);
            return convertView;
        }

        private class ViewHolder {
            public TextView nameText;
            public TextView valueText;
            public LinearLayout panel;
        }
    }
}
