/*
 * Hosts a stack of child fragments in one container: a list of AI faces at the bottom and, when a
 * face is picked, a browse view for that face added on top of it. If the host activity's intent
 * carries a face under "selectedFace", the list is skipped and the browse view opens directly, and
 * back then finishes the activity. Update, removal and menu visibility calls from the parent are
 * forwarded to whichever children exist. Favorite changes reported by the browse view are relayed
 * to the listener set from outside.
 */
package com.obrono.intelli.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.entities.ai.AiFace;

import java.util.ArrayList;

public class AIFacesTabFragment extends BaseFragment implements AiFacesFragment.AiFacesClickListener, BaseDiscoverFragment.OnUpdateFavoriteStatusInActivityListener {

    private AiFacesFragment aiFacesFragment;
    private AIFacesBrowseFragment aiFacesBrowseFragment;
    private AiFace alreadySelectedFaceFromDiscoverFilter;
    /**
     * Outer receiver for favorite changes; it may stay null, and then those changes are dropped.
     */
    private BaseDiscoverFragment.OnUpdateFavoriteStatusInActivityListener onUpdateFavoriteStatusInActivityListener;

    public void setOnUpdateFavoriteStatusInActivityListener(BaseDiscoverFragment.OnUpdateFavoriteStatusInActivityListener onUpdateFavoriteStatusInActivityListener) {
        this.onUpdateFavoriteStatusInActivityListener = onUpdateFavoriteStatusInActivityListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dropping the saved child-fragment state before super.onCreate stops the framework from
        // restoring old children, since onViewCreated always adds fresh ones to the same
        // container.
        if (savedInstanceState != null && savedInstanceState.get("android:support:fragments") != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        if (getActivity() != null) {
            // Read before the view is built because onViewCreated uses it to choose which child to
            // show first.
            alreadySelectedFaceFromDiscoverFilter = (AiFace) getActivity().getIntent().getSerializableExtra("selectedFace");
        }
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the child references, across configuration changes.
        setRetainInstance(true);
        aiFacesFragment = new AiFacesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(mContext).inflate(R.layout.fragment_aifaces_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The browse view goes on the back stack and the list below does not, so the list is the
        // bottom entry that popBackStack returns to.
        if (alreadySelectedFaceFromDiscoverFilter != null) {
            aiFacesBrowseFragment = new AIFacesBrowseFragment();
            aiFacesBrowseFragment.setOnUpdateFavoriteStatusInActivityListener(this);
            Bundle extras = new Bundle();
            extras.putSerializable("SelectedFace", alreadySelectedFaceFromDiscoverFilter);
            aiFacesBrowseFragment.setArguments(extras);
            replaceFragment(aiFacesBrowseFragment, true, true);
        } else {
            replaceFragment(aiFacesFragment, false, true);
            aiFacesFragment.setAiFaceClickListener(this);
        }
    }

    @Override
    public void OnUpdateView() {
        super.OnUpdateView();
        getCurrentFragment().OnUpdateView();
    }

    @Override
    public void OnViewRemoved() {
        super.OnViewRemoved();
        if (aiFacesFragment != null) {
            aiFacesFragment.OnViewRemoved();
        }
        if (aiFacesBrowseFragment != null) {
            aiFacesBrowseFragment.OnViewRemoved();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (aiFacesFragment != null) {
            aiFacesFragment.setMenuVisibility(menuVisible);
        }
        if (aiFacesBrowseFragment != null) {
            aiFacesBrowseFragment.setMenuVisibility(menuVisible);
        }
    }

    /**
     * Adds rather than replaces, so earlier children stay in the container under the new one; the
     * fragment tag and back stack name are both the class name. The commit is asynchronous, so the
     * child is not yet attached when this returns.
     */
    protected void replaceFragment(BaseFragment fragment, boolean addToBackStack, boolean animate) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.faces_fragments_container, fragment, fragment.getClass().getName());
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();
    }

    public BaseFragment getCurrentFragment() {
        // findFragmentById returns the most recently added fragment in the container, which is the
        // one on top, or null before any child is added.
        return ((BaseFragment) getChildFragmentManager().findFragmentById(R.id.faces_fragments_container));
    }

    @Override
    public void onAiFaceClick(AiFace aiFace) {
        // Each click builds a new browse view for that face and stacks it over the list.
        aiFacesBrowseFragment = new AIFacesBrowseFragment();
        aiFacesBrowseFragment.setOnUpdateFavoriteStatusInActivityListener(this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SelectedFace", aiFace);
        aiFacesBrowseFragment.setArguments(bundle);
        replaceFragment(aiFacesBrowseFragment, true, true);
    }


    @Override
    public boolean onBackPressed() {

        if (alreadySelectedFaceFromDiscoverFilter != null) {
            // Opened straight into a face, so there is no list to go back to; the call still falls
            // through to the base handler's result.
            getActivity().finish();
        } else if (aiFacesBrowseFragment != null) {

            // The browse view gets the first chance to consume back; only if it declines is its
            // back stack entry popped.
            if (aiFacesBrowseFragment.onBackPressed()) {
                return true;
            } else {
                getChildFragmentManager().popBackStack();
                // Read before the reference is cleared below; when true the list reloads its faces
                // once the browse view is gone.
                final boolean shouldRefresh = aiFacesBrowseFragment.shouldRefreshFaces;

                aiFacesBrowseFragment.onNavigationUpdate(getString(R.string.title_AIPageFragment), true);
                // Clearing the reference makes the next back press take the list branch.
                aiFacesBrowseFragment = null;
                if (shouldRefresh) {
                    aiFacesFragment.reqestAIFaces(true);
                }
                return true;
            }
        } else {
            if (aiFacesFragment != null) {
                if (aiFacesFragment.onBackPressed()) {
                    return true;
                }
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void OnUnFavoriteItems(ArrayList<String> mediaIds) {
        if (onUpdateFavoriteStatusInActivityListener != null) {
            onUpdateFavoriteStatusInActivityListener.OnUnFavoriteItems(mediaIds);
        }
    }

    @Override
    public void OnFavoriteItems(ArrayList<String> mediaIds) {
        if (onUpdateFavoriteStatusInActivityListener != null) {
            onUpdateFavoriteStatusInActivityListener.OnFavoriteItems(mediaIds);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request 1000 with RESULT_OK reach the top child; every other result is
        // dropped and the base class is not called.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            if (getCurrentFragment() != null) {
                getCurrentFragment().onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
