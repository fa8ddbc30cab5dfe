package com.obrono.intelli.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A BaseFragment that shows a framework (android.preference) preference hierarchy inflated from an
 * XML resource, in a ListView that fills the fragment. Row clicks reach each Preference's own
 * click and change listeners, as on a framework PreferenceFragment.
 * <p>
 * The framework only inflates preference XML through PreferenceManager members that are not in
 * the public SDK (its constructor and inflateFromResource), so they are called by reflection.
 */
public class BasePreferenceFragment extends BaseFragment {

    /**
     * First request code handed to preferences that start activities for a result; the same
     * value the framework PreferenceFragment uses.
     */
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager mPreferenceManager;
    private PreferenceScreen mPreferenceScreen;
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = new ListView(mContext);
        mListView.setId(android.R.id.list);
        mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Screens are stacked with add() in one container, so the list is opaque and takes the
        // touches that would otherwise reach the screen underneath.
        TypedValue background = new TypedValue();
        if (mContext.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true)) {
            mListView.setBackgroundColor(background.data);
        }
        mListView.setClickable(true);
        return mListView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindPreferences();
    }

    @Override
    public void onDestroyView() {
        mListView = null;
        super.onDestroyView();
    }

    /**
     * Inflates the XML into the hierarchy; a second call adds its preferences to the first. Call
     * it from onCreate or later, before any findPreference.
     */
    public void addPreferencesFromResource(int preferencesResId) {
        if (mPreferenceManager == null) {
            mPreferenceManager = newPreferenceManager(getActivity());
        }
        mPreferenceScreen = inflateFromResource(mPreferenceManager, mContext, preferencesResId, mPreferenceScreen);
        bindPreferences();
    }

    /**
     * Searches the whole hierarchy by key; null when nothing is inflated yet or no preference has
     * that key.
     */
    public Preference findPreference(CharSequence key) {
        if (mPreferenceScreen == null) {
            return null;
        }
        return mPreferenceScreen.findPreference(key);
    }

    public PreferenceScreen getPreferenceScreen() {
        return mPreferenceScreen;
    }

    /**
     * Attaches the hierarchy to the list once both exist. The screen becomes the list's item click
     * listener and keeps the rows in step with later additions and removals.
     */
    private void bindPreferences() {
        if (mPreferenceScreen != null && mListView != null) {
            mPreferenceScreen.bind(mListView);
        }
    }

    private static PreferenceManager newPreferenceManager(Activity activity) {
        try {
            Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            return constructor.newInstance(activity, FIRST_REQUEST_CODE);
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("PreferenceManager cannot be created", e);
        }
    }

    private static PreferenceScreen inflateFromResource(PreferenceManager manager, Context context, int resId, PreferenceScreen root) {
        try {
            Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
            inflate.setAccessible(true);
            return (PreferenceScreen) inflate.invoke(manager, context, resId, root);
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Preferences cannot be inflated", e);
        }
    }

    /**
     * Passes on the inflater's own failure, such as a bad XML element, instead of the reflection
     * wrapper.
     */
    private static RuntimeException rethrow(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) {
            return (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return new IllegalStateException(cause);
    }
}
