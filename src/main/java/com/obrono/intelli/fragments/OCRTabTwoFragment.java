package com.obrono.intelli.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obrono.intelli.R;

/**
 * Second page of the OCR dialog (OCRFragment): how photo text search works on the backed-up
 * photos.
 */
public class OCRTabTwoFragment extends Fragment {

    public OCRTabTwoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ocr_tab_two, container, false);
    }
}
