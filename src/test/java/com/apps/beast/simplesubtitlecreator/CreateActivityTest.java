/*
 * Runs the create screen under Robolectric with frames paused, so time moves only when a test
 * calls later(). Each test gets a fresh activity from open(), types lyrics and presses Ready to
 * reach the sync step. It then presses start, stop-and-next and the other sync buttons while
 * reading the lyrics panel and the timer. The save tests go on through the FileChooser dialog with
 * Ui's tap and chooseFolder, then read the written .srt back from external storage.
 */
package com.apps.beast.simplesubtitlecreator;

import static com.apps.beast.simplesubtitlecreator.Ui.*;
import static org.junit.Assert.*;

import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CreateActivityTest {
    private ActivityController<createActivity> controller;
    private createActivity activity;

    @Before
    public void open() {
        // frames wait for the clock, so that only later() lets time pass
        ShadowChoreographer.setPaused(true);
        // setup() takes the activity through create, start and resume; idle() then runs what those
        // posted to the main looper without moving the clock.
        controller = Robolectric.buildActivity(createActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Types the lyrics into the first step and presses Ready, which leaves the sync step on
     * screen.
     */
    private void ready(String typed) {
        type(activity, R.id.editText, typed);
        click(activity, R.id.button2);
        later(1000); // the step's fade runs on frames
    }

    /** Syncs "One line" from 1 s to 2 s and "Two line" from 2 s to 3.5 s, then presses Done. */
    private void syncTwoLines() {
        ready("One line\nTwo line");
        // The clock reads 0 here. The later() calls below put the line starts at 1 s and 2 s, and
        // Done at 3.5 s ends the line still showing, as the file checked in
        // doneSavesSrtInChosenFolder shows.
        click(activity, R.id.startSynchButton);
        later(1000);
        click(activity, R.id.stopAndNext);
        later(1000);
        click(activity, R.id.stopAndNext);
        later(1500);
        click(activity, R.id.done);
    }

    @Test
    public void lyricsFromTextFileGoToSyncStep() throws Exception {
        write("subs", "lyrics.txt", "First line\nab\nSecond line\nThird line\nFourth line\n");
        write("subs", "other.srt", "1\n");
        ViewGroup firstStep = (ViewGroup) activity.findViewById(R.id.editText).getParent();
        // The first child of the text field's parent is pressed to open the chooser at the storage
        // root.
        firstStep.getChildAt(0).performClick();
        tap("subs/");
        assertTrue(listed().contains("lyrics.txt"));
        // This chooser is expected to list the .txt file but hide the .srt file beside it.
        assertFalse(listed().contains("other.srt"));
        tap("lyrics.txt");
        // The expected text starts with a newline and stops after Second line, so Third line and
        // Fourth line are not loaded.
        assertEquals("\nFirst line\nab\nSecond line", text(activity, R.id.editText));

        click(activity, R.id.button2);
        later(1000); // the step's fade runs on frames
        assertNull(activity.findViewById(R.id.editText));
        // Until start is pressed, every sync button except start is expected to be disabled, and
        // the save-name field too.
        assertFalse(enabled(activity, R.id.stopAndNext));
        assertFalse(enabled(activity, R.id.stopCurrent));
        assertFalse(enabled(activity, R.id.done));
        assertFalse(enabled(activity, R.id.saveAsEdit1));
        // "ab" is dropped: after the first line comes the second
        click(activity, R.id.startSynchButton);
        click(activity, R.id.stopAndNext);
        assertTrue(text(activity, R.id.lyricsView).contains("Next:\nSecond line"));
    }

    @Test
    public void syncShowsLinesAndSurvivesPause() {
        ready("One line\nx\nTwo line\nThree line");
        click(activity, R.id.startSynchButton);
        // "x" is skipped like "ab". Before the first stop-and-next nothing shows, and the current
        // slot holds a dash.
        assertTrue(text(activity, R.id.lyricsView).contains("Current(Hidden):\n-\n"));
        assertTrue(text(activity, R.id.lyricsView).contains("Next:\nOne line"));
        later(1000);
        // The timer prints HH:MM:SS,mmm, so one second reads 00:00:01,000.
        assertEquals("00:00:01,000", text(activity, R.id.timerView));

        click(activity, R.id.stopAndNext);
        assertTrue(text(activity, R.id.lyricsView).contains("Current(Showing):\nOne line"));
        // A 100 ms pause and then 1000 ms more give 2.0 s if the clock stops while paused, and 2.1
        // s if it does not; checking only the 00:00:02, prefix accepts both.
        controller.pause();
        later(100);
        controller.resume();
        later(1000);
        assertTrue(text(activity, R.id.timerView).startsWith("00:00:02,"));
        // Stop hides the current line without moving on, so the line stays in the current slot,
        // marked Hidden.
        click(activity, R.id.stopCurrent);
        assertTrue(text(activity, R.id.lyricsView).contains("Current(Hidden):\nOne line"));
        // These two presses show Two line and then Three line; no line follows, so the next slot
        // reads ---END---.
        click(activity, R.id.stopAndNext);
        click(activity, R.id.stopAndNext);
        String panel = text(activity, R.id.lyricsView);
        assertTrue(panel.contains("Previous:\nTwo line"));
        assertTrue(panel.contains("Current(Showing):\nThree line"));
        assertTrue(panel.contains("Next:\n---END---"));
    }

    @Test
    public void startWithNoLinesShowsTheEnd() {
        // The only line is dropped, as "ab" is in the first test, so the end marker is already
        // next when syncing starts.
        ready("ab");
        click(activity, R.id.startSynchButton);
        assertTrue(text(activity, R.id.lyricsView).contains("Next:\n---END---"));
    }

    @Test
    public void doneSavesSrtInChosenFolder() throws Exception {
        // keep.txt only creates the out folder; the folder chooser is expected not to list it.
        File folder = write("out", "keep.txt", "").getParentFile();
        syncTwoLines();
        assertEquals("Save as", text(activity, R.id.done));
        // A folder named taken.srt makes writing taken.srt fail, which must show the toast and
        // keep the screen open.
        new File(folder, "taken.srt").mkdir();
        type(activity, R.id.saveAsEdit1, "taken");
        click(activity, R.id.done);
        tap("out/");
        chooseFolder();
        assertEquals("The file could not be saved", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        type(activity, R.id.saveAsEdit1, "song");
        click(activity, R.id.done);
        assertFalse(listed().contains("lyrics.txt"));
        tap("out/");
        assertFalse(listed().contains("keep.txt"));
        chooseFolder();
        // Cues are numbered from 1, each ends with a blank line, and the times are the ones set up
        // in syncTwoLines.
        assertEquals("1\n00:00:01,000 --> 00:00:02,000\nOne line\n\n"
                        + "2\n00:00:02,000 --> 00:00:03,500\nTwo line\n\n",
                read(new File(folder, "song.srt")));
        // A successful save finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveNameKeepsDefaultForShortNamesAndKeepsSrt() throws Exception {
        File folder = write("out", "keep.txt", "").getParentFile();
        for (String[] typedAndSaved : new String[][] {{"ab", "subtitle.srt"}, {"mine.srt", "mine.srt"}}) {
            // Each round builds a fresh activity, so the second save does not continue from the
            // first screen's state.
            open();
            syncTwoLines();
            // A two-character name keeps the default subtitle.srt, and a name that already ends in
            // .srt gets no second extension.
            type(activity, R.id.saveAsEdit1, typedAndSaved[0]);
            click(activity, R.id.done);
            tap("out/");
            chooseFolder();
            assertTrue(new File(folder, typedAndSaved[1]).exists());
        }
    }
}
