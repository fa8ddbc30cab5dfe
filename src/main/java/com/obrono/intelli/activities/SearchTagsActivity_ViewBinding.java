/*
 * Sets SearchTagsActivity's view fields from views found under the activity's decor view or under
 * a given root. It fails if a required view is missing or has the wrong type, and it clears the
 * fields again on unbind.
 */
package com.obrono.intelli.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;

public class SearchTagsActivity_ViewBinding implements Unbinder {
  private SearchTagsActivity target;

  public SearchTagsActivity_ViewBinding(SearchTagsActivity target) {
    // Without an explicit root, views are looked up in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public SearchTagsActivity_ViewBinding(SearchTagsActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.search_filter_recycler, "field 'recyclerView'", RecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.filter_search_view, "field 'searchView'", SearchView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootView'", LinearLayout.class);
    target.loadingIndicator = Utils.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    target.errorTextView = Utils.findRequiredViewAsType(source, R.id.error_text_view, "field 'errorTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchTagsActivity target = this.target;
    // unbind may run only once: the target is cleared on the first call, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.searchView = null;
    target.rootView = null;
    target.loadingIndicator = null;
    target.errorTextView = null;
  }
}
