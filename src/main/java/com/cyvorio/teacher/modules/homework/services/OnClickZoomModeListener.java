/*
 * Single callback that receives one rgroupId string and nothing else.
 */
package com.cyvorio.teacher.modules.homework.services;

public interface OnClickZoomModeListener {
	public void onClickZoomMode(String rgroupId);
}
