package com.apps.beast.simplesubtitlecreator;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

/**
 * Loads one .srt file into three parallel lists indexed by subtitle, lets the user shift or edit
 * the timings and text, then writes the result next to the source file.
 */
public class EditActivity extends AppCompatActivity {

    /** The HH:MM:SS,mmm form that the start and end fields must have before they are parsed. */
    private static final String TIME_FORMAT = "\\d+:\\d+:\\d+,\\d{3}.*";

    InterstitialAd mInterstitialAd;

    // Values stored in the saved instance state

    private boolean started = false;

    private boolean wasRunning = false;

    private int seconds = 0;

    // Subtitle init variables

    private File chosenSrtFile = null;

    /**
     * lyrics, start and end are parallel: index i holds subtitle number i+1, with times in
     * milliseconds. Every edit must keep the three lists the same length.
     */
    private ArrayList<String> lyrics = new ArrayList<>();

    private ArrayList<Long> start = new ArrayList<>();

    private ArrayList<Long> end = new ArrayList<>();

    // Text search helpers

    private int lastPositionTextFound = -1;

    /**
     * Together with lastPositionTextFound, this lets repeated presses with the same text step on
     * to the next match.
     */
    private String lastWordSearched = "";

    /**
     * Index into the lists of the subtitle shown in the editor fields; -1 means none is selected.
     */
    private int editingPosition = -1;

    /**
     * Index of the checked radio button: 0 moves all subtitles, 1 moves the selected one and those
     * after it, 2 edits the selected one only.
     */
    private int radioChoice = 0;

    // Save file variables

    private String chosenFileName = "subtitle.srt";

    /**
     * Guards start.get(0) in updateInterface, which would throw while the lists are still empty.
     */
    private boolean fileLoaded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        // Allows for main text in editor to be scrollable
        TextView tv = (TextView) findViewById(R.id.editSubsPreview);
        tv.setMovementMethod(new ScrollingMovementMethod());

        TextView searchSubView = (EditText) findViewById(R.id.searchSub);
        searchSubView.setMovementMethod(new ScrollingMovementMethod());

        // Start radio selection

        RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup1);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) findViewById(checkedId);
                // The mode comes from the button's position in the group, so reordering the
                // buttons in the layout changes which mode each one selects.
                radioChoice = group.indexOfChild(rb);
                updateInterface(radioChoice);
                editingPosition = -1; // New selection means new editing required
            }
        });

        // Search and mode controls stay off until a file is loaded, because their handlers index
        // into the subtitle lists.
        findViewById(R.id.searchSubButton).setEnabled(false);
        findViewById(R.id.searchSub).setEnabled(false);
        findViewById(R.id.radioGroup1).setEnabled(false);
        findViewById(R.id.radio1).setEnabled(false);
        findViewById(R.id.radio2).setEnabled(false);
        findViewById(R.id.radio3).setEnabled(false);

        // Filename input is read-only until a file is loaded; its key listener is kept in the tag

        EditText text = (EditText) findViewById(R.id.editInfoText);
        // Removing the key listener makes the field read-only while its hint stays visible. The
        // listener is restored from the tag once a file loads.
        text.setTag(text.getKeyListener());
        text.setKeyListener(null);

        findViewById(R.id.startTimeEditable).setEnabled(false);
        findViewById(R.id.endTimeEditable).setEnabled(false);
        findViewById(R.id.subTextEditor).setEnabled(false);
        findViewById(R.id.addSub).setEnabled(false);
        findViewById(R.id.removeSub).setEnabled(false);
        findViewById(R.id.applyEdit).setEnabled(false);

        // Initialize interstitial ad manager and load first ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Closing the ad ends the activity, the same outcome as the not-loaded branch in
        // onSaveEdit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                finish();
            }
        });
        requestNewInterstitial();
    }

    /* Requests a new ad to the ad manager*/
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /* Updates the editor UI based on a selection from the choice radio buttons*/
    private void updateInterface(int choice) {
        // Mode 0 prefills the start field with the first subtitle's start, since that mode shifts
        // relative to start.get(0). Modes 1 and 2 clear it and wait for a search to pick a
        // subtitle.
        switch (choice) {
            case 0:
                findViewById(R.id.startTimeEditable).setEnabled(true);
                findViewById(R.id.searchSubButton).setEnabled(false);
                findViewById(R.id.searchSub).setEnabled(false);
                EditText startInput = (EditText) findViewById(R.id.startTimeEditable);
                startInput.setEnabled(true);
                if (fileLoaded) {
                    startInput.setText(printTime(start.get(0)));
                }
                findViewById(R.id.endTimeEditable).setEnabled(false);
                findViewById(R.id.subTextEditor).setEnabled(false);
                findViewById(R.id.addSub).setEnabled(false);
                findViewById(R.id.removeSub).setEnabled(false);
                findViewById(R.id.applyEdit).setEnabled(true);
                break;
            case 1:
                findViewById(R.id.searchSubButton).setEnabled(true);
                findViewById(R.id.searchSub).setEnabled(true);
                startInput = (EditText) findViewById(R.id.startTimeEditable);
                startInput.setEnabled(false);
                if (fileLoaded) {
                    startInput.setText("");
                }
                findViewById(R.id.endTimeEditable).setEnabled(false);
                findViewById(R.id.subTextEditor).setEnabled(false);
                findViewById(R.id.addSub).setEnabled(false);
                findViewById(R.id.removeSub).setEnabled(false);
                findViewById(R.id.applyEdit).setEnabled(false);
                break;
            case 2:
                findViewById(R.id.searchSubButton).setEnabled(true);
                findViewById(R.id.searchSub).setEnabled(true);
                startInput = (EditText) findViewById(R.id.startTimeEditable);
                startInput.setEnabled(false);
                if (fileLoaded) {
                    startInput.setText("");
                }
                findViewById(R.id.endTimeEditable).setEnabled(false);
                findViewById(R.id.subTextEditor).setEnabled(false);
                findViewById(R.id.addSub).setEnabled(false);
                findViewById(R.id.removeSub).setEnabled(false);
                findViewById(R.id.applyEdit).setEnabled(false);
                break;
        }
    }

    /**
     * Saves state of activity before rotation
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("seconds", seconds);
        bundle.putBoolean("started", started);
        bundle.putBoolean("wasRunning", wasRunning);
    }

    /* onClick event handler for load srt button */
    public void onLoadSrt(View view) {
        FileChooser fc = new FileChooser(this).setFileListener(new FileChooser.FileSelectedListener() {
            @Override
            public void fileSelected(File file) {
                if (file.exists()) {
                    chosenSrtFile = file; // Stores file for future use throughout edit activity
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        InputStreamReader isr = new InputStreamReader(fis);
                        BufferedReader br = new BufferedReader(isr);
                        String line;

                        // Skips null and blank lines, and, unless a cue still waits for its text,
                        // lines of two characters or fewer and digit-only lines. This drops the
                        // cue index but keeps a text such as "Oh" or "42". The continue jumps to
                        // the while test, so a null line ends the loop.
                        do {
                            line = br.readLine();
                            // Line conditions to skip outputting line
                            if (line == null ||
                                    line.length() == 0 ||
                                    (lyrics.size() == start.size() &&
                                            (line.length() <= 2 || TextUtils.isDigitsOnly(line))))
                                continue;
                            if (line.contains("-->")) {
                                // If both lists start and end have same size and lyrics
                                // size is one position less than these
                                if (start.size() == end.size() &&
                                        start.size() == lyrics.size() + 1) {
                                    start.remove(start.size() - 1);
                                    end.remove(end.size() - 1);
                                }
                                // Splitting on "-->" leaves a trailing space on times[0] and a
                                // leading space on times[1]. Example: "00:01:02,500 -->
                                // 00:01:05,250" gives start 62500 and end 65250.
                                String[] times = line.split("-->");
                                // -----------------------------------------------------------------
                                // Read start time
                                String[] timeFormats = times[0].split(":");
                                // substring(0, 3) cuts off the trailing space, so start
                                // milliseconds must have exactly three digits.
                                String[] secsMsecs = timeFormats[2].split(",");
                                // Attempt to turn time formats into a single millisecond time unit
                                long timeMsecs = getTimeInMsecs(
                                        Integer.parseInt(timeFormats[0]),
                                        Integer.parseInt(timeFormats[1]),
                                        Integer.parseInt(secsMsecs[0]),
                                        Integer.parseInt(secsMsecs[1].substring(0, 3)));
                                // Save start time to the relevant list
                                start.add(timeMsecs);

                                // -----------------------------------------------------------------
                                // Read end time
                                timeFormats = times[1].split(":");
                                secsMsecs = timeFormats[2].split(",");
                                // Attempt to turn time formats into a single millisecond time unit
                                timeMsecs = getTimeInMsecs(
                                        Integer.parseInt(timeFormats[0].substring(
                                                timeFormats[0].length() - 2, timeFormats[0].length())),
                                        Integer.parseInt(timeFormats[1]),
                                        Integer.parseInt(secsMsecs[0]),
                                        Integer.parseInt(secsMsecs[1].substring(0, 3)));
                                // Save end time to the relevant list
                                end.add(timeMsecs);

                            } else {
                                // If the lists are already equal, this text
                                // continues the previous subtitle line
                                if(lyrics.size() == start.size()) {
                                    // Line belongs to previous line
                                    String t = lyrics.get(lyrics.size()-1);
                                    // Continuation lines are joined with a line break, so the
                                    // cue keeps its lines.
                                    t += "\n" + line;
                                    lyrics.set(lyrics.size()-1, t);
                                } else
                                    lyrics.add(line);
                            }
                        } while (line != null);

                        // Debug: print lyrics and times to the console
                        if(lyrics.size() == start.size()) {
                            for(int i = 0; i < lyrics.size(); i++) {
                                System.out.println( lyrics.get(i) + " starting at " +
                                        start.get(i) + " ending at " + end.get(i));
                            }
                        }
                        // Enable buttons in advanced selection and change load srt to save
                        findViewById(R.id.searchSubButton).setEnabled(true);
                        findViewById(R.id.searchSub).setEnabled(true);
                        findViewById(R.id.radioGroup1).setEnabled(true);
                        findViewById(R.id.radio1).setEnabled(true);
                        findViewById(R.id.radio2).setEnabled(true);
                        findViewById(R.id.radio3).setEnabled(true);
                        // Must be set before updateInterface(0), which reads start.get(0) only
                        // when a file is loaded.
                        fileLoaded = true;

                        refreshPreview();
                        updateInterface(0);

                        br.close();
                        isr.close();
                        fis.close();

                        Button b = (Button) findViewById(R.id.loadSrtButton);
                        b.setText(getResources().getString(R.string.save_file));
                        // From here on the button saves instead of loading, replacing its original
                        // click handler.
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onSaveEdit(v);
                            }
                        });

                        // Default filename for save (Can be changed with text input)
                        chosenFileName = "edit_" + chosenSrtFile.getName();

                        System.out.println("Absolute path is " + chosenSrtFile.getParentFile() +
                                " + file name is " + chosenSrtFile.getName() +
                                "+ end is _edited_by_SSECT.srt");

                        // Change hint to ask user to enter filename
                        EditText text = (EditText) findViewById(R.id.editInfoText);
                        text.setHint(R.string.save_as_hint);
                        // Restores the key listener stored in the tag in onCreate, making the
                        // filename field editable.
                        text.setKeyListener((KeyListener) text.getTag());

                    } catch (Exception e) {
                        // A malformed timing line ends loading here. Entries parsed so far are
                        // dropped, the controls stay disabled and the button still loads.
                        e.printStackTrace();
                        lyrics.clear();
                        start.clear();
                        end.clear();
                        Toast.makeText(EditActivity.this, R.string.error_load, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        fc.setExtension(".srt");
        fc.showDialog();
    }

    /* Transform Time format to a single value in milliseconds */
    private long getTimeInMsecs(int hours, int minutes, int secs, int msecs)  {
        // Uses int arithmetic, so hours above 596 overflow. Example: (1, 2, 3, 450) gives 3600000
        // + 120000 + 3000 + 450 = 3723450.
        return (hours * 3600000) + (minutes * 60000) + (secs * 1000) + (msecs);
    }

    /* onClick event handler for search sub button */
    public void onSearchSub(View view) {
        EditText searchInput = (EditText) findViewById(R.id.searchSub);
        String text = searchInput.getText().toString();
        // Queries of two characters or fewer are ignored. A time as hh:mm:ss or mm:ss selects a
        // time search; anything else, colons included, is a text search.
        if(text.length() > 2) {
            if (text.matches("\\d+(:\\d+){1,2}(,\\d*)?")) {
                // Time search
                String[] times = text.split(":");
                long timeMsecs = 0;
                // Only the whole seconds are read, so ",mmm" is ignored and milliseconds are
                // always 0.
                if (times.length == 3) { //hh:mm:ss
                    timeMsecs = getTimeInMsecs(Integer.parseInt(times[0]),
                            Integer.parseInt(times[1]), Integer.parseInt(times[2].split(",")[0]), 0);
                } else if (times.length == 2) { //mm:ss
                    timeMsecs = getTimeInMsecs(0, Integer.parseInt(times[0]), Integer.parseInt(times[1].split(",")[0]), 0);
                }

                int position = searchForTime(timeMsecs);

                if (position >= 0) {
                    EditText startField = (EditText) findViewById(R.id.startTimeEditable);
                    startField.setText(printTime(start.get(position)));
                    EditText endField = (EditText) findViewById(R.id.endTimeEditable);
                    endField.setText(printTime(end.get(position)));
                    EditText subTextField = (EditText) findViewById(R.id.subTextEditor);
                    subTextField.setText(lyrics.get(position));
                    editingPosition = position;
                } else {
                    Toast.makeText(this, "No subtitle active at that time!", Toast.LENGTH_LONG).show();
                    editingPosition = -1;
                }
            } else {
                // Search text
                int position = searchForSub(text);

                if (position >= 0) {
                    EditText startField = (EditText) findViewById(R.id.startTimeEditable);
                    startField.setText(printTime(start.get(position)));
                    EditText endField = (EditText) findViewById(R.id.endTimeEditable);
                    endField.setText(printTime(end.get(position)));
                    EditText subTextField = (EditText) findViewById(R.id.subTextEditor);
                    subTextField.setText(lyrics.get(position));
                    editingPosition = position;
                } else {
                    Toast.makeText(this, "Subtitle text not found!", Toast.LENGTH_LONG).show();
                    editingPosition = -1;
                }
            }
            // Reveal subtitle timing for editing purposes
            if(editingPosition >= 0) {
                findViewById(R.id.startTimeEditable).setEnabled(true);
                // In mode 1 only the start time may change. Mode 2 also unlocks end time, text,
                // add and remove. Mode 0 changes none of these here.
                if(radioChoice == 1) {
                    findViewById(R.id.endTimeEditable).setEnabled(false);
                    findViewById(R.id.subTextEditor).setEnabled(false);
                    findViewById(R.id.addSub).setEnabled(false);
                    findViewById(R.id.removeSub).setEnabled(false);
                } else if(radioChoice == 2) {
                    findViewById(R.id.endTimeEditable).setEnabled(true);
                    findViewById(R.id.subTextEditor).setEnabled(true);
                    findViewById(R.id.addSub).setEnabled(true);
                    findViewById(R.id.removeSub).setEnabled(true);
                }
                findViewById(R.id.applyEdit).setEnabled(true);

                if(editingPosition >= 5) {
                    TextView tv = (TextView) findViewById(R.id.editSubsPreview);
                    tv.post(new Runnable() {
                        public void run() {
                            TextView tv = (TextView) findViewById(R.id.editSubsPreview);
                            int index = (editingPosition-1)*4;
                            int y = tv.getLayout().getLineTop(index);
                            tv.scrollTo(0,y);
                        }
                    });
                }
            }
        }
    }

    /* Time based search of subtitle */
    private int searchForTime(long ms) {
        // Finds the last subtitle starting before ms and matches only when ms lies strictly inside
        // it. Times equal to a start or end miss. Example: starts [1000, 5000], ends [3000, 8000],
        // ms 6000 gives 1.
        int position = -1;
        int i = 0;
        while( i < start.size() && start.get(i) < ms ) {
            i++;
        }
        if(i > 0) i--;

        if(start.get(i) < ms && end.get(i) > ms) {
            position = i;
        }
        return position;
    }

    /* Text based search of subtitle */
    private int searchForSub(String text)  {
        // Reset helper variables if it is a new search (from the user)
        if(!text.equals(lastWordSearched)) {
            lastPositionTextFound = -1;
            lastWordSearched = text;
        }
        int position = lastPositionTextFound;
        int i = lastPositionTextFound+1;

        while(i < lyrics.size()) {
            // For multi-word text, every word must appear in the subtitle, in any order; matching
            // is case-sensitive.
            if(text.contains(" ")) {
                String words[] = text.split(" ");
                // Allow for multiple word search
                boolean correct = true;
                int j = 0;
                while(j < words.length && correct) {
                    if(!(lyrics.get(i).contains(words[j])))
                        correct = false;
                    j++;
                }
                if(correct && j == words.length) {
                    position = i;
                    lastPositionTextFound = i;
                    break;
                }
            } else {
                if (lyrics.get(i).contains(text)) {
                    position = i;
                    lastPositionTextFound = i;
                    break;
                }
            }
            i++;
        }

        // Reached the end without a match: reset the search
        if (i == lyrics.size()) {
            lastPositionTextFound = -1;
            lastWordSearched = "";
            position = -1;
        }
        return position;
    }

    /* Print time in 00:00:00,000 format */
    private String printTime(long currentTime) {
        int hours = (int) (currentTime / 3600000);
        int minutes = (int) ((currentTime % 3600000) / 60000);
        int seconds = (int) ((currentTime % 60000) / 1000);
        int msecs = (int) (currentTime % 1000);
        String time = String.format("%02d:%02d:%02d,%03d", hours,minutes,seconds,msecs);
        return time;
    }

    /* onClick event handler for "Edit timing to" button"  */
    public void onApplyEdit(View view) {
        // Modes 1 and 2 need a selected subtitle; mode 0 works without one.
        if(editingPosition >= 0 || (editingPosition == -1 && radioChoice == 0)) {
            EditText startInput = (EditText) findViewById(R.id.startTimeEditable);
            String time = startInput.getText().toString();
            long initialTime;
            if (time.matches(TIME_FORMAT)) {
                switch (radioChoice) {
                    case 0: //Move all subtitles
                        String[] timeFormats = time.split(":");
                        String[] secsMsecs = timeFormats[2].split(",");
                        // Attempt to turn time formats into a single millisecond time unit
                        long editedTime = getTimeInMsecs(
                                Integer.parseInt(timeFormats[0]),
                                Integer.parseInt(timeFormats[1]),
                                Integer.parseInt(secsMsecs[0]),
                                Integer.parseInt(secsMsecs[1].substring(0, 3)));
                        // Find difference between original time and new one
                        initialTime = start.get(0);
                        // Example: entering 00:00:10,000 when the first subtitle starts at 12500
                        // shifts every start and end by -2500 ms.
                        long msecDifference = editedTime - initialTime;
                        // Edit start and end times by this difference
                        for (int i = 0; i < start.size(); i++) {
                            long fin = start.get(i);
                            start.set(i, fin + msecDifference);
                            fin = end.get(i);
                            end.set(i, fin + msecDifference);
                        }
                        break;
                    case 1: //Move this subtitle and the ones after it
                        timeFormats = time.split(":");
                        secsMsecs = timeFormats[2].split(",");
                        // Attempt to turn time formats into a single millisecond time unit
                        editedTime = getTimeInMsecs(
                                Integer.parseInt(timeFormats[0]),
                                Integer.parseInt(timeFormats[1]),
                                Integer.parseInt(secsMsecs[0]),
                                Integer.parseInt(secsMsecs[1].substring(0, 3)));
                        // Find difference between original time and new one
                        initialTime = start.get(editingPosition);
                        msecDifference = editedTime - initialTime;
                        // Check if time to be set overlaps with the previous subtitle
                        if( editingPosition > 0 &&
                                end.get(editingPosition-1) < editedTime  ) {
                            // Edit start and end times by this difference
                            for(int i = editingPosition; i < start.size(); i++) {
                                long fin = start.get(i);
                                start.set(i, fin + msecDifference);
                                fin = end.get(i);
                                end.set(i, fin + msecDifference);
                            }
                        } else {
                            // First subtitle: suggest moving all subtitles instead
                            if (editingPosition == 0) {
                                Toast.makeText(this, "Try using timing of all subs option", Toast.LENGTH_LONG).show();
                            } else { // Show error message that sub can't start during previous sub and don't edit anything
                                Toast.makeText(this, "Specified Start time is during previous subtitle's appearance", Toast.LENGTH_LONG).show();
                                startInput.setText(printTime(start.get(editingPosition)));
                            }
                        }
                        break;
                    case 2: //Modify start and end time of specified sub
                        timeFormats = time.split(":");
                        secsMsecs = timeFormats[2].split(",");
                        long editedTimeStart = getTimeInMsecs(
                                Integer.parseInt(timeFormats[0]),
                                Integer.parseInt(timeFormats[1]),
                                Integer.parseInt(secsMsecs[0]),
                                Integer.parseInt(secsMsecs[1].substring(0, 3)));
                        EditText endTimeInput = (EditText) findViewById(R.id.endTimeEditable);
                        String endText = endTimeInput.getText().toString();
                        if(endText.matches(TIME_FORMAT)) {
                            timeFormats = endText.split(":");
                            secsMsecs = timeFormats[2].split(",");
                            long editedTimeEnd = getTimeInMsecs(
                                    Integer.parseInt(timeFormats[0]),
                                    Integer.parseInt(timeFormats[1]),
                                    Integer.parseInt(secsMsecs[0]),
                                    Integer.parseInt(secsMsecs[1].substring(0, 3)));
                            // If the end is not before the start and the times don't overlap the
                            // next subtitle (if any) or the previous one, continue, else show
                            // error message
                            if(editedTimeEnd < editedTimeStart ||
                                    !(((editingPosition == start.size()-1) ||
                                    (editingPosition < start.size()-1 &&
                                            editedTimeEnd < start.get(editingPosition+1))) &&
                                            (( editingPosition > 0 &&
                                                    editedTimeStart > end.get(editingPosition-1)
                                            ) || editingPosition == 0) )) {
                                Toast.makeText(this, "Error: Times specified are during other subtitle's appearance. " +
                                        "See previous subtitle's end time or next subtitle's start time. ", Toast.LENGTH_LONG).show();
                                EditText startField = (EditText) findViewById(R.id.startTimeEditable);
                                startField.setText(printTime(start.get(editingPosition)));
                                EditText endField = (EditText) findViewById(R.id.endTimeEditable);
                                endField.setText(printTime(end.get(editingPosition)));
                            } else {
                                // Applying in mode 2 also stores the text field as the subtitle
                                // text.
                                start.set(editingPosition, editedTimeStart);
                                end.set(editingPosition, editedTimeEnd);
                                EditText subTextField = (EditText) findViewById(R.id.subTextEditor);
                                lyrics.set(editingPosition, subTextField.getText().toString());
                            }
                        } else {
                            Toast.makeText(this, "Error: End time must be in format HH:MM:SS,mls", Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            } else {
                Toast.makeText(this, "Error: Start time must be in format HH:MM:SS,mls", Toast.LENGTH_LONG).show();
            }
        }
        // Runs even when the edit was rejected, so the preview always reflects the lists.
        refreshPreview();
    }

    /* onClick event handler for "save" button*/
    public void onSaveEdit(View view) {
        if (chosenSrtFile != null) {
            try {
                EditText et = (EditText) findViewById(R.id.editInfoText);
                String s;
                // Filenames longer than two characters replace the default; ".srt" is appended
                // only when it appears nowhere in the name.
                if(et.getText().toString().length() > 2) {
                    s = et.getText().toString();
                    if(!s.contains(".srt"))
                        s = s + ".srt";
                    // Filename has been changed via user
                    chosenFileName = s;
                }

                System.out.println(" Filename save is " + chosenFileName);

                // Written in the source file's directory; FileWriter replaces any existing file of
                // that name.
                File f = new File(chosenSrtFile.getParentFile(), chosenFileName);
                FileWriter fw = new FileWriter(f);

                // Time and lyric lists should be the same so be able to write to file
                System.out.println("Lyrics size is " + lyrics.size() +
                        "start size is " + start.size() +
                        "end size is " + end.size());

                // Numbers are regenerated as 1..n, so added and removed subtitles are renumbered.
                // lyrics and end are read at the same index, so all three lists must be the same
                // length.
                for (int i = 0; i < start.size(); i++) {
                    s = (i + 1) + "\n" +
                            printTime(start.get(i)) + " --> " + printTime(end.get(i)) + "\n" +
                            lyrics.get(i) + "\n\n";
                    fw.write(s);
                }
                // After a successful write the activity always ends, either now or when the ad is
                // closed. A failed write leaves it open.
                fw.close();

                // Show ad
                if(mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.error_save, Toast.LENGTH_LONG).show();
            }
        }
    }

    /* Refreshes preview text from the current subtitle lists */
    private void refreshPreview() {
        // Redraws only when all three lists are non-empty and of equal length; otherwise the old
        // text stays. The block format matches the saved file and the four-line scroll step.
        if(lyrics.size() > 0 &&
                lyrics.size() == start.size() &&
                start.size() == end.size()) {
            String text = "";
            for (int i = 0; i < lyrics.size(); i++) {
                text += (i + 1) + "\n" +
                        printTime(start.get(i)) + " --> " + printTime(end.get(i)) + "\n" +
                        lyrics.get(i) + "\n\n";
            }
            TextView tv = (TextView) findViewById(R.id.editSubsPreview);
            tv.setText(text);
        }
    }

    /* onClick event handler for "add subtitle after" button"  */
    public void onAddSub(View view) {
        if(editingPosition >= 0) {
            // After the last subtitle, appends a blank cue lasting one second. Example: end 65250
            // gives 65250 to 66250.
            if(editingPosition == start.size()-1) {
                // Last subtitle: append an empty one lasting 1 second
                lyrics.add(" ");
                start.add(end.get(editingPosition));
                end.add(end.get(editingPosition) + 1000);
            } else if(end.get(editingPosition) < start.get(editingPosition+1)) {
                // Add EMPTY subtitle in the specified spot; it starts at the selected sub's end
                // and lasts 1 second or until the next sub's start time
                lyrics.add(editingPosition+1, " ");

                long e;
                // The new cue fills the gap up to one second. Example: end 10000 with next start
                // 10400 gives 10000 to 10400; with next start 15000 it gives 10000 to 11000.
                if((start.get(editingPosition+1)-end.get(editingPosition)) > 1000)
                    e = end.get(editingPosition) + 1000;
                else
                    e = start.get(editingPosition+1);

                start.add(editingPosition+1, end.get(editingPosition));
                end.add(editingPosition+1, e);
            } else {
                // Without a gap before the next subtitle nothing is inserted.
                String text = getResources().getString(R.string.string_warning_3);
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            }
        }
        refreshPreview();
    }

    /* onClick event handler for "remove subtitle" button"  */
    public void onRemoveSub(View view) {
        // Remove specified subtitle
        if(editingPosition >= 0) {
            // Removes the same index from all three lists to keep them aligned. editingPosition is
            // unchanged, so it now refers to the subtitle that followed; after the last one none
            // follows, and none stays selected.
            lyrics.remove(editingPosition);
            start.remove(editingPosition);
            end.remove(editingPosition);
            if (editingPosition == start.size()) editingPosition = -1;
        }
        refreshPreview();
    }
}
