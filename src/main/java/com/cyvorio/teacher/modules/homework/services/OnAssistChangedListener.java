/*
 * Single no-argument callback named for an assist change.
 */
package com.cyvorio.teacher.modules.homework.services;

public interface OnAssistChangedListener {
	public void onAssistChanged();
}
