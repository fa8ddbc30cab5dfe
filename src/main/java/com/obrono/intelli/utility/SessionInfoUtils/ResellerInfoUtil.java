/*
 * Keeps reseller branding and link settings (support, help, signup, legal pages, logo, theme
 * color) as key/value preferences. Each setter writes one key through the MySharedPreferences
 * instance taken in the constructor, and the matching getter reads it back; most strings default
 * to an empty string. Most setters return this, so several values can be written in one chained
 * expression. setAppName, setAi_enabled, setBrandName and setDomainURL return nothing and cannot
 * be chained. The stored context supplies resource fallbacks for the app name, the company name
 * and the AI default.
 */
package com.obrono.intelli.utility.SessionInfoUtils;

import android.content.Context;

import com.obrono.intelli.R;
import com.obrono.intelli.enumerations.Enumeration;
import com.myapp.base.utils.MySharedPreferences;

public class ResellerInfoUtil {

	/**
	 * Preference keys. A getter and its setter must share a key, and changing a value here leaves
	 * previously stored data under the old key.
	 */
	String ResellerID = "ResellerID";
	String resellerType = "ResellerType";
	String Website = "Website";
	String ContactSales = "ContactSales";
	String ContactSupport = "ContactSupport";
	String OnlineHelp = "OnlineHelp";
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
	String AppName = "AppName";
	String ai_enabled_key = "ai_enabled";
	String copyRightsText="copyRightsText";
	String appBrandName="appBrandName";
	String domainURL="domainURL";


	private MySharedPreferences mySharedPreferences;
	/**
	 * Kept for resource lookups made at read time: the default app name, company name and AI flag.
	 */
	Context mContext;

	public ResellerInfoUtil(Context context){
		mContext = context;
		mySharedPreferences = MySharedPreferences.getInstance(context);
	}

	/**
	 * Falls back to the app_name string resource when no name has been stored, so an unset name
	 * reads as the build's own app name rather than an empty string.
	 */
	public String getAppName() {
		return mySharedPreferences.GetStringPreferences(this.AppName, mContext.getString(R.string.app_name));
	}

	public void setAppName(String appName) {
		mySharedPreferences.SetStringPreferences(this.AppName,appName);
	}
	
	/**
	 * True only when both the enable_AI resource and the stored flag are true. The resource is
	 * read from the passed context, while the stored flag's default reads the same resource
	 * through mContext. With the resource true and nothing stored, the result is true. With the
	 * resource false, the && short-circuits to false whatever was stored.
	 */
	public boolean isAi_enabled(Context context) {

		boolean isAIEnable = context.getResources().getBoolean(R.bool.enable_AI);

		return isAIEnable && mySharedPreferences.GetBooleanPreferences(this.ai_enabled_key,mContext.getResources().getBoolean(R.bool.enable_AI));

	}

	public void setAi_enabled(boolean ai_enabled) {
		mySharedPreferences.SetBooleanPreferences(this.ai_enabled_key,ai_enabled);
	}

	public long getResellerID() {
		return mySharedPreferences.GetLongPreferences(this.ResellerID, 0l);
	}

	/**
	 * Returns this so calls can be chained, e.g. setResellerID(id).setResellerType(t).
	 */
	public ResellerInfoUtil setResellerID(long resellerID) {
		mySharedPreferences.SetLongPreferences(this.ResellerID, resellerID);
		return this;
	}

	/**
	 * Reads the stored ordinal and indexes ResellerType.values(), defaulting to Reseller. A stored
	 * value outside the constant range throws ArrayIndexOutOfBoundsException.
	 */
	public Enumeration.ResellerType getResellerType() {
		int type = mySharedPreferences.GetIntPreferences(this.resellerType, Enumeration.ResellerType.Reseller.ordinal());
		return Enumeration.ResellerType.values()[type];
	}

	/**
	 * Stores the int unchecked; it must be a valid ResellerType ordinal for getResellerType to
	 * succeed.
	 */
	public ResellerInfoUtil setResellerType(int resellerType) {
		mySharedPreferences.SetIntPreferences(this.resellerType, resellerType);
		return this;
	}
	
	public String getWebsite() {
		return mySharedPreferences.GetStringPreferences(this.Website, "");
	}

	public ResellerInfoUtil setWebsite(String website) {
		mySharedPreferences.SetStringPreferences(this.Website, website);
		return this;
	}

	public String getContactSales() {
		return mySharedPreferences.GetStringPreferences(this.ContactSales, "");
	}

	public ResellerInfoUtil setContactSales(String contactSales) {
		mySharedPreferences.SetStringPreferences(this.ContactSales, contactSales);
		return this;
	}

	public String getContactSupport() {
		return mySharedPreferences.GetStringPreferences(this.ContactSupport, "");
	}

	public ResellerInfoUtil setContactSupport(String contactSupport) {
		mySharedPreferences.SetStringPreferences(this.ContactSupport, contactSupport);
		return this;
	}

