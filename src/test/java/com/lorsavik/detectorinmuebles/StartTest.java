/*
 * Starts each app's launcher activity under Robolectric, waits with the inherited settle(), and
 * checks that a text resource appears on screen. screen() turns the activity's window, plus any
 * dialog still showing, into an indented text dump, prints it and returns it. The assertions then
 * search that dump with contains().
 */
package com.lorsavik.detectorinmuebles;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

/**
 * The README's start commands: each app started by its launcher activity under Robolectric, with
 * the local server running, and its screen printed.
 */
public class StartTest extends AppTest {

    /**
     * Walks the view tree depth first, one line per view, adding two spaces of indent per level. A
     * TextView inside a layout inside the decor view prints at four spaces, with its text in
     * quotes.
     */
    private static void print(View view, String indent, StringBuilder out) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.append(indent).append(view.getClass().getSimpleName()).append(text).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }

    private static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"\n");
        print(activity.getWindow().getDecorView(), "", out);
        // The latest dialog may already be closed, so only one still showing is added to the dump.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("== dialog\n");
            print(dialog.getWindow().getDecorView(), "", out);
        }
        System.out.println(out);
        return out.toString();
    }

    @Test
    public void phone() throws Exception {
        // The phone test uses the MainActivity in the activities package, while the watch test
        // uses the one in this package.
        Activity activity = Robolectric.buildActivity(com.lorsavik.detectorinmuebles.activities.MainActivity.class).setup().get();
        settle();
        assertTrue(screen(activity).contains(activity.getString(R.string.firstTime_msg)));
    }

    @Test
    public void watch() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertTrue(screen(activity).contains(activity.getString(R.string.drawer_favourites)));
    }
}
