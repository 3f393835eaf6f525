package com.edu.renrentong;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the back-end replacement, launches LauncherActivity as the
 * launcher would, runs the main looper and prints each screen that shows and its visible texts.
 * Not part of the test run (pom.xml excludes it); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppRunner.server();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), "com.edu.renrentong.activity.LauncherActivity");
        Activity screen;
        try {
            screen = AppRunner.launch(launcher);
        } catch (AssertionError e) {
            System.out.println("The start does not run yet: " + e.getCause());
            return;
        }
        System.out.println(AppRunner.describe(screen));
        for (int i = 0; i < 5; i++) {
            AppRunner.waitFor(() -> false, 1500);
            AppRunner.idle(1000);
            Intent next = AppRunner.nextStarted();
            if (next == null) {
                break;
            }
            screen = AppRunner.launch(next);
            AppRunner.waitFor(() -> false, 1500);
            System.out.println(AppRunner.describe(screen));
        }
        if (AppRunner.latestToast() != null) {
            System.out.println("Toast: " + AppRunner.latestToast());
        }
    }
}
