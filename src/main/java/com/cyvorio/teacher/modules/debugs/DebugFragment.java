/*
 * Developer screen wired to a debug service and to preferences. A switch and a button drive the
 * service, and a text block shows device, system, version and channel. A row shows the chosen
 * server and opens a picker, but only while ApiUrls reports API debugging on. The picker stores
 * the chosen index under one preference key, except its last entry, which opens an input dialog
 * that stores a URL prefix under a second key before storing the index. Both dialogs share one
 * field, so each new dialog can close the one before it.
 */
package com.cyvorio.teacher.modules.debugs;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.service.debug.DebugService;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.util.ChannelUtils;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.wb.framework.utils.AppPkgUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Developer options: the debug panel switch, clearing its log, device and channel information,
 * and, while API debugging is on, the server environment.
 */
public class DebugFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    /**
     * Display names by stored index; the last position is special and stands for the custom prefix
     * typed into the input dialog.
     */
    private static final String[] SERVERS = {"测试", "beta", "模拟", "preview", "正式", "自定义"};

    /**
     * Looked up by name when the fragment is created and may be null, so every use below checks it
     * first.
     */
    private DebugService debugService;
    private TextView serverView;
    /**
     * The dialog last shown, either the picker or the prefix input; kept so dismissDialog can
     * close it before another opens.
     */
    private Dialog dialog;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        debugService = (DebugService) getActivity().getSystemService("debug_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_debug, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBarView().setTitle("调试");
        CheckBox panelSwitch = (CheckBox) view.findViewById(R.id.debug_panel_switch);
        // The current state is set before the listener is attached, so showing it does not call
        // setEnabled back on the service.
        panelSwitch.setChecked(debugService != null && debugService.isEnabled());
        panelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (debugService != null) {
                    debugService.setEnabled(isChecked);
                }
            }
        });
        view.findViewById(R.id.debug_clear_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (debugService != null) {
                    debugService.clearLog();
                }
                // The toast appears even when there is no service and nothing was cleared.
                ToastUtils.postShortToast(getActivity(), "日志已清除");
            }
        });
        TextView infoView = (TextView) view.findViewById(R.id.debug_info);
        infoView.setText("设备：" + Build.MANUFACTURER + " " + Build.MODEL
                + "\n系统：Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")"
                + "\n版本：" + AppPkgUtils.getVersionName(getActivity())
                + "\n渠道：" + ChannelUtils.getChannel(getActivity()));

        View serverRow = view.findViewById(R.id.debug_server_row);
        serverView = (TextView) view.findViewById(R.id.debug_server);
        // The row stays hidden unless API debugging is on, so showServer and both dialogs are
        // reachable only in that case.
        if (ApiUrls.isDebugEnabled()) {
            serverRow.setVisibility(View.VISIBLE);
            serverRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showServerDialog();
                }
            });
            showServer();
        } else {
            serverRow.setVisibility(View.GONE);
        }
    }

    private void showServer() {
        // An unset preference falls back to index 1; an index outside SERVERS shows no name but
        // still the base URL, e.g. a stored 9 gives two spaces followed by the URL.
        int server = PreferenceUtils.getInt("cyvorio_teacher_debug_api", 1);
        String name = server >= 0 && server < SERVERS.length ? SERVERS[server] : "";
        serverView.setText(name + "  " + ApiUrls.getApiBaseUrl());
    }

    private void showServerDialog() {
        // Closes any dialog still showing before the field is overwritten, so no visible dialog is
        // left untracked.
        dismissDialog();
        List<String> items = new ArrayList<String>();
        for (String server : SERVERS) {
            items.add(server);
        }
        dialog = DialogHelper2.createListDialog(getActivity(), "服务器", items,
                new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(android.widget.AdapterView<?> parent, View v, int position, long id) {
                        dismissDialog();
                        // Picking the last entry stores nothing yet; its index is written only
                        // when the prefix dialog is confirmed with text, so cancelling keeps the
                        // previous server.
                        if (position == SERVERS.length - 1) {
                            showPrefixDialog();
                        } else {
                            PreferenceUtils.putInt("cyvorio_teacher_debug_api", position);
                            showServer();
                        }
                    }
                });
        dialog.show();
    }

    private void showPrefixDialog() {
        dialog = DialogHelper2.createInputDialog(getActivity(), "服务器地址", "确定", "取消",
                PreferenceUtils.getString("cyvorio_teacher_debug_apiprefix", ""), new DialogHelper2.ConfirmCallback() {
                    @Override
                    public void onConfirm(Dialog d, boolean confirmed, String text) {
                        d.dismiss();
                        // Cancel or empty input leaves both preferences unchanged.
                        if (confirmed && !TextUtils.isEmpty(text)) {
                            String prefix = text.trim();
                            // The prefix is always stored ending in a slash, e.g. "abc" is saved
                            // as "abc/".
                            if (!prefix.endsWith("/")) {
                                prefix = prefix + "/";
                            }
                            PreferenceUtils.putString("cyvorio_teacher_debug_apiprefix", prefix);
                            // The index is switched to the custom entry only after the prefix is
                            // saved, so showServer reads both keys already updated.
                            PreferenceUtils.putInt("cyvorio_teacher_debug_api", SERVERS.length - 1);
                            showServer();
                        }
                    }
                });
        dialog.show();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
