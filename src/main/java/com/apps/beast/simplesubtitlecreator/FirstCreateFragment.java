/*
 * Inflates fragment_first_create, passing false so that the view is not attached to container; the
 * fragment manager adds the returned view itself.
 */
package com.apps.beast.simplesubtitlecreator;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FirstCreateFragment extends Fragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The lyrics are typed here or loaded from a text file; Ready stays enabled so typed text
        // can go on to the sync step.
        return inflater.inflate(R.layout.fragment_first_create, container, false);
    }


}
