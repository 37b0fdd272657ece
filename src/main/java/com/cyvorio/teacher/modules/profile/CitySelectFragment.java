/*
 * Loads a region tree from the server in two requests and lets the user drill through it one level
 * at a time, then hands a leaf region to the school list. onProcess first fetches a version bean
 * whose cityDataUrl points at the tree, then fetches that tree and parses it into TreeNode roots.
 * onGet installs the roots and resets the drill path. The path list is a stack of opened nodes: a
 * click on a node with children pushes it, the back key pops one, and showLevel redraws the list
 * and title from its last entry. A receiver, registered with the view and removed with it, closes
 * the page when its action arrives.
 */
package com.cyvorio.teacher.modules.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.CityVersionBean;
import com.cyvorio.teacher.base.bean.TreeNode;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Region picker: provinces, then their cities and districts. A region without children opens the
 * school list of that region; argument from_clazzName is handed on. The page closes once a school
 * was chosen.
 */
public class CitySelectFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    /**
     * The only action onProcess serves; any other action returns null.
     */
    private static final int TASK_LOAD = 0;
    /**
     * Any broadcast with this action finishes the page through schoolReceiver.
     */
    private static final String ACTION_SCHOOL_CHANGED = "com.cyvorio.teacher.action_school_chande";

    /**
     * The region tree the city data address serves: data is an array of {code, name, children}.
     */
    static class CityTreeResult extends BaseResult {
        List<TreeNode> roots = new ArrayList<TreeNode>();

        @Override
        public void parse(JSONObject json) {
            super.parse(json);
            if (json == null) {
                return;
            }
            // Top-level nodes get a null parent. A missing data array yields an empty list, which
            // onGet turns into the empty state.
            roots = parseNodes(json.optJSONArray("data"), null);
        }

        /**
         * Builds one level recursively, linking each node to parent before parsing its children
         * and skipping entries that are not objects. Example:
         * [{code:"1",name:"P",children:[{code:"11",name:"C"}]}] gives a root P with one child C
         * whose parent is P.
         */
        private static List<TreeNode> parseNodes(JSONArray array, TreeNode parent) {
            List<TreeNode> nodes = new ArrayList<TreeNode>();
            if (array == null) {
                return nodes;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                TreeNode node = new TreeNode(item.optString("code"), item.optString("name"));
                node.setParent(parent);
                List<TreeNode> children = parseNodes(item.optJSONArray("children"), node);
                // setChildren is never called for leaves, so every reader of getChildren tests for
                // null as well as empty.
                if (!children.isEmpty()) {
                    node.setChildren(children);
                }
                nodes.add(node);
            }
            return nodes;
        }
    }

    private String fromClazzName;
    /**
     * Replaced wholesale in onGet and stays empty until a tree has loaded.
     */
    private List<TreeNode> roots = new ArrayList<TreeNode>();
    /**
     * Nodes opened so far, outermost first. An empty path means the roots are listed.
     */
    private final LinkedList<TreeNode> path = new LinkedList<TreeNode>();
    private NodeAdapter adapter;

    private BroadcastReceiver schoolReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        fromClazzName = getArguments() == null ? null : getArguments().getString("from_clazzName");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_city_select, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBarView().setTitle("选择地区");
        ListView listView = (ListView) view.findViewById(R.id.city_list);
        adapter = new NodeAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onNodeClick((TreeNode) adapter.getItem(position));
            }
        });
        // Registered here and unregistered in onDestroyViewImpl, so each view lifetime holds one
        // registration.
        ReceiverUtil.registerReceiver(schoolReceiver, new IntentFilter(ACTION_SCHOOL_CHANGED));
        loadData(TASK_LOAD, 1);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        ReceiverUtil.unregisterReceiver(schoolReceiver);
    }

    /**
     * A node with children opens its level in place. A leaf goes to SchoolSelectFragment with the
     * node as "city" and the caller's class name passed on unchanged.
     */
    private void onNodeClick(TreeNode node) {
        if (node.getChildren() != null && !node.getChildren().isEmpty()) {
            path.add(node);
            showLevel();
            return;
        }
        Bundle args = new Bundle();
        args.putSerializable("city", node);
        args.putString("from_clazzName", fromClazzName);
        navigateTo(newFragment(getActivity(), SchoolSelectFragment.class, args));
    }

    private void showLevel() {
        // Example: with path [P, C], the list shows C's children under the title C; after one back
        // press the path is [P] and P's children show.
        List<TreeNode> nodes = path.isEmpty() ? roots : path.getLast().getChildren();
        getUIFragmentHelper().getTitleBarView().setTitle(path.isEmpty() ? "选择地区" : path.getLast().getName());
        adapter.setNodes(nodes);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back climbs one level while any level is open. At the roots the default back handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && !path.isEmpty()) {
            path.removeLast();
            showLevel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public BaseResult onProcess(int action, int type, Object... params) {
        if (action != TASK_LOAD) {
            return null;
        }
        CityVersionBean version = new ApiRequest<CityVersionBean>().get(ApiUrls.getVerifyCityDataUrl(),
                new CityVersionBean());
        // If the version lookup fails or gives no tree address, the version bean itself is
        // returned. onGet ignores it because it is not a CityTreeResult.
        if (!version.isAvailable() || version.cityDataUrl == null || version.cityDataUrl.length() == 0) {
            return version;
        }
        return new ApiRequest<CityTreeResult>().get(version.cityDataUrl, new CityTreeResult());
    }

    @Override
    public void onGet(int action, int type, BaseResult result, Object... params) {
        super.onGet(action, type, result, params);
        if (action == TASK_LOAD && result instanceof CityTreeResult) {
            roots = ((CityTreeResult) result).roots;
            // A new tree clears the path so it never points into the old tree.
            path.clear();
            showLevel();
            if (roots.isEmpty()) {
                getUIFragmentHelper().getEmptyStateView().showEmpty(0, "暂无地区数据");
            }
        }
    }

    private class NodeAdapter extends BaseAdapter {
        private List<TreeNode> nodes = new ArrayList<TreeNode>();

        void setNodes(List<TreeNode> nodes) {
            // A null list becomes empty so getCount and getItem never see null.
            this.nodes = nodes == null ? new ArrayList<TreeNode>() : nodes;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return nodes.size();
        }

        @Override
        public Object getItem(int position) {
            return nodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_city_item, null);
            }
            TreeNode node = nodes.get(position);
            ((TextView) convertView.findViewById(R.id.city_item_name)).setText(node.getName());
            // The arrow shows only for nodes that open another level, which matches the branch
            // taken in onNodeClick.
            convertView.findViewById(R.id.city_item_arrow).setVisibility(
                    node.getChildren() != null && !node.getChildren().isEmpty() ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
