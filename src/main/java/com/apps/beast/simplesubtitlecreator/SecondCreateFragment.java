/*
 * Inflates the second create screen and returns it with the stop-and-next, stop-current and done
 * buttons and the save-as field disabled, so they start unusable each time the view is created.
 */
package com.apps.beast.simplesubtitlecreator;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class SecondCreateFragment extends Fragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_second_create, container, false);

        // disable buttons and save field initially
        Button stopAndNextButton = (Button) view.findViewById(R.id.stopAndNext);
        stopAndNextButton.setEnabled(false);
        Button stopCurrentButton = (Button) view.findViewById(R.id.stopCurrent);
        stopCurrentButton.setEnabled(false);
        Button doneButton = (Button) view.findViewById(R.id.done);
        doneButton.setEnabled(false);
        View saveAsField = view.findViewById(R.id.saveAsEdit1);
        saveAsField.setEnabled(false);

        return view;
    }


}
