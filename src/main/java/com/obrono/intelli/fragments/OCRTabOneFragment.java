package com.obrono.intelli.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obrono.intelli.R;

/**
 * First page of the OCR dialog (OCRFragment): what photo text search is.
 */
public class OCRTabOneFragment extends Fragment {

    public OCRTabOneFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ocr_tab_one, container, false);
    }
}
