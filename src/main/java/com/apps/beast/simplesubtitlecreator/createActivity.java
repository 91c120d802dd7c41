/*
 * Times subtitles to a stopwatch and saves them as an SRT file. Lyric lines come from a chosen
 * .txt file or from the text box. The user taps buttons to mark when each line appears and
 * disappears. The times go into three lists, lyrics, start and end, which share one index, so
 * entry i pairs lyrics[i] with start[i] and end[i]. The expected order is: onLoadText (optional),
 * onReady, onStart, then onStopAndNext and onStopCurrent any number of times, then onDone once to
 * stop and again to pick a folder and write the file. After a successful write an interstitial ad
 * is shown if loaded, and closing it finishes the activity.
 */
package com.apps.beast.simplesubtitlecreator;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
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

public class createActivity extends AppCompatActivity {
    private static final int DIALOG_LOAD_FILE = 1000;
    private static final String FTYPE = ".txt";
    /**
     * Wall-clock time taken in onStart; every recorded start and end time is milliseconds since
     * this moment.
     */
    private long initialTime;
    TextView lyricsView;
    /**
     * Gates the repaint loop in runTimer and picks which branch onDone takes.
     */
    private boolean started = false;
    private boolean wasRunning = false;
    private int seconds = 0;
    private String mChosenFile;
    private String[] mFileList;
    private File mPath = new File(Environment.getExternalStorageDirectory() + "");
    private File chosenTxtFile = null;
    private File chosenDirectory = null;
    /**
     * Default output name; onDone overwrites it from the name box before writing.
     */
    private String chosenFileName = "subtitle.srt";
    InterstitialAd mInterstitialAd;
    /**
     * Filled by onReady; start and end grow alongside it, one timing pair per shown line.
     */
    private ArrayList<String> lyrics = new ArrayList<>();
    private ArrayList<Long> start = new ArrayList<>();
    private ArrayList<Long> end = new ArrayList<>();
    /**
     * Only changes the Showing/Hidden label built by subsPrint.
     */
    private boolean currentSubShown = false;
    /**
     * Is -1 before the first onStopAndNext press, then climbs until it equals lyrics.size(),
     * meaning past the last line.
     */
    private int currentSubIndex = -1;
    /**
     * closeCreateActivity does nothing unless this holds the save chooser.
     */
    private FileChooser temporarySaveChoser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create);
        if (savedInstanceState != null) {
            seconds = savedInstanceState.getInt("seconds");
            started = savedInstanceState.getBoolean("started");
            wasRunning = savedInstanceState.getBoolean("wasRunning");

        }

        // The first fragment holds the text input; onReady later replaces it with the timing
        // fragment.
        FirstCreateFragment fc = new FirstCreateFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.middleFragment,fc);
        ft.commit();
        //Ad stuff from here
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Closing the ad loads a fresh one and ends the activity, so the ad is the last step after
        // a save.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                finish();
            }
        });
        requestNewInterstitial();

    }

    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle){
        super.onSaveInstanceState(bundle);
        bundle.putInt("seconds",seconds);
        bundle.putBoolean("started",started);
        bundle.putBoolean("wasRunning",wasRunning);
    }
    @Override
    protected void onPause(){
        super.onPause();
        // Pausing stops the timer loop and remembers whether it was running, so onResume can start
        // it again.
        wasRunning = started;
        started = false;
    }
    @Override
    protected void onResume(){
        super.onResume();
        if (wasRunning){
            started = true;
            // The loop ended when onPause cleared started; it is posted again while the timer is
            // on screen.
            if (findViewById(R.id.timerView) != null) {
                runTimer();
            }
        }

    }

    /**
     * Posts a runnable that repaints the clock and reposts itself every 30 ms; once started turns
     * false, the next run does not repost and the loop ends.
     */
    private void runTimer(){
        final TextView timeView = (TextView)findViewById(R.id.timerView);
        final Handler handler = new Handler();
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (started) {

                            long currentTime = System.currentTimeMillis() - initialTime;
                            String time = printTime(currentTime);
                            timeView.setText(time);
                            handler.postDelayed(this,30);
                        }

                    }
                });
    }
    /**
     * Splits elapsed milliseconds into SRT's hh:mm:ss,mmm form. For example, 3723456 gives 1 hour,
     * 123456 % 3600000 / 60000 = 2 minutes, 3456 / 1000 = 3 seconds and 456 ms, so "01:02:03,456".
     */
    private String printTime(long currentTime) {
        int hours = (int)(currentTime / 3600000);
        int minutes = (int)(currentTime % 3600000) / 60000;
        int seconds = (int)(currentTime % 60000) / 1000;
        int msecs = (int)(currentTime % 1000);
        String time = String.format("%02d:%02d:%02d,%03d", hours, minutes, seconds, msecs);
        return time;
    }

    /**
     * Resets the clock to zero and shows the first lyric as the upcoming line, so the first
     * onStopAndNext press displays it.
     */
    public void onStart(View view){
        lyricsView = (TextView)findViewById(R.id.lyricsView);

        // With no kept lyric line, the next panel shows the end at once.
        lyricsView.setText(subsPrint("-","-",lyrics.isEmpty() ? "---END---" : lyrics.get(0)));

        initialTime = System.currentTimeMillis();
        started = true;
        Button b = (Button)findViewById(R.id.stopAndNext);
        b.setEnabled(true);
        Button b1 = (Button)findViewById(R.id.stopCurrent);
        b1.setEnabled(true);
        Button b2 = (Button)findViewById(R.id.done);
        b2.setEnabled(true);
        findViewById(R.id.startSynchButton).setEnabled(false);
        runTimer();

    }
    /**
     * Builds the previous, current and next panel; the current heading says whether the line is
     * marked shown or hidden.
     */
    private String subsPrint(String prev, String cur, String next){
        String s;
        if(currentSubShown){
            s = "Showing";

        }else{
            s = "Hidden";
        }

        String text = "\n" + getString(R.string.prev_sub) + ":\n"+prev+"\n\n"+ "\n"+
                getString(R.string.current_sub) + "(" + s + "):\n" +cur+
                "\n\n"+ "\n"+getString(R.string.next_sub)+":\n" + next + "\n\n";
        return text;
    }
    /**
     * Remembers the picked .txt file so onReady reads it in full, previews its opening lines in
     * the text box and enables button2.
     */
    public void onLoadText(View view){

        FileChooser fc = new FileChooser(this).setFileListener(new FileChooser.FileSelectedListener() {
            @Override
            public void fileSelected(File file) {
                if (file.exists()) {
                    chosenTxtFile = file;
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        InputStreamReader isr = new InputStreamReader(fis);
                        BufferedReader br = new BufferedReader(isr);
                        EditText et = (EditText) findViewById(R.id.editText);


                        String line;
                        // Reads at most three lines, each appended after a newline to whatever the
                        // box already holds.
                        for (int i = 0; i < 3 && (line = br.readLine()) != null; i++) {
                            et.setText(et.getText() + "\n" + line);
                        }


                        findViewById(R.id.button2).setEnabled(true);
                        br.close();
                        isr.close();
                        fis.close();

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
        });
        fc.setExtension(FTYPE);
        fc.showDialog();


    }

    /**
     * Rebuilds the lyric list from scratch, clearing old timings and the index when earlier lyrics
     * exist, then switches to the timing fragment on the back stack.
     */
    public void onReady(View view){
        if (lyrics.size() != 0){
            currentSubIndex = -1;
            lyrics = new ArrayList<String>();
            start = new ArrayList<Long>();
            end = new ArrayList<Long>();
        }
        if(chosenTxtFile != null){

            try{
                FileInputStream fis = new FileInputStream(chosenTxtFile);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr);
                String line;
                do{
                    line = br.readLine();
                    // Lines of two characters or fewer are dropped, e.g. "ok" is skipped but "hey"
                    // is kept, so blank lines never become subtitles.
                    if(line!=null && line.length()>2){
                        lyrics.add(line);
                    }

                }while(line!=null);
                br.close();
                isr.close();
                fis.close();

            }catch (Exception e){
                e.printStackTrace();
            }

        }else{
            EditText et = (EditText) findViewById(R.id.editText);
            String[] lines = et.getText().toString().split("\n");
            for(String s:lines){
                if(s.length()>2) {
                    lyrics.add(s);
                }
            }
        }

        SecondCreateFragment secondFrag = new SecondCreateFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.middleFragment,secondFrag);
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();

    }

    /**
     * Each press closes the line on screen and opens the next. Trace with two lyrics: the first
     * press moves the index to 0 and sets start[0]. The second moves it to 1, sets end[0] and
     * start[1]. The third moves it to 2, sets end[1] and opens nothing. Further presses leave the
     * index at 2.
     */
    public void onStopAndNext(View view){
        currentSubShown = true;
        if (currentSubIndex < lyrics.size()){
            currentSubIndex += 1;
        }

        if (currentSubIndex>0 && currentSubIndex <= lyrics.size()) {
            // Skipped when onStopCurrent already closed the previous line, so no line gets two end
            // times.
            if (end.size() < start.size()) {
                long currentTime = System.currentTimeMillis() - initialTime;
                end.add(currentSubIndex - 1, currentTime);
            }
        }
        // No start is recorded once the index has run past the last lyric.
        if (currentSubIndex<lyrics.size()){
            long currentTime = System.currentTimeMillis() - initialTime;
            start.add(currentSubIndex,currentTime);
        }
        String prev,cur,next;
        if(currentSubIndex>0){
            prev = lyrics.get(currentSubIndex-1);
        }else{
            prev = "-";
        }
        if(currentSubIndex<lyrics.size()){
            cur = lyrics.get(currentSubIndex);
        }else{
            cur = "";
        }
        if(currentSubIndex+1 < lyrics.size()){
            next = lyrics.get(currentSubIndex+1);
        }else{
            next = "---END---";
        }
        lyricsView.setText(subsPrint(prev,cur,next));
    }

    /**
     * Hides the current line without advancing. It does nothing unless a line is open, i.e. end
     * has fewer entries than start.
     */
    public void onStopCurrent(View view){

        if (end.size() < start.size()) {
            if (start.size() > 0) {
                long currentTime = System.currentTimeMillis() - initialTime;
                // end[currentSubIndex] pairs with start[currentSubIndex]; the next onStopAndNext
                // sees equal sizes and adds no second end.
                end.add(currentSubIndex, currentTime);
                currentSubShown = false;
                String prev, cur, next;
                if (currentSubIndex > 0) {
                    prev = lyrics.get(currentSubIndex - 1);
                } else {
                    prev = "-";
                }
                if (currentSubIndex < lyrics.size()) {
                    cur = lyrics.get(currentSubIndex);
                } else {
                    cur = "";
                }
                if (currentSubIndex + 1 < lyrics.size()) {
                    next = lyrics.get(currentSubIndex + 1);
                } else {
                    next = "---END---";
                }
                lyricsView.setText(subsPrint(prev, cur, next));
            }
        }

    }
    /**
     * The first press closes any open line, turns the button into a save button, enables the name
     * box and stops the clock loop. A later press picks a folder and writes the file.
     */
    public void onDone(View view){
        if (started){
            if (end.size() < start.size()) {
                onStopCurrent(view);
            }
            ((Button)view).setText(R.string.save_as_hint);
            findViewById(R.id.saveAsEdit1).setEnabled(true);

            started = false;
        }else {
            String name = "subtitle.srt";

            EditText et = (EditText) findViewById(R.id.saveAsEdit1);
            String enteredName = et.getText().toString();
            // A name longer than two characters is used, with ".srt" added unless it already
            // contains ".srt" anywhere; e.g. "song" becomes "song.srt". Shorter input keeps
            // "subtitle.srt".
            if (enteredName.length() > 2) {
                if (enteredName.contains(".srt")) {
                    name = enteredName;
                } else {
                    name = enteredName + ".srt";
                }
            }
            chosenFileName = name;
            final FileChooser fc = new FileChooser(this).setFileListener(new FileChooser.FileSelectedListener() {
                @Override
                public void fileSelected(File file) {
                    // Only a directory pick writes the file, matching seekingDirectory being set
                    // below.
                    if(file.isDirectory()){
                        chosenDirectory = file;
                        try {
                            File f = new File(chosenDirectory, chosenFileName);
                            FileWriter fw = new FileWriter(f);
                            System.out.println("Lyrics size is " + lyrics.size() + "start size is " + start.size() + "end size is " + end.size());
                            // Writes one SRT block per recorded start: a 1-based counter, the time
                            // range and the text, then a blank line, e.g. "1\n00:00:01,200 -->
                            // 00:00:03,450\nHello\n\n".
                            for(int i=0;i<start.size();i++)
                            {
                                String curLine = (i+1) + "\n" +
                                        printTime(start.get(i)) + " --> " + printTime(end.get(i))
                                        + "\n" + lyrics.get(i) + "\n\n";
                                fw.write(curLine);
                            }
                            System.out.println("File " + chosenFileName + " created");
                            fw.close();
                        }catch (Exception e){
                            // A failed write keeps the activity open, so another name or folder
                            // can be tried.
                            e.printStackTrace();
                            Toast.makeText(createActivity.this, R.string.error_save, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Reached only after the writer closes without an exception.
                        closeCreateActivity();
                    }

                }
            });
            temporarySaveChoser = fc;
            fc.seekingDirectory = true;
            fc.showDialog();



        }


    }

    /**
     * Dismisses the save chooser, then shows the ad if one is loaded; the ad's close listener
     * finishes the activity. Otherwise it finishes at once.
     */
    private void closeCreateActivity() {
        if(temporarySaveChoser != null){
            temporarySaveChoser.closeDialog();
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }else{
                finish();
            }
        }
    }
}
