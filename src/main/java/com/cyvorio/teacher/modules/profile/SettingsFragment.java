/*
 * Settings page whose clicks all go through one onClick that dispatches on the view id. From it
 * the user opens message settings, starts an update check, opens the invite-code and feature
 * pages, clears the cache directory or logs out. Message settings get a listener that stores the
 * chosen option in preferences. The cache size comes from a recursive walk of
 * StorageUtils.getCacheDir and is shown when the view is built and after each clear. Logout runs
 * through LoginService; when it finishes, popAll runs and the login page is opened.
 */
package com.cyvorio.teacher.modules.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.update.UpdateChecker;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.base.util.StorageUtils;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.login.LoginFragment;
import com.cyvorio.teacher.modules.login.service.LoginCallback;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.cyvorio.teacher.modules.message.MessageSettingsFragment;
import com.cyvorio.teacher.modules.message.MessageSettingsListener;

import java.io.File;

/**
 * Settings: message do-not-disturb, check for update, my invite code, feature introduction, clear
 * cache and log out.
 */
public class SettingsFragment extends BaseUIFragment<FragmentWidgetAccessor> implements View.OnClickListener {

    /**
     * The label that showCacheSize rewrites.
     */
    private TextView cacheSizeView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_settings, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBarView().setTitle("设置");
        view.findViewById(R.id.settings_message).setOnClickListener(this);
        view.findViewById(R.id.settings_update).setOnClickListener(this);
        view.findViewById(R.id.settings_invite_code).setOnClickListener(this);
        view.findViewById(R.id.settings_features).setOnClickListener(this);
        view.findViewById(R.id.settings_clear_cache).setOnClickListener(this);
        view.findViewById(R.id.settings_logout).setOnClickListener(this);
        cacheSizeView = (TextView) view.findViewById(R.id.settings_cache_size);
        showCacheSize();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.settings_message) {
            MessageSettingsFragment fragment = (MessageSettingsFragment) Fragment.instantiate(getActivity(),
                    MessageSettingsFragment.class.getName(), null);
            fragment.setListener(new MessageSettingsListener() {
                @Override
                public void onOptionSelected(int option) {
                    // The chosen option is kept under MessageSettingsFragment.PREF_OPTION.
                    PreferenceUtils.putInt(MessageSettingsFragment.PREF_OPTION, option);
                }
            });
            navigateTo(fragment);
        } else if (id == R.id.settings_update) {
            // The checker is looked up by service name. If the service is missing, the click does
            // nothing.
            UpdateChecker checker = (UpdateChecker) getActivity().getSystemService("com.cyvorio.wb_update");
            if (checker != null) {
                checker.checkAsync(true);
            }
        } else if (id == R.id.settings_invite_code) {
            open(InviteCodeFragment.class);
        } else if (id == R.id.settings_features) {
            open(FeaturesIntrodeuceFragment.class);
        } else if (id == R.id.settings_clear_cache) {
            // Passing false empties the cache directory but keeps the directory itself.
            delete(StorageUtils.getCacheDir(), false);
            showCacheSize();
            ToastUtils.postShortToast(getActivity(), "缓存已清除");
        } else if (id == R.id.settings_logout) {
            logout();
        }
    }

    private void open(Class<?> cls) {
        navigateTo((BaseSubFragment) Fragment.instantiate(getActivity(), cls.getName(), null));
    }

    private void logout() {
        LoginService loginService = (LoginService) getActivity()
                .getSystemService(LoginService.SERVICE_NAME);
        // Without a login service the click does nothing.
        if (loginService == null) {
            return;
        }
        loginService.logout(new LoginCallback() {
            @Override
            public void onStart() {
                getUIFragmentHelper().getLoadingStateView().showLoading("正在退出登录...");
            }

            @Override
            public void onFinish() {
                // The callback can arrive after the page is gone. With no activity there is
                // nothing to navigate from.
                if (getActivity() == null) {
                    return;
                }
                BaseSubFragment login = (BaseSubFragment) Fragment.instantiate(getActivity(),
                        LoginFragment.class.getName(), null);
                // popAll runs before navigateTo, so the login page is added after the existing
                // pages are popped.
                popAll();
                navigateTo(login);
            }
        });
    }

    private void showCacheSize() {
        long size = sizeOf(StorageUtils.getCacheDir());
        // Below 1 MiB the size shows as whole kilobytes by integer division, otherwise as
        // megabytes with one decimal: 524288 bytes shows "512KB", 1572864 shows "1.5MB".
        cacheSizeView.setText(size < 1024 * 1024 ? (size / 1024) + "KB"
                : String.format("%.1fMB", size / (1024f * 1024f)));
    }

    /**
     * Sums file lengths recursively. A missing file counts as 0, and a directory whose listFiles
     * returns null adds nothing.
     */
    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }

    /**
     * Works depth-first, deleting children before their directory because a non-empty directory
     * cannot be deleted. Failed deletes are ignored.
     */
    private static void delete(File file, boolean self) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (self) {
            file.delete();
        }
    }
}
