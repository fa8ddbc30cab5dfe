/*
 * A non-cancelable dialog that pages through three child fragments held in fragmentList, swapping
 * each into a frame layout with slide animations as the Next and Previous buttons move
 * currentFragmentPosition by one. Pressing Next on the last page saves the OCR choice read from
 * the third page, records that the dialog was completed, dismisses it and notifies the registered
 * callback. The first completion also starts the backup service and a scheduled job. The dismiss
 * icon appears only after that first completion, so the only way out of a first showing is
 * reaching Done.
 */
package com.obrono.intelli.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.intelli.R;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment that pages through the OCR tab fragments.
 */
public class OCRFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Read from the "isSignUp" argument; stays false when no arguments are given or the key is
     * absent.
     */
    private boolean isSignUp;

    /**
     * Index into fragmentList of the page now shown; with three pages it ranges from 0 to 2.
     */
    private int currentFragmentPosition = 0;


    /**
     * Optional listener; both exit paths check it for null before calling it.
     */
    private OCRDialogCallbacks mCallbacks;


    @BindView(R.id.OCR_Dismiss_Icon)
    ImageView dismissImageView;

    @BindView(R.id.Ocr_Next_Button)
    Button nextButton;


    @BindView(R.id.Ocr_previous_Button)
    Button previousButton;


    List<Fragment> fragmentList;
    /**
     * Kept as its own reference so HandleDoneStatus can read isOCREnabled without casting a list
     * entry.
     */
    private OCRTabThreeFragment ocrTabThreeFragment;


    public OCRFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //Initialize data members
        Bundle args = getArguments();
        if (args != null && args.containsKey("isSignUp")) {
            isSignUp = args.getBoolean("isSignUp", false);
        }
        // Created before the list so that this same instance becomes the third page.
        this.ocrTabThreeFragment = new OCRTabThreeFragment();
        this.fragmentList = new ArrayList<>();

        //Initialize Tab Fragments
        fragmentList.add(new OCRTabOneFragment());
        fragmentList.add(new OCRTabTwoFragment());
        fragmentList.add(this.ocrTabThreeFragment);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ocr, container, false);

        ButterKnife.bind(this, view);

        // Back presses and outside taps do not close the dialog; it closes only through the
        // dismiss icon or Done.
        this.setCancelable(false);

        //Remove the Title in Dialog Style for Dialog
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    /*
      Initilize and handle Data that need to be handle after view created. And initialize first fragment
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The preference is set in HandleDoneStatus, so the icon shows only on later openings;
        // INVISIBLE keeps its layout space on the first run.
        if (SharedPrefUtil.wasShowOCRDialogBool(getActivity())) {
            dismissImageView.setVisibility(View.VISIBLE);
            dismissImageView.setOnClickListener(this);
        } else {
            dismissImageView.setVisibility(View.INVISIBLE);
        }

        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);

        // Shows page 0; because the position is 0, ReplaceFragment gives it no enter animation.
        ReplaceFragment(fragmentList.get(currentFragmentPosition), true);
    }


    @Override
    public void onClick(View v) {
        if (v == dismissImageView) {
            dismiss();
            if (mCallbacks != null)
                mCallbacks.onDialogFinished();
        } else if (v == nextButton)
        {
            if (currentFragmentPosition < fragmentList.size()) {
                HandleNextButton();
            }

        } else if (v == previousButton) {
            if (currentFragmentPosition >= 0) {
                HandlePreviousButton();
            }

        }


    }

    /**
     * The backup service and job start only while the preference is still false, while the OCR
     * setting and the shown flag are written on every completion.
     */
    private void HandleDoneStatus() {


        if (!SharedPrefUtil.wasShowOCRDialogBool(getActivity())) {
            BackupControlUtil.startBackupService(getActivity(), true, getClass());
            AppUtil.startJobScheduled(getActivity(), 0);
        }
        SharedPrefUtil.setPhotoTextSearch(getActivity(),ocrTabThreeFragment.isOCREnabled());

        // Written after the check above so the start-up work runs only on the first completion.
        SharedPrefUtil.setShowOCRDialogBool(getActivity(), true);


        dismiss();
        if (mCallbacks != null)
            mCallbacks.onDialogFinished();
    }

    /**
     * Trace: Next from 0 goes to 1; Next from 1 sets the Done label and goes to 2; Next from 2
     * finishes the dialog.
     */
    private void HandleNextButton() {

        //if last fragment
        if (currentFragmentPosition == fragmentList.size() - 1) {
            this.HandleDoneStatus();
            return;
        }


        //moving to the last fragment, so the next button becomes "Done"
        if (currentFragmentPosition == 1) {
            // Checked before the increment, so position 1 means the move to the last page.
            nextButton.setText(R.string.general_Done);
        }
        if (currentFragmentPosition < fragmentList.size()) {
            //increment page position
            currentFragmentPosition++;
            previousButton.setVisibility(View.VISIBLE);
            ReplaceFragment(fragmentList.get(currentFragmentPosition), true);
        }

    }

    private void HandlePreviousButton() {
        // Any backward move leaves the last page, so the label goes back to Next.
        nextButton.setText(R.string.general_Next);
        // Moving from 1 to 0 hides Previous, since the first page has nothing before it.
        if (currentFragmentPosition == 1) {
            previousButton.setVisibility(View.INVISIBLE);
        }


        if (currentFragmentPosition > 0) {
            currentFragmentPosition--;
            ReplaceFragment(fragmentList.get(currentFragmentPosition), false);
        }


    }


    /*
    Replace the Fragment in dialog
     */
    private void ReplaceFragment(Fragment f, boolean isNextFragment) {
        // The child fragment manager nests the pages inside this dialog's own frame layout.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (isNextFragment) {
            // Right Slide In & Left Slide Out
            if (this.currentFragmentPosition == 0) {
                // An enter animation of 0 means none, so the first page appears without sliding
                // in.
                fragmentTransaction.setCustomAnimations(0, R.anim.slide_out_left);
            } else {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right_fragment, R.anim.slide_out_left);
            }
        } else {
            // Left Slide in & Right Slide out
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left_fragment, R.anim.slideout_right);
        }
        // replace removes whichever page was in the frame before adding the new one.
        fragmentTransaction.replace(R.id.OCR_child_FrameLayout, f);
        fragmentTransaction.commit();
    }


    /**
     * CallBack Interface for All Action end
     */
    public interface OCRDialogCallbacks {
        /**
         * Called after dismiss on both exit paths: the dismiss icon and Done on the last page.
         */
        void onDialogFinished();
    }

    /**
     * Set Listener from OcrFragment
     */
    public void setOCRDialogCallbacks(OCRDialogCallbacks mCallbacks) {
        // Passing null turns notification off, since both callers check for null.
        this.mCallbacks = mCallbacks;
    }
}
