package com.obrono.intelli.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.fragments.PossibleMatchItemFragment;
import com.obrono.intelli.fragments.PossibleMatchesFragment;

/**
 * Hosts PossibleMatchesFragment for one face ("faceToMatch"). Started for result
 * AIActivity.POSSIBLE_MATCHES_REQUEST from the AIActivity that shows the face; a successful merge
 * comes back as RESULT_OK with the merged face under EXTRA_COMBINED_FACE, anything else as
 * RESULT_CANCELED.
 */
public class PossibleMatchesActivity extends BaseFragmentActivity implements PossibleMatchesFragment.possibleMatchesResult,
        PossibleMatchItemFragment.possibleMatchItem {

    public static final String EXTRA_FACE_TO_MATCH = "faceToMatch";
    public static final String EXTRA_COMBINED_FACE = "combinedFace";

    private PossibleMatchesFragment mPossibleMatchesFragment;

    /**
     * Started from the activity, so the result reaches AIActivity.onActivityResult, which passes
     * it on to the faces tab.
     */
    public static void startActivityForResult(Activity activity, AiFace faceToMatch) {
        Intent intent = new Intent(activity, PossibleMatchesActivity.class);
        intent.putExtra(EXTRA_FACE_TO_MATCH, faceToMatch);
        activity.startActivityForResult(intent, AIActivity.POSSIBLE_MATCHES_REQUEST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_layout_container);

        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.frame_layout_id);
        if (restored instanceof PossibleMatchesFragment) {
            mPossibleMatchesFragment = (PossibleMatchesFragment) restored;
            return;
        }
        AiFace faceToMatch = (AiFace) getIntent().getSerializableExtra(EXTRA_FACE_TO_MATCH);
        if (faceToMatch == null) {
            finish();
            return;
        }
        mPossibleMatchesFragment = new PossibleMatchesFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_FACE_TO_MATCH, faceToMatch);
        mPossibleMatchesFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout_id, mPossibleMatchesFragment)
                .commit();
    }

    @Override
    public void onPossibleMatchesDataChanged(boolean isSuccess, AiFace data) {
        if (isSuccess && data != null) {
            Intent result = new Intent();
            result.putExtra(EXTRA_COMBINED_FACE, data);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void close() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * "Done" on the page after the last match merges what was accepted.
     */
    @Override
    public void onDoneClicked() {
        if (mPossibleMatchesFragment != null) {
            mPossibleMatchesFragment.onDoneClicked();
        }
    }

    /**
     * Back keeps the matches accepted so far: they are merged before the screen closes (with none
     * accepted it just closes).
     */
    @Override
    public void onBackPressed() {
        if (mPossibleMatchesFragment != null && mPossibleMatchesFragment.isAdded()) {
            mPossibleMatchesFragment.BackAndCombine();
        } else {
            super.onBackPressed();
        }
    }
}
