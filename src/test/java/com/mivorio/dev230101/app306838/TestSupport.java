/*
 * Static helpers the tests share, with no state of their own. idleUntil alternates main-looper
 * idles with short sleeps until a condition holds. longPressItem builds a view's context menu
 * directly and picks an item by group. read and asset pull a whole stream or an asset file into
 * bytes.
 */
package com.mivorio.dev230101.app306838;

import android.content.Context;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: waiting for work done off the main thread, and a view's long-press menu.
 */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * Runs the main looper until the condition holds, while background work goes on.
     */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // 500 rounds with 10 ms sleeps give about 5 seconds before failing. The condition is
        // checked after each idle, so work already queued on the main thread runs before the first
        // check.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * The item of the given group in the menu that a long press on the view opens.
     */
    static MenuItem longPressItem(View view, int groupId) {
        // Creating the menu by hand calls the view's context-menu creation without simulating a
        // touch.
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // The first item with a matching group wins; later items of the same group are never
            // returned.
            if (menu.getItem(i).getGroupId() == groupId) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no menu item of group " + groupId);
    }

    static byte[] read(InputStream in) throws IOException {
        // try-with-resources closes the stream it was given, so the caller hands over ownership.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Only -1 ends the loop; a read of 0 bytes just writes nothing and reads again.
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    static byte[] asset(Context context, String path) throws IOException {
        return read(context.getAssets().open(path));
    }
}
