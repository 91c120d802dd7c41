/*
 * Loads a three-cue .srt into the translate screen through the chooser and checks each stage. The
 * stages are a text-only preview of the cues, copying that text to the clipboard whole or in
 * batches, pasting translated text into a second field, and saving that text under the original
 * times. Each load() builds a fresh activity, and clipboard and toast state are read back through
 * Robolectric. In both fields, blocks separated by blank lines are the unit that lines up with
 * cues.
 */
package com.apps.beast.simplesubtitlecreator;

import static com.apps.beast.simplesubtitlecreator.Ui.*;
import static org.junit.Assert.*;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TranslateActivityTest {
    private static final String SRT = "1\n00:00:01,000 --> 00:00:02,000\nGood morning\n\n"
            + "2\n00:00:03,000 --> 00:00:04,500\nHow are you\n\n"
            + "3\n00:00:05,000 --> 00:00:06,000\nSee you soon\n";

    private TranslateActivity activity;
    private File source;

    private void load(String srt) throws Exception {
        activity = Robolectric.setupActivity(TranslateActivity.class);
        // Kept so that saved() can look for output beside it.
        source = loadSrt(activity, R.id.loadTranslate, "talk.srt", srt);
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private String clip() {
        // Throws if the clipboard holds no clip, so it is called only after something was copied.
        return clipboard().getPrimaryClip().getItemAt(0).getText().toString();
    }

    private File saved(String name) {
        return new File(source.getParentFile(), name);
    }

    @Test
    public void loadShowsTextAndEnablesControls() throws Exception {
        load(SRT);
        // The preview keeps only the cue texts, each followed by a blank line.
        assertEquals("Good morning\n\nHow are you\n\nSee you soon\n\n", text(activity, R.id.subsCurrentLang));
        assertTrue(enabled(activity, R.id.subsNewLang) && enabled(activity, R.id.translateSaveButton));
        assertTrue(enabled(activity, R.id.copyButton) && enabled(activity, R.id.pasteClip));
        assertEquals("Copy first\n5000 chars", text(activity, R.id.loadTranslate));

        // A two-character text, a two-line text, extra fields after a timing and an all-digit text
        // are all expected to be kept.
        load(SRT.replace("Good morning", "Oh").replace("How are you", "How are you\ntoday")
                .replace("04,500", "04,500 X1:40 X2:600").replace("See you soon", "42"));
        assertEquals("Oh\n\nHow are you\ntoday\n\n42\n\n", text(activity, R.id.subsCurrentLang));

        // Cue 3 keeps its number and timing but loses its text, and the file is refused with a
        // format error.
        load(SRT.replace("See you soon\n", ""));
        assertEquals("Format error: every subtitle needs one timing line and one text line",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void malformedFileIsRefusedAndAnotherCanBeLoaded() throws Exception {
        // Cue 2's start loses its milliseconds; the file is refused and the copy button stays
        // disabled.
        load(SRT.replace("00:00:03,000 -->", "00:00:03 -->"));
        assertEquals("This file could not be read as subtitles", ShadowToast.getTextOfLatestToast());
        assertFalse(enabled(activity, R.id.copyButton));
        // The same activity can load a file again after a refusal.
        loadSrt(activity, R.id.loadTranslate, "good.srt", SRT);
        assertEquals("Good morning\n\nHow are you\n\nSee you soon\n\n", text(activity, R.id.subsCurrentLang));
    }

    @Test
    public void loadButtonCopiesInBatchesThenStartsAgain() throws Exception {
        load(SRT);
        // The whole short preview fits in the first batch, and the label turns to Copy next.
        click(activity, R.id.loadTranslate);
        assertEquals("Good morning\n\nHow are you\n\nSee you soon\n\n", clip());
        assertEquals("5000 chars copied to the clipboard", ShadowToast.getTextOfLatestToast());
        assertEquals("Copy next\n5000 chars", text(activity, R.id.loadTranslate));
        // With nothing left, this press reports that the copy is complete and resets the label.
        click(activity, R.id.loadTranslate);
        assertEquals("Copy complete: the next press starts again", ShadowToast.getTextOfLatestToast());
        assertEquals("Copy first\n5000 chars", text(activity, R.id.loadTranslate));
    }

    @Test
    public void batchesStayUnder5000Chars() throws Exception {
        StringBuilder srt = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // Each cue text is 997 x's plus its digit, 998 characters. With its blank line each
            // preview block is 1000 characters, 6000 in all, and every timing line reads
            // 00:00:0i,000 --> 00:00:0i,500.
            srt.append(i + 1).append("\n00:00:0").append(i).append(",000 --> 00:00:0").append(i)
                    .append(",500\n").append("x".repeat(997)).append(i).append("\n\n");
        }
        load(srt.toString());
        click(activity, R.id.loadTranslate);
        // Four blocks make 4000 characters. A fifth would reach exactly 5000, which the test
        // expects to be left for the next batch, so batches end on block boundaries and stay below
        // 5000.
        assertEquals(4000, clip().length());
        assertTrue(clip().endsWith("3\n\n"));
        click(activity, R.id.loadTranslate);
        // The next press takes the two remaining blocks, ending with cue 5's digit.
        assertEquals(2000, clip().length());
        assertTrue(clip().endsWith("5\n\n"));
    }

    @Test
    public void copyAllPutsPreviewOnClipboard() throws Exception {
        load(SRT);
        click(activity, R.id.copyButton);
        assertEquals(text(activity, R.id.subsCurrentLang), clip());
        assertEquals("Text copied to the clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pasteAppendsClipboardAndBlankLine() throws Exception {
        load(SRT);
        // With an empty clipboard, paste is expected to change nothing and show no toast at all.
        click(activity, R.id.pasteClip);
        assertEquals("", text(activity, R.id.subsNewLang));
        assertEquals(0, ShadowToast.shownToastCount());

        clipboard().setPrimaryClip(ClipData.newPlainText("label", "Bonjour"));
        click(activity, R.id.pasteClip);
        clipboard().setPrimaryClip(ClipData.newPlainText("label", "Comment ça va"));
        click(activity, R.id.pasteClip);
        EditText field = activity.findViewById(R.id.subsNewLang);
        // Each paste appends the clip and a blank line, and the cursor moves to the end.
        assertEquals("Bonjour\n\nComment ça va\n\n", field.getText().toString());
        assertEquals(field.length(), field.getSelectionStart());
        assertEquals("Text pasted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesTranslationWithOriginalTimes() throws Exception {
        load(SRT);
        // The three blocks take the three original timings in order.
        type(activity, R.id.subsNewLang, "Bonjour\n\nComment ça va\n\nÀ bientôt\n\n");
        click(activity, R.id.translateSaveButton);
        // With no name typed, the file is named translated_from_ plus the source name and is
        // written beside the source.
        assertEquals("1\n00:00:01,000 --> 00:00:02,000\nBonjour\n\n"
                        + "2\n00:00:03,000 --> 00:00:04,500\nComment ça va\n\n"
                        + "3\n00:00:05,000 --> 00:00:06,000\nÀ bientôt\n\n",
                read(saved("translated_from_talk.srt")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveNeedsBlankLinesAndDropsBlocksWithoutTimes() throws Exception {
        load(SRT);
        type(activity, R.id.saveTranslatedFileAs, "french");
        // A text with no blank-line separators is not saved, and the screen stays open.
        type(activity, R.id.subsNewLang, "Bonjour tout le monde");
        click(activity, R.id.translateSaveButton);
        assertFalse(saved("french.srt").exists());
        assertFalse(activity.isFinishing());

        // Four blocks for three cues: the fourth has no timing to pair with and is left out.
        type(activity, R.id.subsNewLang, "Un\n\nDeux\n\nTrois\n\nQuatre\n\n");
        click(activity, R.id.translateSaveButton);
        String written = read(saved("french.srt"));
        assertTrue(written.endsWith("3\n00:00:05,000 --> 00:00:06,000\nTrois\n\n"));
        assertFalse(written.contains("Quatre"));
    }
}
