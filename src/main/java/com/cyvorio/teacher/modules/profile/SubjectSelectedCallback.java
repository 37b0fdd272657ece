package com.cyvorio.teacher.modules.profile;

/**
 * A new subject was picked after the password check: the check page closes too.
 */
class SubjectSelectedCallback implements MainSelectSubjectFragment.SubjectSelectListener {

    private ModifySubjectFragment fragment;

    SubjectSelectedCallback(ModifySubjectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelected() {
        fragment.finish();
    }
}
