/*
 * Asks the package manager for every launcher activity of the app, starts each one under
 * Robolectric with its own launcher intent, and collects the action bar titles.
 */
package com.apps.beast.simplesubtitlecreator;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Starts each screen from its launcher entry, as the phone's launcher would. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void eachLauncherEntryOpensItsScreenWithActionBar() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<String> titles = new ArrayList<>();
        for (ResolveInfo entry : pm.queryIntentActivities(launcher, 0)) {
            // asSubclass throws ClassCastException, which fails the test, if an entry is not an
            // AppCompatActivity.
            Class<? extends AppCompatActivity> screen =
                    Class.forName(entry.activityInfo.name).asSubclass(AppCompatActivity.class);
            // The intent keeps the launcher action and category but names this entry's class
            // explicitly.
            AppCompatActivity activity = Robolectric.buildActivity(screen,
                    new Intent(launcher).setClassName(entry.activityInfo.packageName, entry.activityInfo.name))
                    .setup().get();
            // A screen without a support action bar gets null here and fails with a
            // NullPointerException.
            assertTrue(activity.getSupportActionBar().isShowing());
            titles.add(activity.getSupportActionBar().getTitle().toString());
        }
        // Three titles that include all three names means each screen appears exactly once.
        assertEquals(3, titles.size());
        assertTrue(titles.containsAll(List.of("Create subtitles", "Edit subtitles", "Translate subtitles")));
    }
}
