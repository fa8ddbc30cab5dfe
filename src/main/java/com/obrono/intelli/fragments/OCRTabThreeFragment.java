package com.obrono.intelli.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.obrono.intelli.R;
import com.obrono.intelli.utility.SharedPrefUtil;

/**
 * Last page of the OCR dialog (OCRFragment): the switch that turns photo text search on or off.
 * OCRFragment reads the choice through isOCREnabled() when Done is tapped.
 */
public class OCRTabThreeFragment extends Fragment {

    /**
     * The choice is kept here, not only in the switch, because the page's view is destroyed when
     * the user goes back a page and rebuilt when they come forward again.
     */
    private boolean mIsOCREnabled;

    public OCRTabThreeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts from the stored setting, so Done without touching the switch keeps it as it was.
        mIsOCREnabled = SharedPrefUtil.isEnablePhotoTextSearch(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ocr_tab_three, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CompoundButton ocrSwitch = view.findViewById(R.id.ocr_tab_three_switch);
        ocrSwitch.setChecked(mIsOCREnabled);
        ocrSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> mIsOCREnabled = isChecked);
    }

    /**
     * The user's choice on this page.
     */
    public boolean isOCREnabled() {
        return mIsOCREnabled;
    }
}
