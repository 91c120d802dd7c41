/*
 * Lists one folder at a time in an AlertDialog whose only view is a ListView, and hands the picked
 * File to the listener. refresh rebuilds the entries list and the adapter's names at the same
 * positions, so a click's position picks the matching File. refresh also sets the dialog's title,
 * so it runs only after showDialog has built the dialog. A tap on a folder or the parent runs
 * refresh again in the same dialog; a tap on a file dismisses the dialog, then calls the listener.
 * In folder mode the positive button hands the listener the folder last refreshed.
 */
package com.apps.beast.simplesubtitlecreator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks a file, or with seekingDirectory a folder, in a dialog that opens at the external storage
 * folder. A tap on ".." or a folder opens it; a tap on a file hands it to the listener.
 */
public class FileChooser {
    /**
     * Label only; the entry at the same position holds the real parent File.
     */
    private static final String PARENT_DIR = "..";

    private final Activity activity;
    private final ListView list;
    /**
     * Index i matches row i of the adapter; cleared and refilled by every refresh.
     */
    private final ArrayList<File> entries = new ArrayList<>();
    private AlertDialog dialog;
    /**
     * Starts at the storage root and is updated by every refresh, so a later showDialog on the
     * same chooser reopens the folder shown last.
     */
    private File currentPath;
    /**
     * Null lists every file.
     */
    private String extension = null;
    private FileSelectedListener fileListener;

    /** When true only folders are listed, and the folder shown is handed on by the choose button. */
    public boolean seekingDirectory = false;

    public interface FileSelectedListener {
        void fileSelected(File file);
    }

    public FileChooser(Activity activity) {
        this.activity = activity;
        currentPath = Environment.getExternalStorageDirectory();
        list = new ListView(activity);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                // which is the row position, which is also the index into entries. The parent
                // entry is a folder, so ".." is handled here too.
                File chosenFile = entries.get(which);
                if (chosenFile.isDirectory()) {
                    refresh(chosenFile);
                } else {
                    closeDialog();
                    if (fileListener != null) {
                        fileListener.fileSelected(chosenFile);
                    }
                }
            }
        });
    }

    public FileChooser setFileListener(FileSelectedListener fileListener) {
        this.fileListener = fileListener;
        return this;
    }

    /** Lists only the files whose names end with this extension, e.g. ".srt", beside the folders. */
    public void setExtension(String extension) {
        // Lower-cased because refresh lower-cases file names too, so "Song.SRT" matches ".srt".
        this.extension = extension.toLowerCase();
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(list);
        if (seekingDirectory) {
            // Added only in folder mode; like any AlertDialog button it also closes the dialog.
            builder.setPositiveButton(R.string.choose_folder, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (fileListener != null) {
                        fileListener.fileSelected(currentPath);
                    }
                }
            });
        }
        // Created before refresh, which sets the title on it.
        dialog = builder.create();
        refresh(currentPath);
        dialog.show();
    }

    public void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Shows the parent, the folders and the matching files of path, each group sorted by name. */
    private void refresh(File path) {
        currentPath = path;
        entries.clear();
        ArrayList<String> names = new ArrayList<>();
        // At the filesystem root there is no parent, so no ".." row is added.
        if (path.getParentFile() != null) {
            entries.add(path.getParentFile());
            names.add(PARENT_DIR);
        }
        File[] files = path.listFiles();
        // listFiles gives null when the path cannot be listed; the folder then shows only "..".
        if (files == null) {
            files = new File[0];
        }
        // File ordering compares path names, so on Android upper case sorts before lower case.
        Arrays.sort(files);
        for (File file : files) {
            // Two passes put all folders first, each with a trailing slash (for example "subs/"),
            // then the files, keeping the sorted order inside each group.
            if (file.isDirectory()) {
                entries.add(file);
                names.add(file.getName() + "/");
            }
        }
        for (File file : files) {
            // In folder mode no file is listed.
            if (!seekingDirectory && file.isFile()
                    && (extension == null || file.getName().toLowerCase().endsWith(extension))) {
                entries.add(file);
                names.add(file.getName());
            }
        }
        // A new adapter each time keeps the rows lined up with entries.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        dialog.setTitle(path.getPath());
    }
}
