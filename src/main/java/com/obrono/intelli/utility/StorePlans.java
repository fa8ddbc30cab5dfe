/*
 * Resolves display prices and names for subscription SKUs. A price comes first from the store data
 * in BillingHelper.productDetailsMap, then from G9Application.skuDetailsList, and last from
 * defaults held in the Plans enum. The enum's price fields are mutable and shared across the whole
 * process. Once updatePlanPricesFromGooglePlay has copied store prices into them, every later
 * fallback to a plan's price returns the store price instead of the built-in default.
 */
package com.obrono.intelli.utility;

import android.content.Context;

import com.obrono.intelli.R;
import com.obrono.intelli.billing.BillingHelper;
import com.obrono.intelli.constants.AppConstants;
import com.obrono.intelli.entities.G9Application;
import com.obrono.intelli.purchase.SkuDetails;

public class StorePlans {

    /**
     * SKU identifiers. getSkuPrice, getSkuName and the Plans constants all match these exact
     * strings, so changing one changes which store product is looked up.
     */
    public static final String PURCHASE_16GB_MONTHLY = "s.5.m.16gb.4";
    public static final String PURCHASE_16GB_YEARLY = "s.5.y.16gb.4";
    public static final String PURCHASE_100GB_MONTHLY = "s.1.m.100gb.4";
    public static final String PURCHASE_100GB_YEARLY = "s.1.y.100gb.4";
    /**
     * Matched by neither switch below and used by no plan. getSkuPrice therefore falls back to
     * "0.0" for it when the store has no price, and getSkuName returns a single space.
     */
    public static final String PURCHASE_SPECIAL_OFFER_100GB_YEARLY = "s.1.m.100gb.5";
    public static final String PURCHASE_500GB_MONTHLY = "s.2.m.500gb.4";
    public static final String PURCHASE_500GB_YEARLY = "s.2.y.500gb.4";
    public static final String PURCHASE_1TB_MONTHLY = "s.3.m.1000gb.4";
    public static final String PURCHASE_1TB_YEARLY = "s.3.y.1000gb.4";

    /**
     * Returns the store's formatted price, or null when the SKU is null or empty or when neither
     * source has a usable entry. A productDetailsMap entry whose formatted price is null does not
     * end the search; skuDetailsList is tried next.
     */
    public static String getPriceFromGooglePlay(String sku){

        if(sku!=null && !sku.isEmpty()){

            if(BillingHelper.productDetailsMap!=null && BillingHelper.productDetailsMap.containsKey(sku)){

                String str = BillingHelper.getFormattedPrice(BillingHelper.productDetailsMap.get(sku));
                if(str!=null)
                    return str;
            }

            if(G9Application.skuDetailsList!=null && G9Application.skuDetailsList.containsKey(sku)){

                SkuDetails skuDetails = G9Application.skuDetailsList.get(sku);

                if(skuDetails!=null)
                    return skuDetails.getPrice();
            }
        }

        return null;
    }

    /**
     * Uses the store price first, otherwise a fixed per-SKU price from Plans. The 16GB SKUs and
     * the special offer are not in the switch and fall to "0.0". A null theSKU comes back from
     * getPriceFromGooglePlay as null and then throws NullPointerException at the string switch.
     */
    public static String getSkuPrice(String theSKU){

        String priceFromGooglePlay = getPriceFromGooglePlay(theSKU);
        if(priceFromGooglePlay!=null)
            return priceFromGooglePlay;

        switch (theSKU){

            case PURCHASE_100GB_MONTHLY:{

                return Plans.PLAN_100GB.getPlanMonthlyPrice();
            }

            case PURCHASE_100GB_YEARLY:{

                return Plans.PLAN_100GB.getPlanYearlyPrice();
            }

            case PURCHASE_500GB_MONTHLY:{

                return Plans.PLAN_500GB.getPlanMonthlyPrice();
            }

            case PURCHASE_500GB_YEARLY:{

                return Plans.PLAN_500GB.getPlanYearlyPrice();
            }

            case PURCHASE_1TB_MONTHLY:{

                return Plans.PLAN_1000TB.getPlanMonthlyPrice();
            }

            case PURCHASE_1TB_YEARLY:{

                return Plans.PLAN_1000TB.getPlanYearlyPrice();
            }

            default:
                return "0.0";
        }
    }

