/*
 * Loads a five-cue .srt into the edit screen before each test and checks the results through the
 * preview, which reprints every cue as number, timing line, text and a blank line. A test picks a
 * cue with a search radio button and the search box, then types times or text and presses apply,
 * add or remove; refusals arrive as toasts. The sample cues are set up to reach the edge cases:
 * cue 3 starts exactly where cue 2 ends, cue 4 leaves a 400 ms gap after cue 3, and cue 5 leaves a
 * 2 s gap after cue 4.
 */
package com.apps.beast.simplesubtitlecreator;

import static com.apps.beast.simplesubtitlecreator.Ui.*;
import static org.junit.Assert.*;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * Cue 2 has two text lines. The last cue has no trailing blank line, which the preview and
     * saved files add.
     */
    private static final String SRT = "1\n00:00:01,000 --> 00:00:02,500\nHello world\n\n"
            + "2\n00:00:03,000 --> 00:00:04,000\nSecond cue\non two lines\n\n"
            + "3\n00:00:04,000 --> 00:00:05,000\nHello again world\n\n"
            + "4\n00:00:05,400 --> 00:00:06,000\nFourth\n\n"
            + "5\n00:00:08,000 --> 00:00:11,000\nLast one\n";

    private EditActivity activity;
    private File source;

    @Before
    public void load() throws Exception {
        activity = Robolectric.setupActivity(EditActivity.class);
        // Saved files are looked for in the folder of the written film.srt.
        source = loadSrt(activity, R.id.loadSrtButton, "film.srt", SRT);
    }

    /** The preview's block for one cue, as the code prints it. */
    private static String cue(int number, String start, String end, String text) {
        return number + "\n" + start + " --> " + end + "\n" + text + "\n\n";
    }

    private String preview() {
        return text(activity, R.id.editSubsPreview);
    }

    /**
     * mode is the id of the radio button that decides how the search box is read.
     */
    private void find(int mode, String words) {
        click(activity, mode);
        type(activity, R.id.searchSub, words);
        click(activity, R.id.searchSubButton);
    }

    private void apply(String start) {
        type(activity, R.id.startTimeEditable, start);
        click(activity, R.id.applyEdit);
    }

    @Test
    public void loadShowsPreviewAndTurnsButtonIntoSave() {
        assertEquals(cue(1, "00:00:01,000", "00:00:02,500", "Hello world")
                + cue(2, "00:00:03,000", "00:00:04,000", "Second cue\non two lines")
                + cue(3, "00:00:04,000", "00:00:05,000", "Hello again world")
                + cue(4, "00:00:05,400", "00:00:06,000", "Fourth")
                + cue(5, "00:00:08,000", "00:00:11,000", "Last one"), preview());
        assertEquals("Save", text(activity, R.id.loadSrtButton));
        EditText name = activity.findViewById(R.id.editInfoText);
        assertEquals("Save as", name.getHint().toString());
        // A non-null key listener shows that the name field accepts typing once a file is loaded.
        assertNotNull(name.getKeyListener());
        assertTrue(enabled(activity, R.id.radio2) && enabled(activity, R.id.radio3));
        assertTrue(enabled(activity, R.id.applyEdit));
        // With no cue searched for, the start field holds the first cue's start.
        assertEquals("00:00:01,000", text(activity, R.id.startTimeEditable));
    }

    @Test
    public void malformedFileIsRefusedThenShortAndDigitCuesLoad() throws Exception {
        activity = Robolectric.setupActivity(EditActivity.class);
        // Only cue 3's start loses its milliseconds, because cue 2's 04,000 is followed by a
        // newline and not the arrow. The whole file is refused, and the button stays Load .srt.
        loadSrt(activity, R.id.loadSrtButton, "bad.srt", SRT.replace("00:00:04,000 -->", "00:00:04 -->"));
        assertEquals("This file could not be read as subtitles", ShadowToast.getTextOfLatestToast());
        assertEquals("Load .srt", text(activity, R.id.loadSrtButton));
        // Extra fields after the end time, trailing spaces on a timing line, a two-character text
        // and an all-digit text are all expected to load, and so is a last cue with no final blank
        // line.
        loadSrt(activity, R.id.loadSrtButton, "short.srt", "1\n00:00:01,000 --> 00:00:02,000 X1:40 X2:600\nOh\n\n"
                + "2\n00:00:03,000 --> 00:00:04,000  \n42\n");
        assertEquals(cue(1, "00:00:01,000", "00:00:02,000", "Oh")
                + cue(2, "00:00:03,000", "00:00:04,000", "42"), preview());
    }

    @Test
    public void moveAllShiftsEveryCueAndRefusesOtherForms() {
        // With no cue picked, the new start for cue 1 moves every cue by the difference: 2.5 s
        // minus 1 s is +1.5 s, so cue 5 goes from 8–11 s to 9.5–12.5 s.
        apply("00:00:02,500");
        assertTrue(preview().startsWith(cue(1, "00:00:02,500", "00:00:04,000", "Hello world")));
        assertTrue(preview().endsWith(cue(5, "00:00:09,500", "00:00:12,500", "Last one")));

        String before = preview();
        // A start without the hours field, or without milliseconds, is refused and changes
        // nothing.
        for (String form : new String[] {"00:02,500", "00:00:05"}) {
            apply(form);
            assertEquals("Error: Start time must be in format HH:MM:SS,mls", ShadowToast.getTextOfLatestToast());
            assertEquals(before, preview());
        }
    }

    @Test
    public void findByWordsStepsToNextMatchAndByTime() {
        // Both words are found even though they are typed in the other order.
        find(R.id.radio2, "world Hello");
        assertEquals("Hello world", text(activity, R.id.subTextEditor));
        // A second press steps on to the next cue holding both words, cue 3 from 4 s to 5 s, and
        // fills all three fields.
        click(activity, R.id.searchSubButton);
        assertEquals("00:00:04,000", text(activity, R.id.startTimeEditable));
        assertEquals("00:00:05,000", text(activity, R.id.endTimeEditable));
        assertEquals("Hello again world", text(activity, R.id.subTextEditor));
        // Past the last match the search reports nothing found; the press after that starts again
        // from the first match.
        click(activity, R.id.searchSubButton);
        assertEquals("Subtitle text not found!", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.searchSubButton);
        assertEquals("Hello world", text(activity, R.id.subTextEditor));

        // With radio3 the box is expected to take times as well as text: 00:00:9 lands in Last one
        // (8–11 s) and 00:02 in Hello world (1–2.5 s). Note: Hello finds nothing even though Hello
        // occurs, and 00:07 falls in the gap between 6 s and 8 s.
        find(R.id.radio3, "00:00:9");
        assertEquals("Last one", text(activity, R.id.subTextEditor));
        find(R.id.radio3, "Note: Hello");
        assertEquals("Subtitle text not found!", ShadowToast.getTextOfLatestToast());
        find(R.id.radio3, "00:02");
        assertEquals("Hello world", text(activity, R.id.subTextEditor));
        find(R.id.radio3, "00:07");
        assertEquals("No subtitle active at that time!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moveOneAndLaterUnlessItOverlapsThePrevious() {
        find(R.id.radio2, "Fourth");
        // 5.2 s minus 5.4 s is −0.2 s, applied to the picked cue and the cues after it: 5.4–6.0
        // becomes 5.2–5.8, and 8–11 becomes 7.8–10.8.
        apply("00:00:05,200");
        assertTrue(preview().endsWith(cue(4, "00:00:05,200", "00:00:05,800", "Fourth")
                + cue(5, "00:00:07,800", "00:00:10,800", "Last one")));

        // 4.9 s would start before cue 3 ends at 5 s, so it is refused, the start field goes back
        // to 5.2 s and no cue moves.
        apply("00:00:04,900");
        assertEquals("Specified Start time is during previous subtitle's appearance",
                ShadowToast.getTextOfLatestToast());
        assertEquals("00:00:05,200", text(activity, R.id.startTimeEditable));
        assertTrue(preview().contains(cue(4, "00:00:05,200", "00:00:05,800", "Fourth")));

        find(R.id.radio2, "Hello world");
        // Moving the first cue on its own is refused with a hint to move all cues, and the 1 s
        // start is kept.
        apply("00:00:00,500");
        assertEquals("Try using timing of all subs option", ShadowToast.getTextOfLatestToast());
        assertTrue(preview().startsWith(cue(1, "00:00:01,000", "00:00:02,500", "Hello world")));
    }

    @Test
    public void editOneAddAfterAndRemove() {
        // Here the end time and the text change as well; cue 5 still starts at 8 s afterwards, so
        // this apply moves no later cue.
        find(R.id.radio3, "Fourth");
        type(activity, R.id.endTimeEditable, "00:00:07,000");
        type(activity, R.id.subTextEditor, "Fourth, longer");
        apply("00:00:05,100");
        assertTrue(preview().contains(cue(4, "00:00:05,100", "00:00:07,000", "Fourth, longer")));

        // The 1 s gap from 7 s to 8 s gets a new cue whose text is one space, and the later cues
        // are renumbered.
        click(activity, R.id.addSub);
        assertTrue(preview().contains(cue(5, "00:00:07,000", "00:00:08,000", " ")
                + cue(6, "00:00:08,000", "00:00:11,000", "Last one")));
        // Remove deletes the cue that was searched for, Fourth, not the one just added, so the
        // blank cue becomes number 4.
        click(activity, R.id.removeSub);
        assertTrue(preview().contains(cue(4, "00:00:07,000", "00:00:08,000", " ")));
        assertFalse(preview().contains("Fourth"));

        find(R.id.radio3, "Last");
        // The first press removes Last one; after the second the blank cue is still number 4 at
        // the end, so that press removes nothing.
        click(activity, R.id.removeSub);
        click(activity, R.id.removeSub);
        assertTrue(preview().endsWith(cue(4, "00:00:07,000", "00:00:08,000", " ")));
    }

    @Test
    public void editRefusesTimesOverlappingANeighbour() {
        find(R.id.radio3, "Fourth");
        // An end of 8.5 s would run into Last one, which starts at 8 s; the refused end is put
        // back to 6 s.
        type(activity, R.id.endTimeEditable, "00:00:08,500");
        apply("00:00:05,400");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: Times specified are during"));
        assertEquals("00:00:06,000", text(activity, R.id.endTimeEditable));

        type(activity, R.id.endTimeEditable, "00:00:06,000");
        // A start of 4.5 s lies inside cue 3 (4–5 s), so this is refused too, and cue 4 keeps its
        // times.
        apply("00:00:04,500");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: Times specified are during"));
        assertTrue(preview().contains(cue(4, "00:00:05,400", "00:00:06,000", "Fourth")));
    }

    @Test
    public void addAfterFillsTheGapUpToOneSecondOrWarns() {
        find(R.id.radio3, "again");
        // Cue 3 ends at 5 s and cue 4 starts at 5.4 s, so the new cue fills the whole 400 ms gap.
        click(activity, R.id.addSub);
        assertTrue(preview().contains(cue(4, "00:00:05,000", "00:00:05,400", " ")));

        find(R.id.radio3, "Last");
        // After the last cue, which ends at 11 s, the new cue lasts one second. It is number 7
        // because one cue was already added above.
        click(activity, R.id.addSub);
        assertTrue(preview().endsWith(cue(7, "00:00:11,000", "00:00:12,000", " ")));

        find(R.id.radio3, "Second");
        String before = preview();
        // Cue 2 ends at 4 s, where cue 3 starts, so there is no gap and nothing is added.
        click(activity, R.id.addSub);
        assertEquals("No gap after this subtitle to add one in", ShadowToast.getTextOfLatestToast());
        assertEquals(before, preview());
    }

    @Test
    public void saveWritesBesideSourceUnderDefaultOrTypedName() throws Exception {
        // With nothing picked, 0 s for cue 1 moves every cue back by 1 s.
        apply("00:00:00,000");
        // After a load the same button saves. With the name field empty, the file is named edit_
        // plus the source name and is written beside the source.
        click(activity, R.id.loadSrtButton);
        assertTrue(activity.isFinishing());
        assertEquals(cue(1, "00:00:00,000", "00:00:01,500", "Hello world")
                        + cue(2, "00:00:02,000", "00:00:03,000", "Second cue\non two lines")
                        + cue(3, "00:00:03,000", "00:00:04,000", "Hello again world")
                        + cue(4, "00:00:04,400", "00:00:05,000", "Fourth")
                        + cue(5, "00:00:07,000", "00:00:10,000", "Last one"),
                read(new File(source.getParentFile(), "edit_film.srt")));

        // A fresh activity and a rewritten film.srt, so this save starts from the unshifted cues.
        load();
        type(activity, R.id.editInfoText, "fixed");
        click(activity, R.id.loadSrtButton);
        // The typed name gets .srt added. The only change from the source is the blank line after
        // the last cue.
        assertEquals(SRT + "\n",
                read(new File(source.getParentFile(), "fixed.srt")));
    }
}
