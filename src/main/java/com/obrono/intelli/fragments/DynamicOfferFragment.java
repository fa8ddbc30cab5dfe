/*
 * Shows a purchasable offer read from the app's cache and starts its purchase. onCreate takes the
 * data store from the host BaseFragmentActivity and builds the filter for the purchase-done
 * broadcast. onViewCreated reads the cached DynamicOffer, and initOffer fills the title,
 * description, button, footer, image and timer from it. Tapping claim shows a progress dialog,
 * waits for any running subscription check, and starts the billing purchase on the UI thread. The
 * outcome arrives through PurchaseReceiver, registered in onResume, which removes the dialog and
 * then either clears the stored offer or shows an error.
 */
package com.obrono.intelli.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.intelli.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.HTMLTextView;
import com.obrono.intelli.entities.DynamicOffer;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.purchase.IabResult;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.google.android.material.button.MaterialButton;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.io.File;
import java.util.ArrayList;

public class DynamicOfferFragment extends BaseFragment
    implements View.OnClickListener {

  ArrayList<String> subscriptionPurchasesToCancel = new ArrayList<>();
  /**
   * The claim thread in onClick polls this flag. If it stays true, the purchase is only delayed by
   * about five seconds, not blocked.
   */
  public boolean checkingSubscription = false;
  @BindView(R.id.img_dynamic_offer_image)
  ImageView imgOffer;
  @BindView(R.id.btn_dynamic_offer_close)
  ImageButton btnClose;
  @BindView(R.id.tv_dynamic_offer_title)
  HTMLTextView textViewOfferTitle;
  @BindView(R.id.btn_dynamic_offer_claim)
  MaterialButton btnClaimOffer;
  @BindView(R.id.tv_dynamic_offer_description)
  HTMLTextView textViewDescription;
  @BindView(R.id.tv_offer_time)
  TextView offerTimeInText;
  @BindView(R.id.tv_offer_end)
  TextView offerEndText;
  @BindView(R.id.tv_dynamic_offer_footer)
  HTMLTextView textViewFooter;
  @BindView(R.id.dynamic_offer_timer)
  TickerView mTimerView;
  @BindView(R.id.layout_timer)
  LinearLayout timeLayout;
  @BindView(R.id.left_side_view)
  View leftView;
  @BindView(R.id.right_side_view)
  View rightView;
  /**
   * Loaded in onViewCreated and read again in onClick for the plan's product id, so a claim tap
   * relies on it being set.
   */
  DynamicOffer mDynamicOffer;
  DataStorage mDataStorage;
  /**
   * Only broadcasts with this filter's action reach PurchaseReceiver.
   */
  IntentFilter PurchaseFilter;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PurchaseFilter = new IntentFilter("com.obrono.intelli.PurchaseDone");
    // Casts the host activity, so this fragment can only live in a BaseFragmentActivity.
    // mDataStorage must be set here before onViewCreated reads the cached offer.
    mDataStorage = ((BaseFragmentActivity) getActivity()).mDataStorage;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflating with a null parent means the layout root's own layout parameters are not applied.
    View v = inflater.inflate(R.layout.fragment_dynamic_offer, null);
    // Fills the @BindView fields above from v; initOffer, onClick and onConfigurationChanged all
    // rely on them.
    ButterKnife.bind(this, v);
    return v;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mDynamicOffer = mDataStorage.readDynamicOfferFromCache();
    initOffer(mDynamicOffer);
  }

  public void initOffer(DynamicOffer mOffer) {
    // The image is optional: when no file exists at this fixed path, the ImageView keeps whatever
    // the layout gives it.
    File imgFile = new File("/storage/emulated/0/offer.jpg");
    if (imgFile.exists()) {
      imgOffer.setImageURI(Uri.fromFile(imgFile));
    }

    // On tablets the side spacer views show only in landscape and hide in portrait; on phones they
    // keep their layout visibility.
    if (AppUtil.bIsTablet(mContext)) {
      if (getResources().getConfiguration().orientation
          == Configuration.ORIENTATION_LANDSCAPE) {
        leftView.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.VISIBLE);
      } else if (getResources().getConfiguration().orientation
          == Configuration.ORIENTATION_PORTRAIT) {
        leftView.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
      }
    }

    textViewOfferTitle.setText(mOffer.getOfferTitle());
    textViewDescription.setText(mOffer.getOfferDescription());
    // toUpperCase() uses the device's default locale, so the casing can vary with the language
    // setting.
    btnClaimOffer.setText(mOffer.getButtonText().toUpperCase());

    // An empty footer note leaves the footer view's layout text in place rather than blanking it.
    if (!mOffer.getOfferFooterNote().isEmpty()) {
      textViewFooter.setText(mOffer.getOfferFooterNote());
    }

    btnClose.setOnClickListener(this);
    btnClaimOffer.setOnClickListener(this);

    if (mOffer.isShowCountDownTimer()) {
      // Remaining time in milliseconds is the stored expiry minus now. For example, an expiry of
      // 90,000,000 with a current time of 86,400,000 leaves 3,600,000 ms. The value turns negative
      // once the expiry has passed.
      final long timeLeftToExpire =
          SharedPrefUtil.getDynamicOfferTimePeriod(mContext) - System.currentTimeMillis();

      // Near expiry a live ticker is shown; otherwise only a day count appears as text.
      if (AppUtil.getHoursInMille(timeLeftToExpire) <= 24) {
        // TickerView needs a character list to animate text changes; this is the library's list
        // for US currency strings.
        mTimerView.setCharacterList(TickerUtils.getDefaultListForUSCurrency());

        // Ticks every 1000 ms from the remaining time down to zero, writing the formatted
        // remaining time into the ticker on each tick. onFinish does nothing, so the last shown
        // value stays.
        new CountDownTimer(timeLeftToExpire, 1000) {
          @Override
          public void onTick(long millis) {
            mTimerView.setText(AppUtil.getMillisInTime(millis));
          }

          @Override
          public void onFinish() {
          }
        }.start();
      } else {
        offerTimeInText.setVisibility(View.VISIBLE);
        offerTimeInText.setText(AppUtil.getDaysInMillis(timeLeftToExpire) + " " + "days");
        mTimerView.setVisibility(View.GONE);
      }
    } else {
      // Without a countdown the whole timer area is hidden and its background is turned white.
      offerTimeInText.setVisibility(View.GONE);
      mTimerView.setVisibility(View.GONE);
      offerEndText.setVisibility(View.GONE);
      timeLayout.setBackgroundColor(getResources().getColor(R.color.white));
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    mTracker.registerScreen("Dynamic Offer Screen");
    // The RECEIVER_NOT_EXPORTED constant exists from API 33 (TIRAMISU) and keeps other apps'
    // broadcasts out; older versions use the overload without flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      mContext.registerReceiver(PurchaseReceiver, PurchaseFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      mContext.registerReceiver(PurchaseReceiver, PurchaseFilter);
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    // The receiver is unregistered only when the activity is finishing, so it stays registered
    // through ordinary pauses.
    if (getActivity().isFinishing()) {
      mContext.unregisterReceiver(PurchaseReceiver);
    }
  }

  /**
   * Reads the response code, using 6 when the extra is absent, and wraps it in IabResult. It acts
   * only while the fragment is attached, since getString and the dialogs need a host.
   */
  BroadcastReceiver PurchaseReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
          int response = intent.getIntExtra("ResponseCode", 6);
          IabResult result = new IabResult(response);
          if (isAdded()) {
            // The progress dialog from the claim tap is removed for every outcome, including the
            // silent -1005 case below.
            vRemoveProgressDialog();

            if (!result.isFailure()) {
              handlePurchaseSuccess();
            } else //Purchase failed
            {
              if (result.getResponse() == -1005) //No dialog for this response code
              {
                return;
              }
              // The receiver's own parameter is also named mContext, so the fragment's context is
              // reached through DynamicOfferFragment.this. The error text is that format string
              // with the result message filled in.
              ShowDialog(
                  getString(R.string.billing_not_supported_title),
                  String.format(DynamicOfferFragment.this.mContext.getResources().getString(R.string.PurchaseError_msg), result.getMessage()),
                  getString(R.string.general_OK));
            }
          }
        }
      };

  /**
   * Turns the availability flag off, sets the stored time period and last-shown time to -1, and
   * deletes the cached offer. Only a LoggedIn user has the activity closed; for any other status
   * it stays open.
   */
  private void handlePurchaseSuccess() {
    SharedPrefUtil.setisDynamicOfferAvailable(mContext, false);
    SharedPrefUtil.setDynamicOfferTimePeriod(mContext,-1L);
    SharedPrefUtil.setDynamicOfferLastShown(mContext, -1L);
    mDataStorage.deleteDynamicOfferFromCache();

    final Enumeration.UserRegistrationStatus userRegistrationStatus =
        SharedPrefUtil.getUserRegistrationStatus(mContext);
    if (userRegistrationStatus == Enumeration.UserRegistrationStatus.LoggedIn) {
      getActivity().finish();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_dynamic_offer_close:
        getActivity().finish();
        break;
      case R.id.btn_dynamic_offer_claim:
        // The dialog stays up until PurchaseReceiver removes it.
        vShowProgressDialog(getString(R.string.general_please_wait), false);

        // The wait runs off the UI thread so that sleeping does not freeze the screen; the
        // purchase itself is posted back to the UI thread.
        new Thread(
            new Runnable() {
              public void run() {
                // Wait up to about 5 seconds while a subscription check is running
                for (int counter = 0;
                     checkingSubscription && counter <= 5000;
                     counter += 100) {
                  // The counter takes the values 0, 100, …, 5000, giving 51 sleeps of 100 ms,
                  // about 5.1 s. The loop ends early once checkingSubscription turns false, and
                  // either way the purchase goes ahead. An interrupt only prints the stack trace,
                  // and the loop continues.
                  try {
                    Thread.sleep(100);
                  } catch (InterruptedException e) {
                    e.printStackTrace();
                  }
                }

                getActivity()
                    .runOnUiThread(
                        new Runnable() {
                          @Override
                          public void run() {
                                mTracker.registerActionPerformed("Purchase", "Dynamic Offer Purchased");
                                // Looks up the product details by the offer's plan product id and
                                // starts the purchase for them.
                                mBillingHelper.purchaseItem(mBillingHelper.getProductDetails(mDynamicOffer.getPlanProductID()));
                                           }
                        });
              }
            })
            .start();

        break;

      default:
        break;
    }
  }

  /**
   * Reapplies initOffer's tablet rule, side views in landscape and none in portrait, when the
   * configuration changes without recreating the view.
   */
  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    if (AppUtil.bIsTablet(mContext)) {
      if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        leftView.setVisibility(View.VISIBLE);
        rightView.setVisibility(View.VISIBLE);
      } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        leftView.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
      }
    }
  }
}
