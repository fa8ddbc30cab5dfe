/*
 * Turns store purchases into server-side plan activations. From a list of purchases it picks one
 * plan subscription, the one with the largest capacity. It then compares that capacity with the
 * current plan capacity and account status to decide whether to send it. A purchase that goes
 * ahead is stored as Pending in a token-keyed map kept by DataStorage, then posted to the purchase
 * API on a new thread. The server response moves the stored state to Purchased or
 * DuplicatePurchase, or leaves it Pending. On success the account status is reset and user info
 * refetched, and the listener overload also reports success or failure to its caller.
 */
package com.obrono.intelli.purchase;

import android.content.Context;

import com.obrono.intelli.billing.BillingHelper;
import com.obrono.intelli.constants.AppConstants;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.G9Log;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.PlanInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.zoolz_inteli_apis.AndroidPurchase_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;
import com.myapp.base.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PurchaseManager {
    private String RemoveAds = "removeads";

    private boolean IsAmazon1;

    /**
     * Set true just before the worker thread starts and false after its loop ends. It is public so
     * other code can check for an active send.
     */
    public boolean SendingTransactions = false;
    public boolean PendingTransactions = false;
    private MySharedPreferences oMySharedPreferences;

    private Context mContext;
    private UserInfoUtil mUserInfo;
    private PlanInfoUtil mPlanInfoUtil;
    private AccountInfoUtil mAccountInfoUtil;
    private AndroidPurchase_API mPurchaseAPI;
    private G9Log oG9Log;

    //////////////////////////////////////////////////////
    public PurchaseManager(Context context) {
        this.mContext = context;
        oG9Log = G9Log.getInstance(mContext, getClass());
        oMySharedPreferences = MySharedPreferences.getInstance(mContext);


        mUserInfo = new UserInfoUtil(mContext);
        mPlanInfoUtil = new PlanInfoUtil(mContext);
        mAccountInfoUtil = new AccountInfoUtil(mContext);
        mPurchaseAPI = new AndroidPurchase_API(mContext);
    }

    /////////////////////////////////////////////////
    public void ManagePurchases(final Inventory inv) {
        // Delegates with every purchase the inventory holds.
        ManagePurchases(inv.getAllPurchases());
    }
    public void ManagePurchases(List<Purchase> purchases) {

        oG9Log.Log("PurchaseManager::ManagePurchases:: Start Managing Purchases");

        // At most one request is ever added, for the selected plan subscription.
        final ArrayList<PurchaseRequest> requestsList = new ArrayList<PurchaseRequest>();
        final DataStorage oDataStorage = new DataStorage(mContext);
        // Keyed by purchase token. An empty map counts below as a first purchase.
        final HashMap<String, PurchasedItem> purchasedItems = oDataStorage.readPurchasedItems();

        Purchase MaxPlanSub = null;
        for(Purchase purchase : purchases){

            //Purchase State is Cancel Or payload not verified then skip this purchase subscription
            if(purchase.getPurchaseState() == IabHelper.PurchaseState.CANCELED || !verifyDeveloperPayload(purchase))
                continue;


            // iPlanType yields Plan_sub for every SKU, so every remaining purchase is a candidate.
            Enumeration.PurchaseType type = PurchaseUtils.iPlanType(purchase.getSku());
            long StorageSize = AppUtil.GetPurchaseHotCapacity(purchase.getSku());

            oG9Log.Log("PurchaseManager::ManagePurchases:: INFO , " + AppUtil.setParameters(mContext,"Type= " + type +" , capacity = "+String.valueOf(StorageSize)));

            if(type == Enumeration.PurchaseType.Plan_sub) {
                // A later purchase replaces the current pick when its capacity is greater or
                // equal, so ties go to the later one, or when its capacity is -1. Because any
                // capacity is at least -1, a -1 pick is itself replaced by any later purchase. For
                // example, [-1, 100] picks 100, while [100, -1] picks -1.
                if(MaxPlanSub == null || StorageSize >= AppUtil.GetPurchaseHotCapacity(MaxPlanSub.getSku()) || StorageSize == -1)
                    MaxPlanSub = purchase;
                continue;
            }
        }

        if(MaxPlanSub != null)
        {

            long SubSize =  AppUtil.GetPurchaseHotCapacity(MaxPlanSub.getSku());
            // The plan capacity is parsed from a string, and Long.valueOf throws
            // NumberFormatException if it is not numeric.
            long UsrStorage = (long) Long.valueOf(mPlanInfoUtil.getPlanCapacity());
            Enumeration.PlanSubFreq fre = AppUtil.GetCurrentPlanSubFrequency(MaxPlanSub.getSku());
            // Only an ACCOUNT_EXPIRED status counts as upgrading.
            boolean IsUpgrading = mAccountInfoUtil.getAccountStatus() == AccountStatus.ACCOUNT_EXPIRED;

            // Check if purchase is new,upgrading, or has duplicate storage and monthly, take only yearly's storage
            if ((purchasedItems.size() == 0 || SubSize == -1  || ( (IsUpgrading && SubSize >= UsrStorage)  || (UsrStorage != 0 && SubSize > UsrStorage))
                    || (UsrStorage != 0 && SubSize == UsrStorage && fre == Enumeration.PlanSubFreq.Yearly)))
            {
                // A token already stored as Purchased or DuplicatePurchase is never resent. A
                // token that is new or still Pending is sent.
                if(!purchasedItems.containsKey(MaxPlanSub.getToken()) ||
                        (purchasedItems.containsKey(MaxPlanSub.getToken()) && purchasedItems.get(MaxPlanSub.getToken()).GetPurchaseState() == PurchasedItem.State.Pending)) {
                    requestsList.add(new PurchaseRequest(AppConstants.STORE_PLAN, SubSize, Enumeration.PurchaseRequestStatus.Equal.ordinal(), MaxPlanSub));
                }
            }
        }


        if(requestsList.size() != 0) {
            oG9Log.Log("PurchaseManager::ManagePurchases:: List Size = " + String.valueOf(requestsList.size()));

            final ArrayList<PurchaseRequest> requestsCopy = (ArrayList<PurchaseRequest>) requestsList.clone();
            SendingTransactions = true;


            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {

                    String UsrMail = mUserInfo.getUsrEmail();
                    for (PurchaseRequest request : requestsCopy) {
                        if (request.Flag == AppConstants.STORE_PLAN) {
                            Purchase purchase = request.purchase;
                            // The item is saved as Pending before the request goes out. A failed
                            // or interrupted send then leaves it Pending, and the check above lets
                            // a later run resend it.
                            PurchasedItem item = new PurchasedItem(purchase.getItemType(), purchase.getOrderId(), purchase.getSku(), purchase.getPurchaseTime(), PurchasedItem.State.Pending, UsrMail, purchase.getToken(),purchase.getDeveloperPayload(), purchase.getIsAmazon());

                            purchasedItems.put(purchase.getToken(), item);
                            oDataStorage.writePurchasedItems(purchasedItems);
                            oG9Log.Log("PurchaseManager::ManagePurchases:: PLAN:: Pending Request Added:");


                            // The request is built from the purchase's own fields plus the current
                            // user email.
                            mPurchaseAPI.setHeaderParameters(purchase.getItemType(), purchase.getOrderId(), purchase.getToken(), purchase.getSku(), mUserInfo.getUsrEmail(), String.valueOf(purchase.getPurchaseTime()), purchase.getIsAmazon());
                            mPurchaseAPI.useSyncHTTPClient();
                            mPurchaseAPI.setListener(new ResponseListener() {
                                @Override
                                public void onSuccessResponse(ServerResponse response) {
                                    // The item is looked up again in the shared map, and the state
                                    // change is written back to storage.
                                    PurchasedItem item = purchasedItems.get(purchase.getToken());
                                    if (item != null) {
                                        item.SetPurchaseState(PurchasedItem.State.Purchased);
                                        oDataStorage.writePurchasedItems(purchasedItems);
                                        oG9Log.Log("PurchaseManager::ManagePurchases:: PLAN:: Pending Request Removed");
                                    }

                                    // Refresh user info to update GUI with new plan
                                    authenticateAndRefreshApp();
                                }

                                @Override
                                public void onFailedResponse(ServerResponse response) {
                                    // Keeps the base listener's failure handling before the
                                    // duplicate check.
                                    super.onFailedResponse(response);
                                    // Change Purchase state if duplicate transaction
                                    if (response.getServerErrorCode() == 2054) {
                                        PurchasedItem item = purchasedItems.get(purchase.getToken());
                                        if (item != null) {
                                            item.SetPurchaseState(PurchasedItem.State.DuplicatePurchase);
                                            oDataStorage.writePurchasedItems(purchasedItems);
                                            oG9Log.Log("PurchaseManager::ManagePurchases:: PLAN:: Pending Request Removed (Duplicate Purchase)");
                                        }
                                    }
                                }
                            }).sendRequest();


                        }


                    }
                    // Reached only after the loop has finished sending every request.
                    SendingTransactions = false;
                }
            });
            thread.start();
        }
    }
    /**
     * Same selection and sending as the overload above, but also reports to the caller. onSuccess
     * is called after the user-info refresh whether or not that refresh succeeds, and onFailure
     * carries the server's error message. If no purchase qualifies, no thread starts and the
     * listener is never called.
     */
    public void ManagePurchases(List<Purchase> purchases, final BillingHelper.PurchaseApiManagerListener listener) {

        oG9Log.Log("PurchaseManager::ManagePurchases:: Start Managing Purchases");

        final ArrayList<PurchaseRequest> requestsList = new ArrayList<PurchaseRequest>();
        final DataStorage oDataStorage = new DataStorage(mContext);
        final HashMap<String, PurchasedItem> purchasedItems = oDataStorage.readPurchasedItems();

        Purchase MaxPlanSub = null;
        for (Purchase purchase : purchases) {

            //Purchase State is Cancel Or payload not verified then skip this purchase subscription
            if (purchase.getPurchaseState() == IabHelper.PurchaseState.CANCELED || !verifyDeveloperPayload(purchase))
                continue;


            Enumeration.PurchaseType type = PurchaseUtils.iPlanType(purchase.getSku());
            long StorageSize = AppUtil.GetPurchaseHotCapacity(purchase.getSku());

            oG9Log.Log("PurchaseManager::ManagePurchases:: INFO , " + AppUtil.setParameters(mContext, "Type= " + type + " , capacity = " + String.valueOf(StorageSize)));

            if (type == Enumeration.PurchaseType.Plan_sub) {
                if (MaxPlanSub == null || StorageSize >= AppUtil.GetPurchaseHotCapacity(MaxPlanSub.getSku()) || StorageSize == -1)
                    MaxPlanSub = purchase;
                continue;
            }
        }

        if (MaxPlanSub != null) {

            long SubSize = AppUtil.GetPurchaseHotCapacity(MaxPlanSub.getSku());
            long UsrStorage = (long) Long.valueOf(mPlanInfoUtil.getPlanCapacity());
            Enumeration.PlanSubFreq fre = AppUtil.GetCurrentPlanSubFrequency(MaxPlanSub.getSku());
            boolean IsUpgrading = mAccountInfoUtil.getAccountStatus() == AccountStatus.ACCOUNT_EXPIRED;

            // Check if purchase is new,upgrading, or has duplicate storage and monthly, take only yearly's storage
            if ((purchasedItems.size() == 0 || SubSize == -1 || ((IsUpgrading && SubSize >= UsrStorage) || (UsrStorage != 0 && SubSize > UsrStorage))
                    || (UsrStorage != 0 && SubSize == UsrStorage && fre == Enumeration.PlanSubFreq.Yearly))) {
                if (!purchasedItems.containsKey(MaxPlanSub.getToken()) ||
                        (purchasedItems.containsKey(MaxPlanSub.getToken()) && purchasedItems.get(MaxPlanSub.getToken()).GetPurchaseState() == PurchasedItem.State.Pending)) {
                    requestsList.add(new PurchaseRequest(AppConstants.STORE_PLAN, SubSize, Enumeration.PurchaseRequestStatus.Equal.ordinal(), MaxPlanSub));
                }
            }
        }


        if (requestsList.size() != 0) {
            oG9Log.Log("PurchaseManager::ManagePurchases:: List Size = " + String.valueOf(requestsList.size()));

            final ArrayList<PurchaseRequest> requestsCopy = (ArrayList<PurchaseRequest>) requestsList.clone();
            SendingTransactions = true;


            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {

                    String UsrMail = mUserInfo.getUsrEmail();
                    for (PurchaseRequest request : requestsCopy) {
                        if (request.Flag == AppConstants.STORE_PLAN) {
                            Purchase purchase = request.purchase;
                            PurchasedItem item = new PurchasedItem(purchase.getItemType(), purchase.getOrderId(), purchase.getSku(), purchase.getPurchaseTime(), PurchasedItem.State.Pending, UsrMail, purchase.getToken(), purchase.getDeveloperPayload(),purchase.getIsAmazon());

                            purchasedItems.put(purchase.getToken(), item);
                            oDataStorage.writePurchasedItems(purchasedItems);
                            oG9Log.Log("PurchaseManager::ManagePurchases:: PLAN:: Pending Request Added:");


                            mPurchaseAPI.setHeaderParameters(purchase.getItemType(), purchase.getOrderId(), purchase.getToken(), purchase.getSku(), mUserInfo.getUsrEmail(), String.valueOf(purchase.getPurchaseTime()), purchase.getIsAmazon());
                            mPurchaseAPI.useSyncHTTPClient();
                            mPurchaseAPI.setListener(new ResponseListener() {
                                @Override
                                public void onSuccessResponse(ServerResponse response) {
                                    PurchasedItem item = purchasedItems.get(purchase.getToken());
                                    if (item != null) {
                                        item.SetPurchaseState(PurchasedItem.State.Purchased);
                                        oDataStorage.writePurchasedItems(purchasedItems);
                                        oG9Log.Log("PurchaseManager::ManagePurchases:: PLAN:: Pending Request Removed");
                                    }

                                    // The caller's onSuccess waits for the refresh to finish, so
                                    // the caller sees the new plan data when it is available.
                                    authenticateAndRefreshApp(new ResponseListener() {
                                        @Override
                                        public void onSuccessResponse(ServerResponse response) {
                                            oG9Log.Log("PurchaseManager::ManagePurchases:: User info refreshed, notifying listener");
                                            if(listener != null) {
                                                listener.onSuccess();
                                            }
                                        }

                                        @Override
                                        public void onFailedResponse(ServerResponse response) {
                                            oG9Log.Log("PurchaseManager::ManagePurchases:: User info refresh failed, still notifying success");
                                            // The purchase request itself succeeded, so this still counts as success.
                                            if(listener != null) {
                                                listener.onSuccess();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailedResponse(ServerResponse response) {
                                    super.onFailedResponse(response);
                                    // Change Purchase state if duplicate transaction
                                    if (response.getServerErrorCode() == 2054) {
                                        PurchasedItem item = purchasedItems.get(purchase.getToken());
                                        if (item != null) {
                                            item.SetPurchaseState(PurchasedItem.State.DuplicatePurchase);
                                            oDataStorage.writePurchasedItems(purchasedItems);
                                            oG9Log.Log("PurchaseManager::ManagePurchases:: PLAN:: Pending Request Removed (Duplicate Purchase)");
                                        }
                                    }
                                    // Called for every failure code, including the duplicate case
                                    // after its state is saved.
                                    if(listener != null) {
                                        listener.onFailure(new Exception(response.getErrorMsg()));
                                    }
                                }
                            }).sendRequest();

                        }
                    }
                    SendingTransactions = false;
                }
            });
            thread.start();
        }
    }

    /**
     * This function will refresh user info and refresh app accordingly
     */
    private void authenticateAndRefreshApp() {
        // No one is notified of the refresh result.
        authenticateAndRefreshApp(null);
    }
    /**
     * This function will refresh user info and refresh app accordingly
     */
    private void authenticateAndRefreshApp(final ResponseListener listener) {

        // The status is forced to NOT_SET before refetching. Until something sets it again,
        // IsUpgrading evaluates false in later runs.
        if (mAccountInfoUtil.getAccountStatus() != AccountStatus.NOT_SET) {
            mAccountInfoUtil.setAccountStatus(AccountStatus.NOT_SET);
        }

        // Both outcomes are logged and passed on to the optional listener.
        AppUtil.sGetUserInfo(mContext, true, new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                oG9Log.Log("PurchaseManager::authenticateAndRefreshApp:: User info refreshed successfully");
                if(listener != null) {
                    listener.onSuccessResponse(response);
                }
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                oG9Log.Log("PurchaseManager::authenticateAndRefreshApp:: User info refresh failed");
                if(listener != null) {
                    listener.onFailedResponse(response);
                }
            }
        });
    }

    ////////////////////////////////////////////////
    boolean verifyDeveloperPayload(Purchase p) {
        // The payload is read and ignored, and every purchase is accepted.
        p.getDeveloperPayload();

        return true;
    }

    /**
     * One pending server request. Flag selects how the worker thread handles it, and only
     * STORE_PLAN requests are sent.
     */
    private class PurchaseRequest{
        long Capacity, Flag;
        Purchase purchase;
        int Status;
        PurchaseRequest(long Flag, long Capacity, int Status, Purchase purchase){
            this.Capacity = Capacity;
            this.Flag = Flag;
            this.purchase = purchase;
            this.Status = Status;
        }
    }
}
