/*
 * ButterKnife binding for AiFacesFragment. The constructor assigns ten views from the source
 * layout to the fragment's fields. unbind drops the target reference and sets those same ten
 * fields back to null. Views assigned with findRequiredView are not cast; the others are checked
 * against the class passed in.
 */
package com.obrono.intelli.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrono.intelli.R;
import com.google.android.material.button.MaterialButton;

public class AiFacesFragment_ViewBinding implements Unbinder {
    private AiFacesFragment target;

    public AiFacesFragment_ViewBinding(AiFacesFragment target, View source) {
        this.target = target;

        // Every lookup is required, so the source layout must contain each id here or construction
        // fails.
        target.mRecyclerAiFaces = Utils.findRequiredViewAsType(source, R.id.recycler_ai_faces, "field 'mRecyclerAiFaces'", RecyclerView.class);
        target.mSyncingView = Utils.findRequiredView(source, R.id.syncing_view, "field 'mSyncingView'");
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_to_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mEmptyView = Utils.findRequiredView(source, R.id.layout_empty_view, "field 'mEmptyView'");
        target.btn_ai_faces_cancel = Utils.findRequiredViewAsType(source, R.id.btn_ai_faces_cancel, "field 'btn_ai_faces_cancel'", MaterialButton.class);
        target.btn_ai_faces_submit = Utils.findRequiredViewAsType(source, R.id.btn_ai_faces_submit, "field 'btn_ai_faces_submit'", MaterialButton.class);
        target.ll_ai_faces_buttons_container = Utils.findRequiredView(source, R.id.ll_ai_faces_buttons_container, "field 'll_ai_faces_buttons_container'");
        target.no_permission_error = Utils.findRequiredView(source, R.id.no_permission_error, "field 'no_permission_error'");
        // btnEmptyViewAction is checked only as a TextView, so any TextView-based view with this
        // id satisfies it.
        target.btnEmptyViewAction = Utils.findRequiredViewAsType(source, R.id.btn_empty_view_action, "field 'btnEmptyViewAction'", TextView.class);
        target.tvEmptyText = Utils.findRequiredViewAsType(source, R.id.text_empty, "field 'tvEmptyText'", TextView.class);
    }

    @Override
    public void unbind() {
        AiFacesFragment target = this.target;
        // Guards against a double unbind: target becomes null on the first call, and a second call
        // throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerAiFaces = null;
        target.mSyncingView = null;
        target.mSwipeRefreshLayout = null;
        target.mEmptyView = null;
        target.btn_ai_faces_cancel = null;
        target.btn_ai_faces_submit = null;
        target.ll_ai_faces_buttons_container = null;
        target.no_permission_error = null;
        target.btnEmptyViewAction = null;
        target.tvEmptyText = null;
    }
}
