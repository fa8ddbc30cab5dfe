/*
 * Hosts the store screen's child fragments in one container, with a shared bottom button below
 * them. It first adds a StoreFragment. When a child asks through StoreContainerListener, it stacks
 * the plan-frequency fragment on top. A click on the bottom button is passed to whichever child is
 * in the container, and the button's text, color and icon change to match that child. Back presses
 * pop the stacked child before falling through to the base class. A successful purchase sends the
 * user to the wizard or to the dashboard, depending on registration status.
 */
package com.obrono.intelli.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.intelli.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.activities.InitialWizardActivity;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.listeners.StoreContainerListener;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

public class StoreContainerFragment extends BaseFragment implements StoreContainerListener, View.OnClickListener {
    @BindView(R.id.store_bottom_btn_layout)
    LinearLayout btnGeneralStoreLayout;
    @BindView(R.id.store_bottom_btn)
    MaterialButton btnGeneralStore;
    /**
     * Filled in onAttach from the host activity. If the activity does not implement the interface,
     * the cast failure is only logged and this stays null.
     */
    private BaseDiscoverFragment.RetrievingViewsListener viewsListener;
    /**
     * Created once in onCreate and reused on every trip to the frequency step. Because the
     * instance is retained, it survives configuration changes.
     */
    StorePlanFrequencyFragment mStorePlanFrequencyFragment;

    /**
     * store fragment
     */
    private StoreFragment storeFragment;

    /**
     * Subscription purchases that should be cancelled
     */
    private ArrayList<String> subscriptionPurchasesToCancel = new ArrayList<>();

    /**
     * Whether subscriptions are currently being checked
     */
    private boolean checkingSubscription = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            viewsListener = (BaseDiscoverFragment.RetrievingViewsListener) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dropping the saved child fragment-manager state before super.onCreate keeps old children
        // from being restored. The fresh instances created below are then the only ones added to
        // the container.
        if (savedInstanceState != null && savedInstanceState.get("android:support:fragments") != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and so storeFragment and mStorePlanFrequencyFragment,
        // across configuration changes instead of recreating them.
        setRetainInstance(true);
        storeFragment = new StoreFragment();
        mStorePlanFrequencyFragment = new StorePlanFrequencyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_container_fragment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The store fragment is added first and put on the back stack. While it is alone the
        // back-stack count is 1, and onBackPressed relies on that count.
        if (!storeFragment.isAdded()) {
            replaceFragment(storeFragment, true);
        }
        storeFragment.setStoreContainerListener(this);
        mStorePlanFrequencyFragment.setStoreContainerListener(this);
        btnGeneralStore.setIcon(null);
        // In the AOS flavor the button is hidden and gets no click listener, so children's
        // onGeneralButtonClick is never triggered from here.
        if (AppUtil.isAOSFlavor()) {
            btnGeneralStore.setVisibility(View.GONE);
        } else {
            btnGeneralStore.setOnClickListener(this);
            handleCoordinatorLayoutBehaviorForView(btnGeneralStoreLayout);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        btnGeneralStoreLayout.setPadding(0, 0, 0, 0);
        handleCoordinatorLayoutBehaviorForView(btnGeneralStoreLayout);
    }

    @Override
    public boolean onBackPressed() {
        boolean resultBoolean = false;
        // A count above 1 means a child is stacked over the store fragment. With only the store
        // fragment the count is 1 and the base class handles back. After the frequency step is
        // shown the count is 2, so the top entry is popped instead.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            getChildFragmentManager().popBackStack();
            resultBoolean = true;
            // storeFragment is passed directly because popBackStack runs asynchronously. At this
            // point the container still holds the fragment being popped.
            setStorebtnApperance(this.storeFragment);
        } else {
            resultBoolean = super.onBackPressed();
        }
        return resultBoolean;
    }

    /**
     * Adds rather than replaces, so the earlier child stays in the manager beneath the new one.
     * The class name serves as both the fragment tag and the back-stack entry name.
     */
    public void replaceFragment(BaseFragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.fragmentContainer, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();
    }

    // Override Function
    @Override
    public void OnUpdateView() {
        super.OnUpdateView();
        mTracker.registerScreen("Store Screen");

        // A null child means nothing is in the container. Detaching and reattaching this fragment
        // then rebuilds its view, and onViewCreated adds the store fragment again.
        if ((BaseFragment) getCurrentFragment() != null) {
            ((BaseFragment) getCurrentFragment()).OnUpdateView();
        } else if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }

