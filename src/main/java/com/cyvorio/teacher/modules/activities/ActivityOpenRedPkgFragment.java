/*
 * Shows a red-packet opening screen: a top and bottom panel with a coin button, which on tap
 * spins, claims the packet by its id from the server, then animates the panels away to reveal a
 * detail list of who got how many coins. Arguments read in onCreateImpl supply the id, the
 * description, the total coins and whether the screen came from the main screen. The framework's
 * load hooks carry the claim: onProcess posts the request, onGet fills the detail panel, notifies
 * the close listener and plays the exit animation, and onFail shows a toast and finishes. The spin
 * animator and the opened flag are shared between the click handler, the result hooks and the back
 * key.
 */
package com.cyvorio.teacher.modules.activities;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.base.image.ImageOptions;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.RedPkgInfo;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.TimeUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOpenRedPkgFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    private View blackBg;
    private View topPanel;
    private View bottomPanel;
    private ImageView openButton;
    private View detailPanel;
    private TextView detailDesc;
    private TextView earnCoins;
    private TextView totalCount;
    private TextView titleView;
    private RedPkgAdapter adapter;
    /**
     * Endless coin spin started on tap; it is cancelled on failure or when the exit animation
     * ends.
     */
    private ObjectAnimator objectAnimator;

    private String pkgId;
    private String desc;
    private String totalCoin;
    /**
     * When true, the open tap is not sent to analytics.
     */
    private boolean fromMain;
    /**
     * Becomes true only when the exit animation finishes; until then onKeyDown swallows the back
     * key.
     */
    private boolean opened;

    public interface OnCloseListener {
        void onClose();
    }

    private OnCloseListener closeListener;
    /**
     * Top margin in pixels that vertically centers the 360dp panel block; set in
     * adjustLayoutMargins and reused for the exit animation offsets.
     */
    private int panelTop;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setTitleBarVisible(false);
        setAnimationType(AnimType.ANIM_NONE);
        // getArguments() must not be null here; a missing desc or totalcoin key leaves null, which
        // the labels below then show as the text null through string concatenation.
        pkgId = getArguments().getString("pkgId");
        desc = getArguments().getString("desc");
        totalCoin = getArguments().getString("totalcoin");
        fromMain = getArguments().getBoolean("isfrommain");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_open_redpkg, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);

        topPanel = view.findViewById(R.id.redpkg_top_panel);
        bottomPanel = view.findViewById(R.id.redpkg_bottom_panel);
        openButton = (ImageView) view.findViewById(R.id.redpkg_open_btn);
        openButton.setOnClickListener(clickListener);
        blackBg = view.findViewById(R.id.black_bg);

        TextView descLable = (TextView) view.findViewById(R.id.redpkg_desc);
        TextView totalCoinsLable = (TextView) view
                .findViewById(R.id.redpkg_total_coins);
        // Must run after topPanel, bottomPanel and openButton are looked up, because it rewrites
        // their layout params.
        adjustLayoutMargins();

        descLable.setText(desc + "\n拼手气红包");
        totalCoinsLable.setText("总奖励" + totalCoin);

        detailPanel = view.findViewById(R.id.redpkg_detail);
        view.findViewById(R.id.title_bar_lefttext).setOnClickListener(
                clickListener);
        // The title view is looked up inside the detail panel; showRewardResult fills it after a
        // successful claim.
        titleView = (TextView) detailPanel.findViewById(R.id.title_bar_title);

        ListView listView = (ListView) view.findViewById(R.id.redpkg_detail_list);
        View header = View.inflate(getActivity(),
                R.layout.layout_redpkg_detail_header, null);
        detailDesc = (TextView) header.findViewById(R.id.redpkg_detail_desc);
        earnCoins = (TextView) header.findViewById(R.id.redpkg_detail_earncoins);
        totalCount = (TextView) header.findViewById(R.id.redpkg_total_count);
        // The header holds the summary texts above the per-user rows and is added before
        // setAdapter, as older ListView versions require.
        listView.addHeaderView(header);
        adapter = new RedPkgAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onPreAction(int action, int type) {

    }


    @Override
    public BaseResult onProcess(int action, int type, Object... objArrs) {
        // Body is {"pkgId": <id>}. The URL carries the login token, which is empty
        // when nobody is logged in.
        JSONObject params = new JSONObject();
        try {
            params.put("pkgId", pkgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequest<RedPkgInfo> apiRequest = new ApiRequest<RedPkgInfo>();
        return apiRequest.post(
                ApiUrls.getRedPkgRewardUrl(LoginUserHelper.getToken()),
                params.toString(), new RedPkgInfo());
    }

    @Override
    public void onGet(int action, int type, BaseResult result, Object... objArrs) {
        super.onGet(action, type, result, objArrs);
        // The close listener hears of a successful claim before the result is drawn; it is not
        // called on failure.
        if (closeListener != null)
            closeListener.onClose();
        BroadcastSender.sendRedpkgOpened();
        RedPkgInfo redPkgInfo = (RedPkgInfo) result;
        showRewardResult(redPkgInfo);
        // Runs after the texts and rows are filled, so the detail panel fades in already
        // populated.
        playExitAnimation();
    }

    private void showRewardResult(RedPkgInfo redPkgInfo) {
        earnCoins.setText(redPkgInfo.earnedCoins);
        // When the server sends no title, the logged-in user's school name plus a suffix is used
        // if there is one, otherwise a fixed default.
        if (TextUtils.isEmpty(redPkgInfo.title)) {
            String title = "盒子活动红包";
            if (LoginUserHelper.getLoginUser() != null && !TextUtils.isEmpty(LoginUserHelper.getLoginUser().schoolName)) {
                title = LoginUserHelper.getLoginUser().schoolName + "红包";
            }
            titleView.setText(title);
        } else {
            titleView.setText(redPkgInfo.title);
        }
        detailDesc.setText(desc);
        // Shows a received/total count while the packet is not fully claimed or the total is zero;
        // for example 4 of 10 gives 4/10, while 10 of 10 switches to the plain package count. The
        // coin total comes from the arguments, not the response.
        if (redPkgInfo.totalCount == 0 || redPkgInfo.totalCount != redPkgInfo.receivedCount) {
            totalCount.setText("已领取" + redPkgInfo.receivedCount + "/"
                    + redPkgInfo.totalCount + "，" + " 共" + totalCoin +
                    "金币");
        } else {
            totalCount.setText(redPkgInfo.totalCount + "个红包，" + " 共" + totalCoin + "金币");
        }
        adapter.setItems(redPkgInfo.items);
    }


    @Override
    public void onFail(int action, int type, BaseResult result, Object... objArrs) {
        // The message depends on whether a network is available at the moment the claim fails.
        if (NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
            ToastUtils.showToast(getActivity(),
                    "领取失败，过一会儿再试试吧!");
        } else {
            ToastUtils.showToast(getActivity(),
                    "暂无网络请稍后再试!");
        }
        // Stops the endless spin before closing; objectAnimator is null only if no tap started it.
        if (objectAnimator != null)
            objectAnimator.cancel();
        finish();
    }

    private void playOpenAnimation() {
        // Swaps the button to the coin image and turns it about its vertical axis once per 800 ms;
        // a repeat count of -1 (INFINITE) keeps it turning until cancel().
        openButton.setImageResource(R.drawable.icon_redpkg_gold);
        objectAnimator = ObjectAnimator.ofFloat(openButton, "rotationY",
                0, 360).setDuration(800);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(-1);
        objectAnimator.start();
    }

    private void playExitAnimation() {
        // The detail panel is made visible first so its fade-in from alpha 0 shows beneath the
        // departing panels.
        detailPanel.setVisibility(View.VISIBLE);
        // The top panel moves up by its top margin plus 270dp and the bottom panel down by
        // panelTop plus 160dp; with panelTop 420 and 3 px per dp that is -1230 and 900 px.
        ObjectAnimator topPanelMove = ObjectAnimator.ofFloat(topPanel,
                "translationY", 0, -panelTop - ActivityUtil.dip2px(270));
        ObjectAnimator bottomPanelMove = ObjectAnimator.ofFloat(bottomPanel,
                "translationY", 0, panelTop + ActivityUtil.dip2px(160));
        // Four alpha keyframes split the run into thirds: the panels stay opaque for the first
        // third, drop to 0.8, then vanish.
        ObjectAnimator topPanelAlpha = ObjectAnimator.ofFloat(topPanel, "alpha", 1,
                1, 0.8f, 0);
        ObjectAnimator bottomPanelAlpha = ObjectAnimator.ofFloat(bottomPanel,
                "alpha", 1, 1, 0.8f, 0);
        ObjectAnimator detailPanelAlpha = ObjectAnimator.ofFloat(detailPanel,
                "alpha", 0, 0.6f, 1);
        ObjectAnimator blackBgAlpha = ObjectAnimator
                .ofFloat(blackBg, "alpha", 1, 0f);


        ObjectAnimator topPanelScaleX = ObjectAnimator.ofFloat(topPanel,
                "scaleX", 1, 1.3f);
        ObjectAnimator topPanelScaleY = ObjectAnimator.ofFloat(topPanel,
                "scaleY", 1, 1.3f);
        ObjectAnimator bottomPanelScaleX = ObjectAnimator.ofFloat(bottomPanel,
                "scaleX", 1, 1.3f);
        ObjectAnimator bottomPanelScaleY = ObjectAnimator.ofFloat(bottomPanel,
                "scaleY", 1, 1.3f);
        ObjectAnimator openButtonScaleX = ObjectAnimator.ofFloat(openButton, "scaleX", 1, 2);
        ObjectAnimator openButtonScaleY = ObjectAnimator.ofFloat(openButton, "scaleY", 1, 2);
        ObjectAnimator openButtonAlpha = ObjectAnimator.ofFloat(openButton, "alpha", 1, 1, 1, 0);

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(topPanelMove).with(bottomPanelMove).with(detailPanelAlpha).with(blackBgAlpha)
                .with(topPanelScaleX).with(bottomPanelScaleX).with(bottomPanelAlpha).with(topPanelAlpha)
                .with(topPanelScaleY).with(bottomPanelScaleY)
                .with(openButtonScaleX).with(openButtonScaleY).with(openButtonAlpha);
        // The set's 500 ms overrides each child's own duration, so all thirteen animators run
        // together and speed up toward the end.
        animSet.setDuration(500);
        animSet.setInterpolator(new AccelerateInterpolator());
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator arg0) {
                // Hides the moved views so they no longer take touches, stops the coin spin and
                // unlocks the back key.
                topPanel.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
                openButton.setVisibility(View.GONE);
                blackBg.setVisibility(View.GONE);
                if (objectAnimator != null)
                    objectAnimator.cancel();
                opened = true;
            }
        });

        animSet.start();
    }

    private void adjustLayoutMargins() {
        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int height = rect.height();
        // Centers a 360dp block in the visible window height; for example 1920 px visible with
        // 360dp equal to 1080 px gives panelTop 420. A window shorter than the block makes it
        // negative.
        panelTop = (height - ActivityUtil.dip2px(360)) / 2;

        // These casts require each of the three views to sit directly inside a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topPanel
                .getLayoutParams();
        params.setMargins(ActivityUtil.dip2px(35), panelTop, ActivityUtil.dip2px(35), 0);
        topPanel.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) bottomPanel.getLayoutParams();
        // The bottom panel starts 203dp below the top panel's top edge and the button 213dp below
        // it, both measured from panelTop.
        params.setMargins(ActivityUtil.dip2px(35),
                panelTop + ActivityUtil.dip2px(203), ActivityUtil.dip2px(35), 0);
        bottomPanel.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) openButton.getLayoutParams();
        params.setMargins(0,
                panelTop + ActivityUtil.dip2px(213), 0, 0);
        openButton.setLayoutParams(params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 红包打开前屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && !opened)
            return true;

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only one listener is kept; a later call replaces it, and null turns the notification off.
     */
    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_bar_lefttext:
                    finish();
                    break;

                case R.id.redpkg_open_btn:
                    if (!fromMain) {
                        EventLogger.logEvent("b_redpkg_activity_open_redpkg", null);
                    }
                    // Disabling the button stops a second tap from starting another spin and
                    // another claim request.
                    openButton.setEnabled(false);
                    playOpenAnimation();
                    loadDefaultData(2);
                    break;
            }
        }
    };


    /**
     * Binds each received-packet item to a row, reusing recycled rows through a ViewHolder kept in
     * the view's tag.
     */
    public class RedPkgAdapter extends ArrayListAdapter<RedPkgInfo.RedPkgItem> {

        public RedPkgAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // A null convertView means there is no recycled row, so one is inflated and its child
            // views are cached once.
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(context, R.layout.layout_redpkg_item, null);
                holder.headPhoto = (ImageView) view.findViewById(R.id.redpkg_item_headphoto);
                holder.nameView = (TextView) view.findViewById(R.id.redpkg_item_name);
                holder.dateView = (TextView) view.findViewById(R.id.redpkg_item_date);
                holder.coinsView = (TextView) view.findViewById(R.id.redpkg_item_coins);
                holder.bestView = (TextView) view.findViewById(R.id.redpkg_item_best);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            RedPkgInfo.RedPkgItem item = getItem(position);
            ImageLoader.getInstance().displayImage(item.avatarUrl, holder.headPhoto,
                    R.drawable.profile_icon_default, new ImageOptions());

            // An empty user name shows a fixed placeholder name instead.
            if (TextUtils.isEmpty(item.userName)) {
                holder.nameView.setText("神秘老师");
            } else {
                holder.nameView.setText(item.userName);
            }
            holder.coinsView.setText(item.coins + "金币");

            // Both branches set visibility because a recycled row may have hidden the date; a
            // non-empty date must parse as a long, or Long.parseLong throws NumberFormatException.
            if (TextUtils.isEmpty(item.date)) {
                holder.dateView.setVisibility(View.GONE);
            } else {
                String date = TimeUtils.formatTime(Long.parseLong(item.date)) ;
                holder.dateView.setText(date);
                holder.dateView.setVisibility(View.VISIBLE);
            }

            // Visibility is set in both branches for the same row-recycling reason.
            if (item.isBest) {
                holder.bestView.setVisibility(View.VISIBLE);
            } else {
                holder.bestView.setVisibility(View.GONE);
            }

            return view;
        }

        class ViewHolder {
            ImageView headPhoto;
            TextView nameView;
            TextView dateView;
            TextView coinsView;
            TextView bestView;
        }
    }
}
