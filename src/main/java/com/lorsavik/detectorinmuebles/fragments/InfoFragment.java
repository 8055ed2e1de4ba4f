/*
 * Information screen with no state or listeners: its view is just the inflated fragment_info
 * layout, opened from the drawer's fourth entry.
 */
package com.lorsavik.detectorinmuebles.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorsavik.detectorinmuebles.R;

/**
 * Information screen: what the application does.
 */
public class InfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }
}