        try {
            // Any failure here is only logged, so the toolbar and title updates below still run.
            viewsListener.getBottomFiltersMenu().setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewsListener.setToolbarHomeAsBack(false);
        getActivity().setTitle("");
    }

    @Override
    public void OnViewRemoved() {
        super.OnViewRemoved();

        Fragment currentFragment = (Fragment) getCurrentFragment();
        // Notify the store fragment when a store fragment is currently shown
        if (currentFragment instanceof BaseStoreFragment) {
            storeFragment.OnViewRemoved();
        }
    }

    @Override
    public boolean checkingSubscription() {
        return this.checkingSubscription;
    }

    /**
     * The icon is cleared first. The frequency step gets a red "buy now" button with no icon. A
     * BaseStoreFragment gets an accent-colored "proceed" button with a white arrow after the text.
     * Any other fragment only loses the icon, and its text and color stay as they were.
     */
    public void setStorebtnApperance(Fragment fragmentBase) {
        btnGeneralStore.setIcon(null);
        if (fragmentBase instanceof StorePlanFrequencyFragment) {
            btnGeneralStore.setText(getString(R.string.buy_now_btn));
            btnGeneralStore.setBackgroundColor(getResources().getColor(R.color.holo_red_dark));
            btnGeneralStore.setIcon(null);

        } else {
            if (fragmentBase instanceof BaseStoreFragment) {
                btnGeneralStore.setText(getString(R.string.store_proceed_btn));
                btnGeneralStore.setBackgroundColor(AppResUtil.getAccentColor(mContext));
                btnGeneralStore.setIcon(ContextCompat.getDrawable(mContext, R.drawable.left_arrow_next));
                btnGeneralStore.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_END);
                btnGeneralStore.setIconTint(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.white)));
                btnGeneralStore.setIconPadding(getResources().getDimensionPixelSize(R.dimen._4sdp));
            }
        }
    }

    @Override
    public ArrayList<String> subscriptionPurchasesToCancel() {
        // Returns the field's own list rather than a copy, so changes made by any caller are seen
        // by all.
        return this.subscriptionPurchasesToCancel;
    }

    @Override
    public void onBuyDoneSuccessfully() {
        // Only these two registration statuses cause navigation; any other status leaves the
        // screen as it is.
        if (SharedPrefUtil.getUserRegistrationStatus(mContext) == Enumeration.UserRegistrationStatus.StillAtInitialWizard) {
            // Return to the initial wizard
            Intent intent = new Intent(mContext, InitialWizardActivity.class);
            // CLEAR_TOP returns to an existing wizard instance in the task and removes the
            // activities above it.
            startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else if (SharedPrefUtil.getUserRegistrationStatus(mContext) == Enumeration.UserRegistrationStatus.LoggedIn) {
            SharedPrefUtil.setshouldRefreshDashboard(mContext, true);
            // Pops the frequency step so the store fragment is shown when the user comes back to
            // this screen.
            if (getChildFragmentManager().getBackStackEntryCount() > 1) {
                onBackPressed();
            }
            Intent selectTabIntent = new Intent(mContext, DashboardActivity.class);
            selectTabIntent.putExtra("selected_tab_name", "DashboardFragment");
            // These flags bring an existing dashboard instance to the front and reuse it instead
            // of stacking a new one.
            selectTabIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mContext.startActivity(selectTabIntent);
        }
    }

    @Override
    public void setStoreButtonEnabled(boolean status, int colorID) {
        // colorID goes straight to setBackgroundColor, so callers must pass a resolved color
        // value, not a resource id.
        btnGeneralStore.setEnabled(status);
        btnGeneralStore.setBackgroundColor(colorID);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.store_bottom_btn) {
            // Forward the click to the fragment currently shown
            onGeneralButtonClick currentFragment = getCurrentFragment();
            currentFragment.onGeneralButtonClick();
        }
    }

    public onGeneralButtonClick getCurrentFragment() {
        return (onGeneralButtonClick) getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Override
    public void onReplaceToPlanFrequencyFragment(Bundle args) {
        // With null args the fragment keeps whatever arguments it was given on an earlier visit.
        if (args != null) {
            mStorePlanFrequencyFragment.setArguments(args);
        }
        replaceFragment(mStorePlanFrequencyFragment, true);
        setStorebtnApperance(mStorePlanFrequencyFragment);
    }

    /**
     * Implemented by each child shown in the container, so the shared bottom button can trigger
     * that child's main action.
     */
    public interface onGeneralButtonClick {
        void onGeneralButtonClick();
    }
}
