/*
 * Writes test files under the external storage root, the folder FileChooser opens at, so a folder
 * created there shows in the chooser as its name plus a slash. The dialog helpers find
 * Robolectric's latest AlertDialog and read or click its ListView, which must be the dialog's only
 * view, as FileChooser sets it. The looper helpers either run tasks already due or move the paused
 * clock forward.
 */
package com.apps.beast.simplesubtitlecreator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the screens as a user would: taps, typing, the chooser's dialog, files on the storage. */
final class Ui {
    private Ui() {
    }

    static File write(String folder, String name, String text) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // Creates the folder if it is missing; an existing file with the same name is overwritten.
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Writes an .srt file and a .txt file to subs/, then picks the .srt with the screen's load
     * button in the chooser, where the .txt file is not listed.
     */
    static File loadSrt(Activity activity, int loadButton, String name, String srt) throws IOException {
        File file = write("subs", name, srt);
        write("subs", "notes.txt", "not listed");
        click(activity, loadButton);
        tap("subs/");
        assertFalse(listed().contains("notes.txt"));
        tap(name);
        return file;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms pass on Robolectric's clock, running what falls due. */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * setText puts the text in directly, without key events.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean enabled(Activity activity, int id) {
        return activity.findViewById(id).isEnabled();
    }

    private static ListView chooser() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails the test if no dialog is showing, for example after a file tap has closed the
        // chooser.
        assertTrue("chooser open", dialog != null && dialog.isShowing());
        return (ListView) shadowOf(dialog).getView();
    }

    /** The names the open chooser lists. */
    static List<String> listed() {
        ListView list = chooser();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter items are the shown names: folders with a trailing slash, and the parent
            // as "..".
            names.add(list.getAdapter().getItem(i).toString());
        }
        return names;
    }

    /** Taps each named entry of the open chooser in turn. */
    static void tap(String... names) {
        for (String name : names) {
            // The chooser is looked up again for each name, so every tap checks that it is still
            // open.
            ListView list = chooser();
            int position = listed().indexOf(name);
            assertTrue(name + " listed", position >= 0);
            // The position is passed as the id too; FileChooser's listener reads only the
            // position, which indexes its entries.
            list.performItemClick(null, position, position);
            // Runs what the tap posted to the main looper before the next name is tapped.
            idle();
        }
    }

    /** Presses the chooser's button that picks the folder it shows. */
    static void chooseFolder() {
        // The positive button exists only when the chooser seeks a folder; otherwise getButton
        // gives null.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets 100 ms of looper time pass, so that work posted by the click runs.
        later(100);
    }
}
