/*
 * Song whose downloaded state is a public flag, false until set.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.audio.bean.Song;

public class HzSong extends Song {

	public boolean downloaded = false;
	
	@Override
	public boolean isDownloaded() {
		return downloaded;
	}
}
