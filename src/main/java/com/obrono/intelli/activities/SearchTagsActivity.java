/*
 * Full-screen tag picker opened over a fragment with a circular reveal. The caller passes a filter
 * list, the reveal geometry and a selected emoji id, and the activity shows those filters in a
 * three-column grid once the reveal ends. Submitting a query fetches matching tags through
 * SearchTag_API on a background thread, and results return to the main thread through a Handler,
 * which switches the grid to one column. Picking a filter returns its tags as a RESULT_OK intent.
 * A span count of 1 is the shared marker that search results are showing, and onBackPressed relies
 * on it.
 */
package com.obrono.intelli.activities;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.intelli.R;
import com.obrono.intelli.adapters.SearchFilterAdapter;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.BottomMenu.EmojiFilter;
import com.obrono.intelli.customviews.BottomMenu.TagFilter;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.zoolz_inteli_apis.SearchTag_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.thair.customviews.bottommenufilters.Filter;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

public class SearchTagsActivity extends BaseFragmentActivity implements SearchFilterAdapter.OnTagSelectedListener {

    @BindView(R.id.search_filter_recycler)
    RecyclerView recyclerView;

    @BindView(R.id.filter_search_view)
    SearchView searchView;


    @BindView(R.id.rootLayout)
    LinearLayout rootView;

    @BindView(R.id.loading_indicator)
    View loadingIndicator;

    @BindView(R.id.error_text_view)
    TextView errorTextView;


