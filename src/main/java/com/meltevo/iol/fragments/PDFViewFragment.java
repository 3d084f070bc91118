/*
 * Fragment that inflates the pdfview layout without a parent container and returns it as its view;
 * root holds that view, and no other state exists.
 */
package com.meltevo.iol.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltevo.iol.R;

public class PDFViewFragment extends Fragment {

    protected View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.pdfview,null);
        return root;
    }

}
