package com.cyvorio.teacher.modules.message.connection;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ChatEventDispatcherTest {

    private static class Recorder extends EmptyCallBack {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onSuccess() {
            calls.add("ok");
        }

        @Override
        public void onError(int code, String message) {
            calls.add(code + ":" + message);
        }
    }

    @Test
    public void loginResultsReachEachCallbackOnceUntilRemoved() {
        ChatEventDispatcher dispatcher = new ChatEventDispatcher();
        dispatcher.notifyLoginSuccess();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        dispatcher.addCallback(first);
        dispatcher.addCallback(first);
        dispatcher.addCallback(second);

        dispatcher.notifyLoginSuccess();
        dispatcher.removeCallback(second);
        dispatcher.notifyLoginError(-1005, "");

        assertEquals("[ok, -1005:]", first.calls.toString());
        assertEquals("[ok]", second.calls.toString());
    }
}
