/*
 * Persists tenant branding and contact data: tenant id and type, brand and company names, contact
 * emails, and the help, legal, signup and upgrade links. Each value sits under its own string key,
 * accessed through the MySharedPreferences object obtained from the Context given to the
 * constructor. Every getter is one read with "" as the default (0 for the tenant id), and every
 * setter is one write with no validation. Only setMultiTenantId returns this, so it alone can
 * begin a call chain.
 */
package com.obrono.intelli.utility.SessionInfoUtils;

import android.content.Context;

import com.myapp.base.utils.MySharedPreferences;

public class MultiTenantInfoUtil {

    /**
     * Key names. Most equal their field names, but ContactSupport and OnlineHelp are stored under
     * "MultiTenantContactSupport" and "MultiTenantOnlineHelp". Renaming a field is harmless, while
     * changing a string points its accessors at a new entry.
     */
    String MultiTenantID = "MultiTenantID";
    String MultiTenantType = "MultiTenantType";
    String ContactSalesEmail = "ContactSalesEmail";
    String ContactSupportEmail = "ContactSupportEmail";
    String BrandName = "BrandName";
    String Domain = "Domain";
    String Website = "Website";
    String ContactSales = "ContactSales";
    String ContactSupport = "MultiTenantContactSupport";
    String OnlineHelp = "MultiTenantOnlineHelp";
    String Upgrade = "Upgrade";
    String ResetPassword = "ResetPassword";
    String AboutProduct = "AboutProduct";
    String SignupURL = "SignupURL";
    String TermsOfService = "TermsOfService";
    String ProductAgreement = "ProductAgreement";
    String PrivacyPolicy = "PrivacyPolicy";
    String AppCompanyName = "AppCompanyName";
    String AppCompanyDescription = "AppCompanyDescription";
    String AppLogoURL = "AppLogoURL";
    String AppThemeColor = "AppThemeColor";
    String DataProcessingAgreement = "DataProcessingAgreement";

    /**
     * Kept for getmContext; the preferences object is fetched from it only once, in the
     * constructor.
     */
    Context mContext;

    private MySharedPreferences mySharedPreferences;

    public MultiTenantInfoUtil(Context mContext) {
        this.mContext = mContext;
        mySharedPreferences = MySharedPreferences.getInstance(this.mContext);
    }

    /**
     * 0 is passed as the default, so an unset id and a stored 0 look the same to callers.
     */
    public long getMultiTenantId() {
        return mySharedPreferences.GetLongPreferences(MultiTenantID, 0);
    }

    /**
     * Returns this, so a call such as setMultiTenantId(7).setMultiTenantType("x") can chain; every
     * other setter returns void.
     */
    public MultiTenantInfoUtil setMultiTenantId(long v) {
        mySharedPreferences.SetLongPreferences(MultiTenantID, v);
        return this;
    }

    /**
     * The tenant type is a free string, not an enum, and nothing here checks its value.
     */
    public String getMultiTenantType() {
        return mySharedPreferences.GetStringPreferences(MultiTenantType, "");
    }

    public void setMultiTenantType(String v) {
        mySharedPreferences.SetStringPreferences(MultiTenantType, v);
    }

    public String getContactSalesEmail() {
        return mySharedPreferences.GetStringPreferences(ContactSalesEmail, "");
    }

    public void setContactSalesEmail(String v) {
        mySharedPreferences.SetStringPreferences(ContactSalesEmail, v);
    }

    public String getContactSupportEmail() {
        return mySharedPreferences.GetStringPreferences(ContactSupportEmail, "");
    }

    public void setContactSupportEmail(String v) {
        mySharedPreferences.SetStringPreferences(ContactSupportEmail, v);
    }

    public String getBrandName() {
        return mySharedPreferences.GetStringPreferences(BrandName, "");
    }

    public void setBrandName(String v) {
        mySharedPreferences.SetStringPreferences(BrandName, v);
    }

    public String getDomain() {
        return mySharedPreferences.GetStringPreferences(Domain, "");
    }

    public void setDomain(String v) {
        mySharedPreferences.SetStringPreferences(Domain, v);
    }

    public String getWebsite() {
        return mySharedPreferences.GetStringPreferences(Website, "");
    }

