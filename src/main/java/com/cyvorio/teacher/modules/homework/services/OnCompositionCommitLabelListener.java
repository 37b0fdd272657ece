/*
 * Single no-argument callback that signals a successful commit.
 */
package com.cyvorio.teacher.modules.homework.services;

public interface OnCompositionCommitLabelListener {

    public void onCommitSucess();
}
