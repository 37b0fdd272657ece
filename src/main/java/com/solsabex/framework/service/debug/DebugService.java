package com.solsabex.framework.service.debug;

import com.cyvorio.teacher.base.api.ApiUrls;

import java.util.LinkedList;

/**
 * Debug mode switch and the debug log shown in the debug panel. Registered under "debug_service".
 * While enabled the API goes to the debug server chosen in the preferences (ApiUrls).
 */
public class DebugService {

    private static final int MAX_LINES = 100;

    private final LinkedList<String> lines = new LinkedList<String>();
    private final DebugNotifier notifier = new DebugNotifier();
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        boolean changed = this.enabled != enabled;
        this.enabled = enabled;
        ApiUrls.setDebugEnabled(enabled);
        if (changed) {
            notifier.notifyModeChange(enabled);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Appends a line to the debug log; ignored while debug mode is off.
     */
    public void setDebugTag(String tag) {
        if (!enabled) {
            return;
        }
        String text;
        synchronized (lines) {
            lines.add(String.valueOf(tag));
            while (lines.size() > MAX_LINES) {
                lines.removeFirst();
            }
            text = join();
        }
        notifier.notifyMessage(text);
    }

    public void clearLog() {
        synchronized (lines) {
            lines.clear();
        }
        notifier.notifyMessage("");
    }

    public DebugNotifier getNotifier() {
        return notifier;
    }

    private String join() {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(line);
        }
        return sb.toString();
    }
}
