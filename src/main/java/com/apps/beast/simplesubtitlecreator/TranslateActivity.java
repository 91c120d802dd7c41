/*
 * Loads an SRT subtitle file into three parallel lists of cue text, start time and end time, shows
 * the texts for copying out to a translator, and writes a new SRT file that pairs pasted
 * translated texts with the original timings. The load button has two roles: while chosenSrtFile
 * is null it opens a file chooser and parses the picked file, and after a successful load each
 * press copies the next batch of cue texts to the clipboard. Cue texts move between the preview,
 * the clipboard, the paste box and the save step as blocks separated by a blank line, so the count
 * and order of cues must survive translation for the timings to line up. Saving ends the activity,
 * after an interstitial ad when one is loaded.
 */
package com.apps.beast.simplesubtitlecreator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TranslateActivity extends AppCompatActivity
{
    /**
     * Doubles as the loaded flag: non-null switches the load button to batch copying, and its
     * folder and name are used for the output file.
     */
    private File chosenSrtFile = null;
    /**
     * Parallel lists indexed by cue, so lyrics[i] runs from start[i] to end[i], with times in
     * milliseconds. Parsing adds to start and end together, so they stay the same length; lyrics
     * is later replaced by the translated texts.
     */
    private ArrayList<String> lyrics = new ArrayList<>();
    private ArrayList<Long> start = new ArrayList<Long>();
    private ArrayList<Long> end = new ArrayList<Long>();
    /**
     * Index of the next cue the batch copy starts from; it goes back to zero once every cue has
     * been copied.
     */
    private int copyPosition = 0;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);

        // The translation, save, copy and paste controls stay disabled until a file parses without
        // an exception.
        EditText newLangEdit = (EditText) findViewById(R.id.subsNewLang);
        newLangEdit.setEnabled(false);
        Button saveButton = (Button) findViewById(R.id.translateSaveButton);
        saveButton.setEnabled(false);

        Button copyButton = (Button) findViewById(R.id.copyButton);
        copyButton.setEnabled(false);
        Button pasteButton = (Button) findViewById(R.id.pasteClip);
        pasteButton.setEnabled(false);

        // make text scrollable
        TextView tv = (TextView) findViewById(R.id.subsCurrentLang);
        tv.setMovementMethod(new ScrollingMovementMethod());
        tv.setTextIsSelectable(true);

        // Ads
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        // attach listener to know when ad closes in order to finish the Activity
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                // request new Ad for next try
                requestNewInterstitial();
                // finish activity
                finish();
            }
        });
        // request first Ad
        requestNewInterstitial();
    }

    // request Ads
    private void requestNewInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Handles presses of the load button, which loads a file on first use and copies batches
     * afterwards.
     */
    public void onLoadSubForTranslation(View view)
    {
        // only load srt if none has been loaded yet
        if (chosenSrtFile == null)
        {
            // The listener runs after the user picks a file; a file that does not exist is ignored
            // and nothing is loaded.
            FileChooser fc = new FileChooser(this).setFileListener(new FileChooser.FileSelectedListener()
            {
                public void fileSelected(final File file)
                {
                    if (file.exists())
                    {
                        // The file is kept before parsing, and dropped again if parsing throws.
                        chosenSrtFile = file;
                        // Any malformed timestamp throws here; the lists are emptied, the controls
                        // stay disabled and the button loads again.
                        try
                        {
                            FileInputStream fis= new FileInputStream(file);
                            InputStreamReader isr= new InputStreamReader(fis);
                            BufferedReader br= new BufferedReader(isr);
                            // parse file to get start, end & lyrics
                            String line;
                            do
                            {
                                line = br.readLine();
                                // Blank lines and index numbers are skipped. Lines of two characters
                                // or fewer or made only of digits are kept only as the text that a
                                // cue still waits for.
                                if(line!=null && line.length()>0 && (lyrics.size()<start.size() || (line.length()> 2 && !TextUtils.isDigitsOnly(line))))
                                {
                                    if(line.contains("-->"))
                                    {
                                        // Worked example: "00:00:01,000 --> 00:00:05,500" splits
                                        // into "00:00:01,000 " and " 00:00:05,500"; the start's
                                        // millisecond field "000 " is cut to three characters,
                                        // giving 1000 ms.
                                        String times[] = line.split("-->");
                                        String start_hms_msec[] = times[0].split(":");
                                        String second_msec[] = start_hms_msec[2].split(",");
                                        // where hours is int, mins is int, sec is int, msec is int
                                        long start_msecs = getTimeInMsecs(Integer.parseInt(start_hms_msec[0]), Integer.parseInt(start_hms_msec[1]), Integer.parseInt(second_msec[0]), Integer.parseInt(second_msec[1].substring(0,3)));
                                        // add to start arraylist
                                        start.add(start_msecs);

                                        // The end half starts with a space, so only the last two
                                        // characters of its hour field are parsed: " 00" gives 00,
                                        // and the end here is 5500 ms.
                                        String end_hms_msec[] = times[1].split(":");
                                        second_msec = end_hms_msec[2].split(",");
                                        // where hours is int, mins is int, sec is int, msec is int
                                        long end_msecs = getTimeInMsecs(Integer.parseInt(end_hms_msec[0].substring(end_hms_msec[0].length() - 2, end_hms_msec[0].length())), Integer.parseInt(end_hms_msec[1]), Integer.parseInt(second_msec[0]), Integer.parseInt(second_msec[1].substring(0,3)));
                                        // add to end arraylist
                                        end.add(end_msecs);
                                    }
                                    else
                                    {
                                        // lyrics line, add to lyrics arraylist; a further line of
                                        // the same cue is joined to its text with a line break
                                        if(lyrics.size()==start.size())
                                        {
                                            lyrics.set(lyrics.size()-1, lyrics.get(lyrics.size()-1)+"\n"+line);
                                        }
                                        else
                                        {
                                            lyrics.add(line);
                                        }


                                    }
                                }
                            }while(line!=null);

                            System.out.println("Subs size is "+lyrics.size()+" ,start size is "+start.size()+" end size is "+end.size());
                            // The controls are enabled even when the counts disagree; in that case
                            // refreshPreview only shows its error toast.
                            findViewById(R.id.subsCurrentLang).setEnabled(true);
                            findViewById(R.id.subsNewLang).setEnabled(true);
                            findViewById(R.id.translateSaveButton).setEnabled(true);
                            findViewById(R.id.copyButton).setEnabled(true);
                            findViewById(R.id.pasteClip).setEnabled(true);

                            // A cue without a text line makes lyrics shorter than start and the
                            // preview shows an error.
                            refreshPreview();
                            // cleanup
                            br.close();
                            isr.close();
                            fis.close();
                            // From here on, the same button copies the first batch.
                            Button loadB = (Button) findViewById(R.id.loadTranslate);
                            String text = getString(R.string.copy_word)+" "+getString(R.string.first_word)+"\n"+getString(R.string.copy_chars);
                            loadB.setText(text);

                            System.out.println("Absolute path is "+chosenSrtFile.getParentFile()+" + file name is "+chosenSrtFile.getName()+"+ end is _edited_by_SSECT.srt");
                        }
                        catch (Exception e)
                        {
                            // Load error
                            e.printStackTrace();
                            // Without this reset, partly filled lists would carry over into the
                            // next load attempt.
                            chosenSrtFile = null;
                            lyrics.clear();
                            start.clear();
                            end.clear();
                            Toast.makeText(TranslateActivity.this, R.string.error_load, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            fc.setExtension(".srt");
            fc.showDialog();
        }
        else
        {
            // subs have been loaded, copy subs to clipboard in batches below 5000 characters
            String batch = "";
            int currentLength = 0;
            // Reached on the press after the last batch: it copies nothing, only resets and
            // relabels the button for the first batch.
            if(copyPosition==lyrics.size())
            {
                // reset copy position to zero
                copyPosition = 0;
                Toast.makeText(this,R.string.copy_complete,Toast.LENGTH_LONG).show();
                Button loadB = (Button) findViewById(R.id.loadTranslate);
                String text = getString(R.string.copy_word)+" "+getString(R.string.first_word)+"\n"+getString(R.string.copy_chars);
                loadB.setText(text);
            }
            else
            {
                int i=copyPosition;
                // A batch takes whole cues, each followed by a blank line, while the total stays
                // under 5000 characters. With 1000-character cues, each adds 1002, four give 4008,
                // and a fifth would reach 5010, so the batch holds four cues and copyPosition
                // becomes 4.
                while(i<lyrics.size() && (currentLength<5000) && ((currentLength+lyrics.get(i).length()+"\n\n".length())<5000))
                {
                    batch += lyrics.get(i) +"\n\n";
                    currentLength += lyrics.get(i).length()+"\n\n".length();
                    i++;
                }
                // The next press resumes at the first cue that was left out.
                copyPosition = i;
                // copy text to clipboard
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", batch);
                clipboard.setPrimaryClip(clip);
                String text = getString(R.string.copy_chars)+ getString(R.string.copied_word);
                Toast.makeText(this,text,Toast.LENGTH_LONG).show();
                Button loadB = (Button) findViewById(R.id.loadTranslate);
                text = getString(R.string.copy_word)+" "+getString(R.string.next_word)+"\n"+getString(R.string.copy_chars);
                loadB.setText(text);
            }
        }

    }

    private long getTimeInMsecs(int hour, int minute, int second, int milliseconds)
    {
        // Worked example: (1, 2, 3, 4) gives 4 + 3000 + 120000 + 3600000 = 3723004. The sum is
        // computed in int and widened to long on return.
        return milliseconds+(second*1000)+(minute*60000)+(hour*3600000);
    }

    /**
     * Joins the cue texts with blank lines, the same separator onSaveTranslatedFile splits on;
     * multi-line cues were joined with a single newline, so each one stays a single block.
     */
    private void refreshPreview()
    {
        // check that all arraylists have elements and the same number
        if(lyrics.size()>0 && lyrics.size()==start.size() && start.size()==end.size())
        {
            String text="";
            for(int i=0; i<lyrics.size();i++)
            {
                text+=lyrics.get(i)+"\n\n";
            }
            TextView tv = (TextView) findViewById(R.id.subsCurrentLang);
            tv.setText(text);
        }
        else
        {
            // show error
            String error = getResources().getString(R.string.error_format1);
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the whole preview at once, with no batch limit.
     */
    public void onCopyAllSubs(View view)
    {
        // copy current lang subs to clipboard
        TextView tv = (TextView) findViewById(R.id.subsCurrentLang);
        String toTranslate = tv.getText().toString();
        // copy text to clipboard
        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label",toTranslate);
        clipboard.setPrimaryClip(clip);
        // display feedback to user
        String text = this.getResources().getString(R.string.string_copied_to_clipboard);
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Appends the first clipboard item plus a blank line to the translation box and moves the
     * cursor to the end, so successive pastes build the block list in order.
     */
    public void onPaste(View view)
    {
        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData primaryClip = clipboard.getPrimaryClip();
        // nothing to paste when the clipboard is empty
        if(primaryClip==null || primaryClip.getItemCount()==0)
        {
            return;
        }
        ClipData.Item item = primaryClip.getItemAt(0);
        if(item.getText()!=null)
        {
            EditText et = (EditText) findViewById(R.id.subsNewLang);
            String s = et.getText().toString()+item.getText() + "\n\n";
            et.setText(s);
            Editable b = et.getText();
            et.setSelection(b.length());
            String text = getString(R.string.text_pasted);
            Toast.makeText(this,text,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each blank-line block becomes one cue text, in order, replacing the loaded texts. Text with
     * no blank line at all is not saved. split drops trailing empty strings, so "A\n\nB\n\n" gives
     * two cues, and text made only of blank lines gives zero and reaches the else branch.
     */
    public void onSaveTranslatedFile(View view)
    {
        // get translated subs text
        EditText tv = (EditText) findViewById(R.id.subsNewLang);
        String translated = tv.getText().toString();
        if(translated.contains("\n\n"))
        {
            String[] subs = translated.split("\n\n");
            if(subs.length>0)
            {
                // split translated text into lyrics ArrayList at every two newlines
                lyrics = new ArrayList<>();
                for(int i=0; i<subs.length;i++)
                {
                    lyrics.add(i,subs[i]);
                }
                // save to file
                saveFile();
            }
            else
            {
                System.out.println("subs length <= 0");
            }
        }
    }

    /**
     * Writes the output file in the same folder as the source file, and FileWriter replaces any
     * existing file of that name.
     */
    private void saveFile()
    {
        if(chosenSrtFile!=null)
        {
            // This is the default name. A typed name replaces it only when longer than two
            // characters, and gets ".srt" appended unless it already contains ".srt" anywhere, so
            // "movie" becomes "movie.srt".
            String chosenFileName = "translated_from_"+chosenSrtFile.getName();
            try
            {
                // get file name
                EditText editText = (EditText) findViewById(R.id.saveTranslatedFileAs);
                String filenameSave;
                if(editText.getText().toString().length()>2)
                {
                    filenameSave = editText.getText().toString();
                    if(!filenameSave.contains(".srt"))
                    {
                        filenameSave+=".srt";
                    }
                    chosenFileName = filenameSave;
                }
                // prepare to write to file
                System.out.println(" Filename save is "+chosenFileName);
                File outFile = new File(chosenSrtFile.getParentFile(),chosenFileName);

                FileWriter writer = new FileWriter(outFile);
                System.out.println("Lyrics size is "+lyrics.size()+"start size is "+start.size()+"end size is "+end.size());
                // start writing to file
                int size;
                // Writes only as many cues as both the texts and the timings cover: 10 timings and
                // 12 translated blocks give 10 cues, and the last two blocks are dropped.
                if(lyrics.size()>start.size())
                {
                    size = start.size();
                }
                else
                {
                    size = lyrics.size();
                }

                for (int i=0; i<size; i++)
                {
                    // include lyrics newline away from each record and two newlines between each new record
                    String write = (i+1)+"\n"+printTime(start.get(i)) + " --> " + printTime(end.get(i)) + "\n" + lyrics.get(i) + "\n\n";
                    writer.write(write);
                }
                // finished writing to file

                writer.close();
                //show Ads if loaded then finish activity
                if (mInterstitialAd.isLoaded())
                {
                    mInterstitialAd.show();
                }
                else
                {
                    // finish Activity
                    finish();
                }
            }
            catch (Exception e)
            {
                // A failure leaves the activity open, so the user can change the name and save
                // again.
                e.printStackTrace();
                Toast.makeText(this, R.string.error_save, Toast.LENGTH_LONG).show();
            }
        }
    }

    private String printTime(long currentTime)
    {
        // Reverses getTimeInMsecs: 3723004 ms gives 1 h, the remainder 123004 gives 2 min, then 3
        // s and 4 ms, printed as "01:02:03,004".
        int hours = (int) (currentTime / (3600 * 1000));
        int remainder = (int) (currentTime % (3600 * 1000));
        int minutes = remainder / (60 * 1000);
        remainder = remainder % (60 * 1000);
        int seconds = remainder / 1000;
        remainder = remainder % 1000;
        int milliseconds = remainder;
        String time = String.format("%02d:%02d:%02d,%03d", hours, minutes, seconds, milliseconds);
        return time;
    }
}
