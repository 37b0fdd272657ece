/*
 * Single no-argument callback; implementers receive no data about what to refresh.
 */
package com.cyvorio.teacher.modules.homework.services;

public interface OnContentRefreshListener {
    public void onContentRefresh();
}
