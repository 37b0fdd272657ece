package com.cyvorio.teacher.modules.message;

/**
 * Receives the do-not-disturb option picked in MessageSettingsFragment, 1 to 3.
 */
public interface MessageSettingsListener {
    void onOptionSelected(int option);
}
