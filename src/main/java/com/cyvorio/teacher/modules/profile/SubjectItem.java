package com.cyvorio.teacher.modules.profile;

/**
 * One subject of the subject grid: its name, its subject code and its icon.
 */
class SubjectItem {

    String name;
    int id;
    int iconRes;

    SubjectItem(SubjectFragment fragment, String name, int id, int iconRes) {
        this.name = name;
        this.id = id;
        this.iconRes = iconRes;
    }
}
