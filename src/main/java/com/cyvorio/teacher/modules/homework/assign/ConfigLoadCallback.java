package com.cyvorio.teacher.modules.homework.assign;

import com.cyvorio.teacher.modules.utils.ConfigHelper;

/**
 * The config of an ordinary group list carries nothing this screen shows, so a loaded config
 * changes nothing here.
 */
class ConfigLoadCallback implements ConfigHelper.OnConfigLoadedListener {

    private AssignWebListFragment outer;

    ConfigLoadCallback(AssignWebListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onConfigLoaded(boolean showGuide) {
    }
}
