/*
 * Hosts an AI tab whose container first shows a tag list fragment, then stacks a browse fragment
 * on top when a tag is clicked or a search is submitted by typing, by picking a suggestion or by
 * voice. Both routes pass their input to the browse fragment as a Bundle argument, "TagSearched"
 * for a tag and "SearchQuery" for text, and put it on the child back stack. Back presses unwind
 * that stack, restore the title and may reload the tags. Visibility, removal and favorite-status
 * events are passed down to the child fragments or up to a listener set from outside.
 */
package com.obrono.intelli.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentTransaction;

import com.alexvasilkov.android.commons.ui.Views;
import com.obrono.intelli.R;
import com.obrono.intelli.activities.AIActivity;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.entities.ai.SmartTag;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;

/**
 * Serves as the tag listener for its tag fragment and as the favorite-status listener for each
 * browse fragment it creates, so those child fragments report to this tab.
 */
public class AITabFragment extends BaseFragment implements AITagsFragment.TagClickedListener, BaseDiscoverFragment.OnUpdateFavoriteStatusInActivityListener {

    /**
     * Set only while a browse screen is open; onBackPressed clears it after popping, so the next
     * tag click or search builds a new instance.
     */
    private AIBrowseFragment aiBrowseFragment;
    private AITagsFragment aiFragment;

    private BaseDiscoverFragment.RetrievingViewsListener viewsListener;

    protected MaterialSearchView searchView;

    private BaseDiscoverFragment.OnUpdateFavoriteStatusInActivityListener onUpdateFavoriteStatusInActivityListener;

    public void setOnUpdateFavoriteStatusInActivityListener(BaseDiscoverFragment.OnUpdateFavoriteStatusInActivityListener onUpdateFavoriteStatusInActivityListener) {
        this.onUpdateFavoriteStatusInActivityListener = onUpdateFavoriteStatusInActivityListener;
    }

