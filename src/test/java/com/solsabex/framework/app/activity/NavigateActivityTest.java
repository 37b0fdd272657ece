/*
 * Robolectric tests for fragment navigation on a NavigateActivity subclass and for error routing
 * in SafeFragment. The first test pushes pages, idles the main looper after each step, and checks
 * the top fragment and which fragments are still added. The test pushes a second page, pops it,
 * then pushes a third page and clears the back stack. The second test adds a fragment whose view
 * hook throws and checks that the fragment still resumes and that its onError receives the
 * exception.
 */
package com.solsabex.framework.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.SafeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.cyvorio.wb.framework.utils.BaseApp.class)
public class NavigateActivityTest {

    /**
     * Empty concrete subclass that setupActivity can launch.
     */
    public static class Host extends NavigateActivity {
    }

    /**
     * Empty concrete page; the assertions compare instances by identity, so each push uses a new
     * one.
     */
    public static class Page extends BaseSubFragment {
    }

    /**
     * The view hook calls super and then throws; errors keeps every Throwable passed to onError so
     * the test can count them.
     */
    public static class Throwing extends SafeFragment {
        final List<Throwable> errors = new ArrayList<Throwable>();

        @Override
        public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
            super.onViewCreatedImpl(view, savedInstanceState);
            // The second test expects exactly one error with the message "hook", while the
            // fragment still reaches resumed.
            throw new IllegalStateException("hook");
        }

        @Override
        public void onError(Throwable error) {
            errors.add(error);
        }

        @Override
        public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle state) {
            // Supplies a non-null view without inflating a layout.
            return new View(inflater.getContext());
        }
    }

    @Test
    public void navigatorPushesPopsAndClearsTheStack() {
        Host host = Robolectric.setupActivity(Host.class);
        Page first = new Page();
        host.showFragment(first);
        Page second = new Page();
        first.attach(host, null).navigateTo(second);
        // Runs any work the navigation queued on the main looper, so the assertions see the
        // finished navigation.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, host.getTopFragment());
        assertTrue(second.isAdded());

        // After idling, first is on top again and second is no longer added.
        second.pop();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, host.getTopFragment());
        assertFalse(second.isAdded());

        Page third = new Page();
        // Third is pushed and the stack is cleared before one idle. The expected result is third
        // on top, first removed and the host not finishing.
        first.navigateTo(third);
        host.clearBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(third, host.getTopFragment());
        assertFalse(first.isAdded());
        assertFalse(host.isFinishing());
    }

    @Test
    public void safeFragmentHandsAThrowingHookToOnError() {
        Host host = Robolectric.setupActivity(Host.class);
        Throwing fragment = new Throwing();
        // commitNow runs the add synchronously, so the fragment's lifecycle advances inside this
        // call without idling.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "t").commitNow();
        assertTrue(fragment.isResumed());
        assertEquals(1, fragment.errors.size());
        assertEquals("hook", fragment.errors.get(0).getMessage());
    }
}
