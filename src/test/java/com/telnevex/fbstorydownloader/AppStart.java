/*
 * Prints and checks what each start screen shows once logged in. For MainActivity and for Home, it
 * waits until the story tray holds two entries, then collects the visible texts of the whole
 * window and of the tray. texts() walks the views depth-first in child order, so the printed order
 * follows the layout.
 */
package com.telnevex.fbstorydownloader;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnevex.fbstorydownloader.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The app's start (README): the main screen and Home, logged in with the sample cookie, printed as shown. */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends StandInTest {

    static void texts(View view, List<String> out) {
        // An invisible or gone view hides its whole subtree, so none of its children are visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        logIn();
        for (Class<? extends Activity> screen : List.of(MainActivity.class, Home.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            ViewGroup stories = activity.findViewById(R.id.story_view);
            // The tray fills asynchronously from the server; waitFor polls for up to 10 seconds.
            waitFor(() -> stories.getChildCount() == 2);
            List<String> shown = new ArrayList<>();
            texts(activity.getWindow().getDecorView(), shown);
            System.out.println(screen.getSimpleName() + " shows: " + shown);
            List<String> tray = new ArrayList<>();
            texts(stories, tray);
            System.out.println(screen.getSimpleName() + " story tray: " + tray);
            // The first name is expected cut short with an ellipsis, as the tray displays it.
            assertEquals(List.of("Alice Fri...", "Bob Friend"), tray);
        }
    }
}
