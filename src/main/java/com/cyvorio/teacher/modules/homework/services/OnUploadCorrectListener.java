/*
 * Three upload callbacks, for start, failure and completion, each given a list of
 * CorrectServiceImpl.CommitAnswerInfo entries.
 */
package com.cyvorio.teacher.modules.homework.services;

import java.util.List;

public interface OnUploadCorrectListener {

    public void onStartUpload(List<CorrectServiceImpl.CommitAnswerInfo> infos);
	public void onFailUpload(List<CorrectServiceImpl.CommitAnswerInfo> infos);
	public void onCompleteUpload(List<CorrectServiceImpl.CommitAnswerInfo> infos);
}
