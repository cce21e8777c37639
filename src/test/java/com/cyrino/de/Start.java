/*
 * Relies on MainActivityTest's static helpers, so the same proxy server, counting executor and
 * settle loop back this run.
 */
package com.cyrino.de;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric against the stand-in photo site, only when asked:
 * {@code mvn -q test -Dtest=Start -Did=4711}. Prints the image page, taps the photographer's
 * button and prints the profile page.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        MainActivityTest.startSite();
        // Without -Did the property is null, so the Intent carries no id.
        MainActivity activity = MainActivityTest.launch(System.getProperty("id")).get();
        print(activity.findViewById(R.id.fragment_container));
        System.out.println("--");
        print(MainActivityTest.tapPhotographer(activity).findViewById(R.id.fragment_container));
        MainActivityTest.stopSite();
    }

    /**
     * Walks the views depth first in child order: a TextView, buttons included, prints its text,
     * an ImageView prints its bitmap size or [no picture], and any other leaf prints nothing.
     */
    static void print(View view) {
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ImageView) {
            BitmapDrawable picture = (BitmapDrawable) ((ImageView) view).getDrawable();
            System.out.println(picture == null ? "[no picture]"
                    : "[picture " + picture.getBitmap().getWidth() + "x" + picture.getBitmap().getHeight() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