    private SearchFilterAdapter searchFilterAdapter;
    /**
     * Centre and final radius of the reveal circle, in pixels, taken from the intent extras with a
     * default of 0; the same values drive both the opening and the closing animation.
     */
    private int revealX, revealY, endRadius;
    /**
     * The filters passed in by the caller, kept so that back from search results can show them
     * again.
     */
    private ArrayList<Filter> thingsFilter;
    public static final String EXTRA_IS_MULTIPLE_TAGS = "isMultipleTags";
    public static final String EXTRA_SELECTED_EMOJI_FILTER_ID = "selectedEmojiFilterId";
    public static final String EXTRA_SELECTED_TAGS = "mTag";
    private GridLayoutManager gridLayoutManager;
    private Handler handler;
    private int latestRequestId;
    private String selectedEmojiId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        shouldHandleRotation=false;
        super.onCreate(savedInstanceState);
        getTheme().applyStyle(R.style.Transparent, true);
        setContentView(R.layout.activity_search_tags);
        handler = new Handler();
        ButterKnife.bind(this);
        // Without extras there is nothing to show, so the activity finishes, and the isFinishing()
        // check below then skips view setup.
        if (getIntent() != null && getIntent().getExtras() != null) {
            getDataFromIntent();
            ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // The reveal needs rootView laid out with a size, so it starts on the first global
                // layout. The listener then removes itself so that later layouts do not replay the
                // animation.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        revealStartActivity();
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            } else {
                finish();
            }
        } else {
            finish();
        }

        if(!isFinishing()){
            setupViews();
        }
        mTracker.registerScreen("SearchEmojis Screen");
    }


    private void getDataFromIntent() {
        Bundle args = getIntent().getExtras();
        // Unchecked cast: the extra must be the ArrayList<Filter> that startActivityForResult
        // stores under tagsList. Missing int extras default to 0.
        thingsFilter = (ArrayList<Filter>) args.getSerializable("tagsList");
        revealX = args.getInt("revealX", 0);
        revealY = args.getInt("revealY", 0);
        endRadius = args.getInt("endRadius", 0);
        selectedEmojiId = args.getString(EXTRA_SELECTED_EMOJI_FILTER_ID);
    }


    private void setupViews() {
        addToolbar(R.id.toolbar, "", true);

        // android.widget.SearchView exposes no accessor for its text field, so the field is found
        // by the framework id search_src_text and its text is coloured white.
        EditText searchEditText = (EditText) searchView.findViewById(getResources().getIdentifier("android:id/search_src_text", null, null));
        searchEditText.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        searchFilterAdapter = new SearchFilterAdapter(mContext, this);
        recyclerView.setAdapter(searchFilterAdapter);
        recyclerView.setItemAnimator(new SlideInUpAnimator());

        // Three columns for the initial filter grid; requestTags switches to a single column for
        // text results.
        gridLayoutManager = new GridLayoutManager(mContext, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                closeKeyBoard();
                searchView.clearFocus();
                if (AppUtil.isInternetConnectionsAvailble(mContext)) {
                    requestTags(query);
                }
                else {
                    showToast(getString(R.string.connection_NoInternetConnection));
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling, and no
                // request is sent until submit.
                return false;
            }
        });
    }



    /**
     * Shows the loader and hides any earlier error, then sets the query and listener and sends the
     * request on a new thread. Both callbacks post their view changes through handler, which was
     * created on the main thread in onCreate, because views may only be changed there.
     */
    private void requestTags(String query) {
        loadingIndicator.setVisibility(View.VISIBLE);
        errorTextView.setVisibility(View.GONE);
        final int requestId = ++latestRequestId;
        final SearchTag_API api = new SearchTag_API(mContext);
        api.setHeaderParameters();
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                api.setSearchQueryt(query);
                api.setListener(new ResponseListener() {
                    @Override
                    public void onSuccessResponse(final ServerResponse response) {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (requestId != latestRequestId) {
                                    return;
                                }
                                loadingIndicator.setVisibility(View.GONE);
                                // The success data is expected to be a String[] of tag names. Each
                                // name becomes a TagFilter, so an empty array yields an empty
                                // list.
                                String[] tags = (String[]) response.getData();
                                // Span 1 turns the grid into a single-column list and tells
                                // onBackPressed that search results are showing.
                                gridLayoutManager.setSpanCount(1);
                                ArrayList<Filter> tagsFilter = new ArrayList<>();
                                for (String tag : tags) {
                                    TagFilter tagFilter = new TagFilter();
                                    tagFilter.setTag(tag);
                                    tagsFilter.add(tagFilter);
                                }
                                // On an empty result, the old items are cleared and the no-data
                                // message is shown; updateItems still runs afterwards with the
                                // empty list.
                                if (tagsFilter.size() == 0) {
                                    searchFilterAdapter.removeItems();
                                    errorTextView.setText(R.string.tag_search_no_data);
                                    errorTextView.setVisibility(View.VISIBLE);

                                } else {
                                    errorTextView.setVisibility(View.GONE);
                                }
                                searchFilterAdapter.updateItems(tagsFilter);
                            }
                        });
                    }

                    @Override
                    public void onFailedResponse(ServerResponse response) {
                        super.onFailedResponse(response);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (requestId != latestRequestId) {
                                    return;
                                }
                                loadingIndicator.setVisibility(View.GONE);
                                // A failure clears the list and shows an error message, and sets
                                // span 1 so that back restores the original filters.
                                gridLayoutManager.setSpanCount(1);
                                searchFilterAdapter.removeItems();
                                errorTextView.setText(getString(R.string.Search_emojis_failed));
                                errorTextView.setVisibility(View.VISIBLE);
                            }
                        });
                    }


                });
                api.sendRequest();

            }
        });
        thread.start();
    }

    private void revealStartActivity() {
        // Grows a circle centred at (revealX, revealY) from radius 0 to endRadius over 500 ms;
        // with endRadius 0, the circle never grows.
        Animator anim = ViewAnimationUtils.createCircularReveal(
                rootView,
                revealX,
                revealY,
                0,
                endRadius);
        anim.setDuration(500);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The filters are loaded only after the reveal ends, and the selected emoji id is
                // handed to the adapter before the items are.
                searchFilterAdapter.setSelectedEmojiId(selectedEmojiId);
                searchFilterAdapter.updateItems(thingsFilter);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    @Override
    public void onBackPressed() {

        // A span count of 1 means search results are showing. In that case back restores the
        // three-column grid, the original filters and an empty query instead of leaving.
        if (gridLayoutManager.getSpanCount() == 1) {
            gridLayoutManager.setSpanCount(3);
            searchFilterAdapter.updateItems(thingsFilter);
            closeKeyBoard();
            searchView.setQuery("", false);
            errorTextView.setVisibility(View.GONE);
        } else {
            revealFinishActivity();
        }
    }


    private void revealFinishActivity() {

        // Reverse of the opening reveal: the circle shrinks from endRadius to 0 over 500 ms, then
        // the root is hidden and the activity finishes with no transition animation.
        Animator anim = ViewAnimationUtils.createCircularReveal(
                rootView,
                revealX,
                revealY,
                endRadius,
                0);
        anim.setDuration(500);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rootView.setVisibility(View.INVISIBLE);
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();

    }

    /**
     * Copies the filters so the caller's list is untouched, then drops the first entry when it is
     * a search filter. The list must hold at least one item, because get(0) is read
     * unconditionally. overridePendingTransition(0, 0) turns off the default animation, so only
     * the circular reveal is seen.
     */
    public static void startActivityForResult(Fragment fragment, int RequestCode, ArrayList<Filter> tagFilters,
                                              int revealX, int revealY, int endRadius, String selectedEmojiId) {

        ArrayList<Filter> filtersList = new ArrayList<Filter>();
        filtersList.addAll(tagFilters);
        if(filtersList.get(0).getIsSearchFilter()){
            filtersList.remove(0);
        }
        Intent intent = new Intent(fragment.getContext(), SearchTagsActivity.class);
        intent.putExtra("tagsList", filtersList);
        intent.putExtra("revealX", revealX);
        intent.putExtra("revealY", revealY);
        intent.putExtra("endRadius", endRadius);
        intent.putExtra(EXTRA_SELECTED_EMOJI_FILTER_ID, selectedEmojiId);
        fragment.startActivityForResult(intent, RequestCode);
        fragment.getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onTagSelected(Filter selectedFilter) {
        Intent result = new Intent();
        ArrayList<String> mTags = new ArrayList<>();
        // An emoji filter returns all of its emoji's tags, with the multiple flag set to true and
        // the filter's id. A tag filter returns a one-element list with the flag set to false. Any
        // other Filter type returns an empty list and no flag.
        if (selectedFilter instanceof EmojiFilter) {
            EmojiFilter selectedEmijiFilter = (EmojiFilter) selectedFilter;
            mTags.addAll(selectedEmijiFilter.getLifeEmojiObject().getTags());
            result.putExtra(EXTRA_IS_MULTIPLE_TAGS, true);
            result.putExtra(EXTRA_SELECTED_EMOJI_FILTER_ID, selectedEmijiFilter.getId());
        } else if (selectedFilter instanceof TagFilter) {
            mTags.add(((TagFilter) selectedFilter).getTag());
            result.putExtra(EXTRA_IS_MULTIPLE_TAGS, false);
        }
        result.putExtra(EXTRA_SELECTED_TAGS, mTags);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    private void closeKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }
}