    public void setWebsite(String v) {
        mySharedPreferences.SetStringPreferences(Website, v);
    }

    public String getContactSales() {
        return mySharedPreferences.GetStringPreferences(ContactSales, "");
    }

    public void setContactSales(String v) {
        mySharedPreferences.SetStringPreferences(ContactSales, v);
    }

    /**
     * Reads the "MultiTenantContactSupport" entry, which is separate from the
     * "ContactSupportEmail" entry read by getContactSupportEmail.
     */
    public String getContactSupport() {
        return mySharedPreferences.GetStringPreferences(ContactSupport, "");
    }

    public void setContactSupport(String v) {
        mySharedPreferences.SetStringPreferences(ContactSupport, v);
    }

    public String getOnlineHelp() {
        return mySharedPreferences.GetStringPreferences(OnlineHelp, "");
    }

    public void setOnlineHelp(String v) {
        mySharedPreferences.SetStringPreferences(OnlineHelp, v);
    }

    public String getUpgrade() {
        return mySharedPreferences.GetStringPreferences(Upgrade, "");
    }

    public void setUpgrade(String v) {
        mySharedPreferences.SetStringPreferences(Upgrade, v);
    }

    public String getResetPassword() {
        return mySharedPreferences.GetStringPreferences(ResetPassword, "");
    }

    public void setResetPassword(String v) {
        mySharedPreferences.SetStringPreferences(ResetPassword, v);
    }

    public String getAboutProduct() {
        return mySharedPreferences.GetStringPreferences(AboutProduct, "");
    }

    public void setAboutProduct(String v) {
        mySharedPreferences.SetStringPreferences(AboutProduct, v);
    }

    public String getSignupURL() {
        return mySharedPreferences.GetStringPreferences(SignupURL, "");
    }

    public void setSignupURL(String v) {
        mySharedPreferences.SetStringPreferences(SignupURL, v);
    }

    public String getTermsOfService() {
        return mySharedPreferences.GetStringPreferences(TermsOfService, "");
    }

    public void setTermsOfService(String v) {
        mySharedPreferences.SetStringPreferences(TermsOfService, v);
    }

    public String getProductAgreement() {
        return mySharedPreferences.GetStringPreferences(ProductAgreement, "");
    }

    public void setProductAgreement(String v) {
        mySharedPreferences.SetStringPreferences(ProductAgreement, v);
    }

    public String getPrivacyPolicy() {
        return mySharedPreferences.GetStringPreferences(PrivacyPolicy, "");
    }

    public void setPrivacyPolicy(String v) {
        mySharedPreferences.SetStringPreferences(PrivacyPolicy, v);
    }

    public String getAppCompanyName() {
        return mySharedPreferences.GetStringPreferences(AppCompanyName, "");
    }

    public void setAppCompanyName(String v) {
        mySharedPreferences.SetStringPreferences(AppCompanyName, v);
    }

    public String getAppCompanyDescription() {
        return mySharedPreferences.GetStringPreferences(AppCompanyDescription, "");
    }

    public void setAppCompanyDescription(String v) {
        mySharedPreferences.SetStringPreferences(AppCompanyDescription, v);
    }

    public String getAppLogoURL() {
        return mySharedPreferences.GetStringPreferences(AppLogoURL, "");
    }

    public void setAppLogoURL(String v) {
        mySharedPreferences.SetStringPreferences(AppLogoURL, v);
    }

    /**
     * Returns the raw stored string; no parsing into a color happens here.
     */
    public String getAppThemeColor() {
        return mySharedPreferences.GetStringPreferences(AppThemeColor, "");
    }

    public void setAppThemeColor(String v) {
        mySharedPreferences.SetStringPreferences(AppThemeColor, v);
    }

    public String getDataProcessingAgreement() {
        return mySharedPreferences.GetStringPreferences(DataProcessingAgreement, "");
    }

    public void setDataProcessingAgreement(String v) {
        mySharedPreferences.SetStringPreferences(DataProcessingAgreement, v);
    }

    public Context getmContext() {
        return mContext;
    }

    /**
     * Replaces only mContext; mySharedPreferences still refers to the instance obtained in the
     * constructor, so no accessor is affected by this call.
     */
    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }
}