    /**
     * A null plan gives "0.0". A plan with no monthly SKU, such as NOT_SET, returns its stored
     * price "0" without asking the store.
     */
    public static String getPlanMonthlyPriceFromGooglePlay(StorePlans.Plans aPlan){

        if(aPlan!=null && aPlan.getMonthlySKU()!=null && !aPlan.getMonthlySKU().isEmpty()){

            String priceFromGooglePlay = StorePlans.getPriceFromGooglePlay(aPlan.getMonthlySKU());
            return priceFromGooglePlay != null ? priceFromGooglePlay : aPlan.getPlanMonthlyPrice();
        }

        if(aPlan!=null)
            return aPlan.getPlanMonthlyPrice();

        return "0.0";
    }

    /**
     * Follows the same lookup order as the monthly version, using the yearly SKU and the yearly
     * price.
     */
    public static String getPlanYearlyPriceFromGooglePlay(StorePlans.Plans aPlan){

        if(aPlan!=null && aPlan.getYearlySKU()!=null && !aPlan.getYearlySKU().isEmpty()){

            String priceFromGooglePlay = StorePlans.getPriceFromGooglePlay(aPlan.getYearlySKU());
            return priceFromGooglePlay != null ? priceFromGooglePlay : aPlan.getPlanYearlyPrice();
        }

        if(aPlan!=null)
            return aPlan.getPlanYearlyPrice();

        return "0.0";
    }

    /**
     * Copies store prices into every plan except NOT_SET. A SKU with no store price keeps its
     * current value, so running this before billing data loads leaves the defaults in place, and
     * it can be run again later.
     */
    public static void updatePlanPricesFromGooglePlay(){

        for (Plans item: Plans.values()) {
            if(item!=Plans.NOT_SET){

                String priceFromGooglePlay = getPriceFromGooglePlay(item.getMonthlySKU());
                if(priceFromGooglePlay!=null)
                    item.setPlanMonthlyPrice(priceFromGooglePlay);

                priceFromGooglePlay = getPriceFromGooglePlay(item.getYearlySKU());
                if(priceFromGooglePlay!=null)
                    item.setPlanYearlyPrice(priceFromGooglePlay);
            }

        }
    }

    /**
     * Joins the plan name and the billing-frequency label with a space; for example,
     * PURCHASE_500GB_YEARLY gives the 500GB name, a space and the yearly label. A SKU outside the
     * switch, including both 16GB SKUs, yields just " ", and a null theSKU throws
     * NullPointerException.
     */
    public static String getSkuName(Context context,String theSKU){

        String aSKUName = "";
        String aSKUField = "";

        switch (theSKU){

            case PURCHASE_100GB_MONTHLY:{
                aSKUName = context.getString(R.string.plan_100GB_name);
                aSKUField = context.getString(R.string.plan_frequency_monthly);
                break;
            }

            case PURCHASE_100GB_YEARLY:{
                aSKUName = context.getString(R.string.plan_100GB_name);
                aSKUField = context.getString(R.string.plan_frequency_yearly);
                break;
            }

            case PURCHASE_500GB_MONTHLY:{
                aSKUName = context.getString(R.string.plan_500GB_name);
                aSKUField = context.getString(R.string.plan_frequency_monthly);
                break;
            }

            case PURCHASE_500GB_YEARLY:{
                aSKUName = context.getString(R.string.plan_500GB_name);
                aSKUField = context.getString(R.string.plan_frequency_yearly);
                break;
            }

            case PURCHASE_1TB_MONTHLY:{
                aSKUName = context.getString(R.string.plan_1TB_name);
                aSKUField = context.getString(R.string.plan_frequency_monthly);
                break;
            }

            case PURCHASE_1TB_YEARLY:{
                aSKUName = context.getString(R.string.plan_1TB_name);
                aSKUField = context.getString(R.string.plan_frequency_yearly);
                break;
            }
        }

        return aSKUName+" "+aSKUField;
    }

