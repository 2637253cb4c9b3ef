package com.elrato.textscanner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrato.textscanner.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric, as the host, makes MyApplication from the manifest and launches
 * MainActivity; the texts that the home screen shows are printed. Not part of the plain test run:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        System.out.println("Home screen of " + home.getApplication().getClass().getSimpleName() + ":");
        print(home.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