    /**
     * True when the browse screen was opened by a text or voice search, false when it was opened
     * by a tag click; onBackPressed plays the reversed tag animation only in the tag case.
     */
    private boolean searchTags = false;
    /**
     * Copied from the browse fragment when back is pressed, used to schedule a tag reload, then
     * reset to false.
     */
    private boolean shouldRefreshTag = false;
    /**
     * Set in onCreate so the tag fragment is added once, on the first view creation; a retained
     * instance does not run onCreate again, so it is not added a second time.
     */
    private boolean shouldAddFragment = false;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with IllegalStateException if the host activity does not
            // implement the listener interface.
            viewsListener = (BaseDiscoverFragment.RetrievingViewsListener) getActivity();
        } catch (ClassCastException e) {
            throw new IllegalStateException(getActivity().toString()
                    + " must implement RetrievingViewsListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Removing the support library's saved fragment state stops old child fragments from being
        // restored, so the newly built tag fragment is the only one added.
        if (savedInstanceState != null) {
            if (savedInstanceState.get("android:support:fragments") != null) {
                savedInstanceState.remove("android:support:fragments");
            }
        }
        super.onCreate(savedInstanceState);
        // Kept across configuration changes, so the child fragment fields survive and onCreate
        // does not rebuild them.
        setRetainInstance(true);
        shouldAddFragment = true;

        aiFragment = new AITagsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //inflate the rootview Tab and set it to rootView1
        View rootView1 = LayoutInflater.from(mContext).inflate(R.layout.fragment_aitab, null);

        aiFragment.setTagClickedListener(this);

        // Added without the back stack, so a back press on the tag screen falls through to the
        // base handling.
        if (shouldAddFragment) {
            shouldAddFragment = false;
            replaceFragment(aiFragment, false, false);
        }

        return rootView1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The search view is found in the activity's layout, not in this fragment's view.
        searchView = Views.find(getActivity(), R.id.search_view);
        initSearch();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);

        if (aiFragment != null) {
            aiFragment.setMenuVisibility(visible);
        }

        if (aiBrowseFragment != null) {
            aiBrowseFragment.setMenuVisibility(visible);
        }
    }

    @Override
    public void OnUpdateView() {
        super.OnUpdateView();
        this.getCurrentFragment().OnUpdateView();
    }

    @Override
    public void OnViewRemoved() {
        super.OnViewRemoved();
        if (searchView != null) {
            if (searchView.isSearchOpen()) {
                searchView.closeSearch();
            }
        }

        if (aiFragment != null) {
            aiFragment.OnViewRemoved();
        }

        if (aiBrowseFragment != null) {
            aiBrowseFragment.OnViewRemoved();
        }
    }

    /**
     * Adds the fragment on top of the container, optionally animated and put on the back stack
     *
     * @param fragment       fragment to add
     * @param addToBackStack whether the transaction is added to the back stack
     * @param animate        whether a fade animation is used
     */
    protected void replaceFragment(BaseFragment fragment, boolean addToBackStack, boolean animate) {
        // Skips the transaction when this fragment is not attached, because the child fragment
        // manager is only usable while it is attached.
        if (!isAdded()) {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Uses add rather than replace, so the tag fragment stays under the browse fragment and
        // shows again after popBackStack; the class name serves as both the tag and the back-stack
        // entry name.
        transaction.add(R.id.container, fragment, fragment.getClass().getName());

        if (animate) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();
    }

    @Override
    public boolean onBackPressed() {

        // A visible showcase on the tag fragment takes the back press before anything else.
        if (aiFragment != null) {
            if (aiFragment.sequence.isShowCaseVisibile()) {
                aiFragment.onBackPressed();
                return true;
            }
        }

        // The browse fragment may consume the back press itself; if it does not, this tab pops it
        // and returns to the tags.
        if (aiBrowseFragment != null) {
            if (aiBrowseFragment.onBackPressed()) {
                return true;
            } else {
                getChildFragmentManager().popBackStack();
                // Called while the reference is still set, to reset the title to the AI page
                // title.
                aiBrowseFragment.onNavigationUpdate(getString(R.string.title_AIPageFragment), true);

                shouldRefreshTag = aiBrowseFragment.shouldRefreshTags;
                aiBrowseFragment = null;

                if (!searchTags) {
                    aiFragment.animateTagsReversed();
                }

                if (shouldRefreshTag) {
                    // The 500 ms delay lets the pop and the reversed animation start before the
                    // tags are requested again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            aiFragment.requestTags(true);
                        }
                    }, 500);
                }

                shouldRefreshTag = false;

                return true;
            }
        } else {
            // With no browse screen open, the base class decides what back does.
            return super.onBackPressed();
        }
    }

    @Override
    public void onTagClickedListener(SmartTag smartTag) {

        searchTags = false;

        // An existing browse fragment is reused and only gets new arguments.
        if(aiBrowseFragment == null){
            aiBrowseFragment = new AIBrowseFragment();
            aiBrowseFragment.setOnUpdateFavoriteStatusInActivityListener(this);
        }
        Bundle data = new Bundle();
        data.putSerializable("TagSearched", smartTag);
        aiBrowseFragment.setArguments(data);
        replaceFragment(aiBrowseFragment, true, true);
    }

    public BaseFragment getCurrentFragment() {

        // Returns the fragment added most recently to the container, which is the browse fragment
        // while it is open and the tag fragment otherwise.
        return (BaseFragment) this.getChildFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles voice results: the first match is put into the search box without submitting it
        // (false), then searched explicitly; an empty list or empty text does nothing.
        if (requestCode == MaterialSearchView.REQUEST_VOICE && resultCode == Activity.RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            if (matches != null && matches.size() > 0) {
                String searchWrd = matches.get(0);
                if (!TextUtils.isEmpty(searchWrd)) {
                    searchView.setQuery(searchWrd, false);
                    submitSearch(searchWrd);
                }
            }

            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public MaterialSearchView getSearchView() {
        return searchView;
    }

    public void submitSearch(String searchQuery) {

        searchTags = true;
        if (aiBrowseFragment == null) {
            aiBrowseFragment = new AIBrowseFragment();
            aiBrowseFragment.setOnUpdateFavoriteStatusInActivityListener(this);
        }

        // If the browse screen is already showing, the query goes through updateArguments instead
        // of a second transaction.
        if (!aiBrowseFragment.isVisible()) {
            Bundle data = new Bundle();
            data.putString("SearchQuery", searchQuery);
            aiBrowseFragment.setArguments(data);
            replaceFragment(aiBrowseFragment, true, true);
        } else {
            aiBrowseFragment.updateArguments(searchQuery);
        }

        // Clears focus and closes the overlay so the results can be seen.
        searchView.clearFocus();
        if (searchView.isSearchOpen())
            searchView.closeSearch();
    }

    private void initSearch() {

        // Opens and closes over 1000 ms with the voice button enabled; recognizer results come
        // back through onActivityResult.
        searchView.setAnimationDuration(1000);
        searchView.setVoiceSearch(true);
        searchView.setVoiceIcon(getResources().getDrawable(R.drawable.ic_microphone));

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                submitSearch(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing does nothing until the query is submitted; returning true marks the event
                // as handled.
                return true;
            }
        });

        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A clicked suggestion is submitted as the string form of its adapter item.
                String query = adapterView.getItemAtPosition(i).toString();
                submitSearch(query);
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

                ((AIActivity) getActivity()).switchAppBarOnOff(true);
            }

            @Override
            public void onSearchViewClosed() {
                ((AIActivity) getActivity()).switchAppBarOnOff(false);
            }
        });
    }

    @Override
    public void OnUnFavoriteItems(ArrayList<String> unFavoriteMediaIds) {
        // Favorite changes from the browse fragment are passed up only when a listener has been
        // set; otherwise they are dropped.
        if (onUpdateFavoriteStatusInActivityListener != null) {
            onUpdateFavoriteStatusInActivityListener.OnUnFavoriteItems(unFavoriteMediaIds);
        }
    }

    @Override
    public void OnFavoriteItems(ArrayList<String> favoriteMediaIds) {
        if (onUpdateFavoriteStatusInActivityListener != null) {
            onUpdateFavoriteStatusInActivityListener.OnFavoriteItems(favoriteMediaIds);
        }
    }
}
