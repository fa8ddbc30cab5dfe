/*
 * Persists the current plan's limits and feature switches as key/value preferences and reads them
 * back with fixed defaults. Each field holds a preference key. Each setter writes one key through
 * the MySharedPreferences instance taken in the constructor, and the matching getter reads the
 * same key. Enum-valued settings are stored as ordinals and turned back into constants by indexing
 * values(). Some feature checks combine a stored flag with a build resource or the app flavor, so
 * a stored true can still read as off.
 */
package com.obrono.intelli.utility.SessionInfoUtils;

import android.content.Context;

import com.obrono.intelli.R;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.myapp.base.utils.MySharedPreferences;

public class PlanInfoUtil {

    /**
     * Preference key strings. A getter and its setter must use the same key, so changing a value
     * here leaves data already stored under the old key unread.
     */
    String planName = "planName";
    String planCapacity = "planCapacity";
    String planColdCapacity = "planColdCapacity";
    String planAllowedUsers = "planAllowedUsers";
    String planAllowedServers = "planAllowedServers";
    String planType = "planType";
    String planSubFreq = "planSubFreq";
    String planMediaCapacity = "planMediaCapacity";
    String planOCR = "planOCR";
    String planAllowedMobiles = "planAllowedMobiles";
    String planMediaType = "planMediaType";
    String planFlags = "planFlags";
    String planIsPremium = "planIsPremium";
    String maximumFileSizeKey = "maximumFileSize";
    String isCloudServicesEnabled = "isCloudServicesEnabled";
    String IsEDiscoveryEnabled = "IsEDiscoveryEnabled";
    String IsAIFacesDisabled = "IsAIFacesDisabled";
    String planBackupType = "planBackupType";
    String planAuditType = "planAuditType";
    String isAILabelsDisabled = "isAILabelsDisabled";

    private MySharedPreferences mySharedPreferences;

    /**
     * Looks up the preferences instance once; every accessor below goes through it.
     */
    public PlanInfoUtil(Context context) {
        mySharedPreferences = MySharedPreferences.getInstance(context);
    }

    /**
     * Reads the stored ordinal and indexes AccountType.values(), falling back to Home when nothing
     * is stored. A stored number outside 0..values().length-1 makes the lookup throw
     * ArrayIndexOutOfBoundsException.
     */
    public Enumeration.AccountType getPlanType() {
        int type = mySharedPreferences.GetIntPreferences(this.planType, Enumeration.AccountType.Home.ordinal());
        return Enumeration.AccountType.values()[type];
    }

    /**
     * Stores the raw int unchecked. It is read back as an AccountType ordinal, so it must match
     * the enum's declaration order.
     */
    public void setPlanType(int planType) {
        mySharedPreferences.SetIntPreferences(this.planType, planType);
    }

    public String getPlanName() {
        return mySharedPreferences.GetStringPreferences(this.planName, "");
    }

    public void setPlanName(String planName) {
        mySharedPreferences.SetStringPreferences(this.planName, planName);
    }

    public long getPlanCapacity() {
        return mySharedPreferences.GetLongPreferences(this.planCapacity, 0l);
    }

    public void setPlanCapacity(long planCapacity) {
        mySharedPreferences.SetLongPreferences(this.planCapacity, planCapacity);
    }

    public long getMaximumFileSize() {
        return mySharedPreferences.GetLongPreferences(this.maximumFileSizeKey, 0l);
    }

    public void setMaximumFileSize(long maximumFileSize) {
        mySharedPreferences.SetLongPreferences(this.maximumFileSizeKey, maximumFileSize);
    }

    public long getPlanColdCapacity() {
        return mySharedPreferences.GetLongPreferences(this.planColdCapacity, 0l);
    }

    public void setPlanColdCapacity(long planColdCapacity) {
        mySharedPreferences.SetLongPreferences(this.planColdCapacity, planColdCapacity);
    }

    /**
     * Uses the same ordinal scheme as getPlanType, but defaults to Trial when nothing is stored.
     */
    public Enumeration.PlanSubFreq getPlanSubFreq() {
        int planSubFreq = mySharedPreferences.GetIntPreferences(this.planSubFreq, Enumeration.PlanSubFreq.Trial.ordinal());
        return Enumeration.PlanSubFreq.values()[planSubFreq];
    }

    public void setPlanSubFreq(int planSubFreq) {
        mySharedPreferences.SetIntPreferences(this.planSubFreq, planSubFreq);
    }

    public int getPlanAllowedServers() {
        return mySharedPreferences.GetIntPreferences(this.planAllowedServers, 0);
    }

    public void setPlanAllowedServers(int planAllowedServers) {
        mySharedPreferences.SetIntPreferences(this.planAllowedServers, planAllowedServers);
    }

    public int getPlanAllowedUsers() {
        return mySharedPreferences.GetIntPreferences(this.planAllowedUsers, 0);
    }

    public void setPlanAllowedUsers(int planAllowedUsers) {
        mySharedPreferences.SetIntPreferences(this.planAllowedUsers, planAllowedUsers);
    }

    public long getPlanMediaCapacity() {
        return mySharedPreferences.GetLongPreferences(this.planMediaCapacity, 0l);
    }

    public void setPlanMediaCapacity(long planMediaCapacity) {
        mySharedPreferences.SetLongPreferences(this.planMediaCapacity, planMediaCapacity);
    }

    public int getPlanOCR() {
        return mySharedPreferences.GetIntPreferences(this.planOCR, 0);
    }

    public void setPlanOCR(int planOCR) {
        mySharedPreferences.SetIntPreferences(this.planOCR, planOCR);
    }