	public String getOnlineHelp() {
		return mySharedPreferences.GetStringPreferences(this.OnlineHelp, "");
	}

	public ResellerInfoUtil setOnlineHelp(String onlineHelp) {
		mySharedPreferences.SetStringPreferences(this.OnlineHelp, onlineHelp);
		return this;
	}

	public String getUpgrade() {
		return mySharedPreferences.GetStringPreferences(this.Upgrade, "");
	}

	public ResellerInfoUtil setUpgrade(String upgrade) {
		mySharedPreferences.SetStringPreferences(this.Upgrade, upgrade);
		return this;
	}

	public String getResetPassword() {
		return mySharedPreferences.GetStringPreferences(this.ResetPassword, "");
	}

	public ResellerInfoUtil setResetPassword(String resetPassword) {
		mySharedPreferences.SetStringPreferences(this.ResetPassword, resetPassword);
		return this;
	}

	public String getAboutProduct() {
		return mySharedPreferences.GetStringPreferences(this.AboutProduct, "");
	}

	public ResellerInfoUtil setAboutProduct(String aboutProduct) {
		mySharedPreferences.SetStringPreferences(this.AboutProduct, aboutProduct);
		return this;
	}

	public String getSignupURL() {
		return mySharedPreferences.GetStringPreferences(this.SignupURL, "");
	}

	public ResellerInfoUtil setSignupURL(String signupURL) {
		mySharedPreferences.SetStringPreferences(this.SignupURL, signupURL);
		return this;
	}

	public String getTermsOfService() {
		return mySharedPreferences.GetStringPreferences(this.TermsOfService, "");
	}

	public ResellerInfoUtil setTermsOfService(String termsOfService) {
		mySharedPreferences.SetStringPreferences(this.TermsOfService, termsOfService);
		return this;
	}

	public String getProductAgreement() {
		return mySharedPreferences.GetStringPreferences(this.ProductAgreement, "");
	}

	public ResellerInfoUtil setProductAgreement(String productAgreement) {
		mySharedPreferences.SetStringPreferences(this.ProductAgreement, productAgreement);
		return this;
	}

	public String getPrivacyPolicy() {
		return mySharedPreferences.GetStringPreferences(this.PrivacyPolicy, "");
	}

	public ResellerInfoUtil setPrivacyPolicy(String privacyPolicy) {
		mySharedPreferences.SetStringPreferences(this.PrivacyPolicy, privacyPolicy);
		return this;
	}

	/**
	 * An unset company name falls back to the company_name string resource, as getAppName does for
	 * the app name.
	 */
	public String getAppCompanyName() {
		return mySharedPreferences.GetStringPreferences(this.AppCompanyName, mContext.getString(R.string.company_name));
	}

	public ResellerInfoUtil setAppCompanyName(String appCompanyName) {
		mySharedPreferences.SetStringPreferences(this.AppCompanyName, appCompanyName);
		return this;
	}

	public String getAppCompanyDescription() {
		return mySharedPreferences.GetStringPreferences(this.AppCompanyDescription, "");
	}

	public ResellerInfoUtil setAppCompanyDescription(String appCompanyDescription) {
		mySharedPreferences.SetStringPreferences(this.AppCompanyDescription, appCompanyDescription);
		return this;
	}

	public String getAppLogoURL() {
		return mySharedPreferences.GetStringPreferences(this.AppLogoURL, "");
	}

	public ResellerInfoUtil setAppLogoURL(String appLogoURL) {
		mySharedPreferences.SetStringPreferences(this.AppLogoURL, appLogoURL);
		return this;
	}

	/**
	 * Uses the same ordinal lookup as getResellerType, defaulting to DEFAULT; the stored int must
	 * lie within AppThemeColors.values().
	 */
	public Enumeration.AppThemeColors getAppThemeColor() {
		int color = mySharedPreferences.GetIntPreferences(this.AppThemeColor, Enumeration.AppThemeColors.DEFAULT.ordinal());
		return Enumeration.AppThemeColors.values()[color];
	}

	public ResellerInfoUtil setAppThemeColor(int appThemeColor){
		mySharedPreferences.SetIntPreferences(this.AppThemeColor, appThemeColor);
		return this;
	}

	/**
	 * Returns void, unlike most setters here, so it cannot be part of a chain.
	 */
	public void setBrandName(String brandName){
		mySharedPreferences.SetStringPreferences(this.appBrandName,brandName);
	}

	public String getBrandName(){
		return mySharedPreferences.GetStringPreferences(this.appBrandName,"");
	}

	/**
	 * Whatever string is passed is stored under the domainURL key and returned unchanged by
	 * getDomainURL. That getter yields an empty string when nothing has been stored.
	 */
	public void setDomainURL(String copyRightsText){
		mySharedPreferences.SetStringPreferences(this.domainURL,copyRightsText);
	}

	public String getDomainURL(){
		return mySharedPreferences.GetStringPreferences(this.domainURL,"");
	}
}