    public enum Plans{

        /**
         * Has zero resources, capacity and empty SKUs; updatePlanPricesFromGooglePlay skips it.
         */
        NOT_SET(0,"",0, "0","0",0,0,"",""),

        PLAN_16GB(R.string.plan_16GB_name,"", AppConstants._1_GB_In_Bytes* 16L,"$0.99", "$11.88",R.array.plan_100GB_features,R.array.plan_16GB_hidden_features,PURCHASE_16GB_MONTHLY,PURCHASE_16GB_YEARLY),

        /**
         * Capacity is in bytes: 107374182400 = 100 × 1024³, and the next two constants use 500 ×
         * 1024³ and 1000 × 1024³. planIDOnServer is empty for every constant.
         */
        PLAN_100GB(R.string.plan_100GB_name,"", 107374182400L,"$2.49", "$29.88",R.array.plan_100GB_features,R.array.plan_100GB_hidden_features,PURCHASE_100GB_MONTHLY,PURCHASE_100GB_YEARLY),

        PLAN_500GB(R.string.plan_500GB_name,"", 536870912000L,"$5.49", "$65.88",R.array.plan_500GB_features,R.array.plan_500GB_hidden_features,PURCHASE_500GB_MONTHLY,PURCHASE_500GB_YEARLY),

        PLAN_1000TB(R.string.plan_1TB_name,"", 1073741824000L,"$9.99", "$99.9",R.array.plan_1TB_features,R.array.plan_1TB_hidden_features,PURCHASE_1TB_MONTHLY,PURCHASE_1TB_YEARLY);

        private int resIDPlanName;
        private int resIDPlanFeatures;
        private int resIDPlanHiddenFeatures;
        private String planIDOnServer;
        private long planCapacity;
        private String planMonthlyPrice;
        private String planYearlyPrice;
        private String monthlySKU;
        private String yearlySKY;

        /**
         * The argument order differs from the field order: name resource, server id, capacity,
         * monthly price, yearly price, features array, hidden features array, monthly SKU, yearly
         * SKU.
         */
        Plans(int aNameRes,String aServerID,long aCapacity,String aMonthlyPrice,String aYearlyPrice,int aFeaturesRes,int aHiddenRes,String aMonthly,String aYearly){

            resIDPlanName = aNameRes;
            planIDOnServer = aServerID;
            planCapacity = aCapacity;
            planMonthlyPrice = aMonthlyPrice;
            planYearlyPrice = aYearlyPrice;
            resIDPlanFeatures = aFeaturesRes;
            monthlySKU = aMonthly;
            yearlySKY = aYearly;
            resIDPlanHiddenFeatures = aHiddenRes;
        }

        public int getResIDPlanHiddenFeatures() {
            return resIDPlanHiddenFeatures;
        }

        public void setResIDPlanHiddenFeatures(int resIDPlanHiddenFeatures) {
            this.resIDPlanHiddenFeatures = resIDPlanHiddenFeatures;
        }

        public int getPlanNameResID(){ return resIDPlanName;}

        public String getPlanIDOnServer(){ return planIDOnServer;}

        public long getPlanCapacity(){ return planCapacity;}

        public String getPlanMonthlyPrice(){ return planMonthlyPrice;}

        public String getPlanYearlyPrice(){ return planYearlyPrice;}

        public int getPlanFeaturesArrayID(){

            return resIDPlanFeatures;
        }

        public String getMonthlySKU(){ return monthlySKU;}

        public String getYearlySKU(){ return yearlySKY;}

        /**
         * Each enum constant is a single shared object, so these setters change the price that
         * every caller sees for the rest of the process.
         */
        public void setPlanMonthlyPrice(String aPrice){ planMonthlyPrice = aPrice;}

        public void setPlanYearlyPrice(String aPrice){ planYearlyPrice = aPrice;}

    }
}