    public int getPlanAllowedMobiles() {
        return mySharedPreferences.GetIntPreferences(this.planAllowedMobiles, 0);
    }

    public void setPlanAllowedMobiles(int planAllowedMobiles) {
        mySharedPreferences.SetIntPreferences(this.planAllowedMobiles, planAllowedMobiles);
    }

    public String getPlanMediaType() {
        return mySharedPreferences.GetStringPreferences(this.planMediaType, "");
    }

    public void setPlanMediaType(String planMediaType) {
        mySharedPreferences.SetStringPreferences(this.planMediaType, planMediaType);
    }

    public int getPlanFlags() {
        return mySharedPreferences.GetIntPreferences(this.planFlags, 0);
    }

    public void setPlanFlags(int planFlags) {
        mySharedPreferences.SetIntPreferences(this.planFlags, planFlags);
    }

    /**
     * Only a stored 1 counts as premium. The unset default 0, and any other value such as 2, give
     * false.
     */
    public boolean getPlanIsPremium() {
        int planIsPremium = mySharedPreferences.GetIntPreferences(this.planIsPremium, 0);
        return (planIsPremium == 1);
    }

    public void setPlanIsPremium(int planIsPremium) {
        mySharedPreferences.SetIntPreferences(this.planIsPremium, planIsPremium);
    }

    public void setIsCloudServicesEnabled(boolean isCloudServicesEnabled) {
        mySharedPreferences.SetBooleanPreferences(this.isCloudServicesEnabled, isCloudServicesEnabled);
    }

    /**
     * Returns true only when both the enable_connect_services resource and the stored flag are
     * true. The resource value doubles as the stored default, so with the resource true and
     * nothing stored the result is true. With the resource false, the && short-circuits to false
     * whatever was stored.
     */
    public boolean IsCloudServicesEnabled(Context context) {

        boolean isServiceDisabled = context.getResources().getBoolean(R.bool.enable_connect_services);

        return isServiceDisabled && mySharedPreferences.GetBooleanPreferences(this.isCloudServicesEnabled,isServiceDisabled);
    }

    public void setIsEDiscoveryEnabled(boolean IsEDiscoveryEnabled) {
        mySharedPreferences.SetBooleanPreferences(this.IsEDiscoveryEnabled, IsEDiscoveryEnabled);
    }

    /**
     * Outside the three flavors checked here the result is always false, regardless of the stored
     * flag. Within them the stored flag decides, and it defaults to false.
     */
    public boolean IsEDiscoveryEnabled() {
        if (!AppUtil.isCosmicFlavor() && !AppUtil.isAOSCosmicFlavor() && !AppUtil.isAOSCosmicFlavorTest()) {
            return false;
        }
        return mySharedPreferences.GetBooleanPreferences(this.IsEDiscoveryEnabled, false);
    }

    public void setIsAIFacesDisabled(boolean IsAIFacesDisabled) {
        mySharedPreferences.SetBooleanPreferences(this.IsAIFacesDisabled, IsAIFacesDisabled);
    }

    /**
     * When the enable_AI resource is false, this returns true (disabled) whatever is stored. When
     * the resource is true, the stored flag decides; its default is !true = false, so faces count
     * as enabled until setIsAIFacesDisabled(true) is called.
     */
    public boolean IsAIFacesDisabled(Context context) {
        boolean enable_AI_feature = context.getResources().getBoolean(R.bool.enable_AI);
        boolean enable_AI_from_setting = mySharedPreferences.GetBooleanPreferences(this.IsAIFacesDisabled, !enable_AI_feature);

        return !enable_AI_feature ? !enable_AI_feature : enable_AI_from_setting;
    }

    /**
     * Stores the constant's ordinal, so reordering PlanAuditType constants would change what
     * existing stored values map to.
     */
    public void setAuditType(Enumeration.PlanAuditType auditType) {
        mySharedPreferences.SetIntPreferences(this.planAuditType, auditType.ordinal());
    }

    /**
     * The default 0 maps to the first declared PlanAuditType constant. An out-of-range stored
     * ordinal throws.
     */
    public Enumeration.PlanAuditType getPlanAuditType() {
        return Enumeration.PlanAuditType.values()[mySharedPreferences.GetIntPreferences(this.planAuditType, 0)];
    }

    public void setIsAILabelsDisabled(boolean IsAILabelsDisabled) {
        mySharedPreferences.SetBooleanPreferences(this.isAILabelsDisabled, IsAILabelsDisabled);
    }

    /**
     * Follows the same rule as IsAIFacesDisabled but on its own key. Resource off gives true;
     * otherwise the stored flag decides, defaulting to false.
     */
    public boolean IsAILabelsDisabled(Context context) {
        boolean enable_AI_feature = context.getResources().getBoolean(R.bool.enable_AI);
        boolean enable_AI_from_setting = mySharedPreferences.GetBooleanPreferences(this.isAILabelsDisabled, !enable_AI_feature);

        return !enable_AI_feature ? !enable_AI_feature : enable_AI_from_setting;
    }

    public void setBackupType(Enumeration.PlanBackupType backupType) {
        mySharedPreferences.SetIntPreferences(this.planBackupType, backupType.ordinal());
    }

    /**
     * Uses the same ordinal round trip as the audit type: the default 0 is the first
     * PlanBackupType constant.
     */
    public Enumeration.PlanBackupType getPlanBackupType() {
        return Enumeration.PlanBackupType.values()[mySharedPreferences.GetIntPreferences(this.planBackupType, 0)];
    }
}
