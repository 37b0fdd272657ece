/*
 * Contract for showing a BaseSubFragment page and for removing one page or every page.
 */
package com.solsabex.framework.service.navigate;

import com.solsabex.framework.app.fragment.BaseSubFragment;

/**
 * 页面导航服务，以 "navigate_svs" 获取。
 */
public interface FragmentNavigator {

    void showFragment(BaseSubFragment fragment);

    void removeFragment(BaseSubFragment fragment);

    void removeAllFragments();
}
