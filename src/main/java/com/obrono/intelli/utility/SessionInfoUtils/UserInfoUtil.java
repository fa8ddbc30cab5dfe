package com.obrono.intelli.utility.SessionInfoUtils;

import android.content.Context;

import com.obrono.intelli.R;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.myapp.base.utils.MySharedPreferences;

/**
 * Keeps the signed-in user's session values in MySharedPreferences, one key per field: identity
 * and password, roles, flags, status and the storage figures. Every instance built from any
 * Context reads and writes the same store.
 */
public class UserInfoUtil {

    /**
     * These strings are the stored preference keys, so renaming one orphans any value already
     * saved under it. usrUsedSpace is the key AccountInfoUtil declares but leaves unused; the user's
     * cold used space has its own key, apart from AccountInfoUtil's "accColdUsedSpace".
     */
    String usrEmail = "usrEmail";
    String usrPassword = "usrPassword";
    String usrSocialEmail = "usrSocialEmail";
    String usrLoginType = "usrLoginType";
    String usrLoggedWithSocialMedia = "usrLoggedWithSocialMedia";
    String usrUserFullName = "usrUserFullName";
    String usrTimeZone = "usrTimeZone";
    String usrPolicyID = "usrPolicyID";
    String usrIsAdmin = "usrIsAdmin";
    String usrSearchOnly = "usrSearchOnly";
    String usrBackupOnly = "usrBackupOnly";
    String usrUserFlags = "usrUserFlags";
    String usrCustomUserFlags = "usrCustomUserFlags";
    String usrUserStatus = "usrUserStatus";
    String usrUsedCapacity = "usrUsedCapacity";
    String usrUsedColdCapacity = "usrUsedColdCapacity";
    String usrCapacity = "usrCapacity";
    String usrColdCapacity = "usrColdCapacity";
    String usrUsedSpace = "usrUsedSpace";
    String usrColdUsedSpace = "usrColdUsedSpace";
    String usrAllowedCapacity = "usrAllowedCapacity";
    String usrAllowedColdCapacity = "usrAllowedColdCapacity";
    String usrTempBonusSpace = "usrTempBonusSpace";
    String usrAllowCustomEncryption = "usrAllowCustomEncryption";
    String usrAllowNonLocalDrives = "usrAllowNonLocalDrives";
    String usrDiscoverAuthToken = "usrDiscoverAuthToken";

    private MySharedPreferences mySharedPreferences;
    private Context mContext;

    public UserInfoUtil(Context context) {
        mContext = context;
        mySharedPreferences = MySharedPreferences.getInstance(context);
    }

    /**
     * The user's status as set from server error codes (BaseZoolzAPIs.handlerServerErrors). It is
     * stored by ordinal, so the order of the constants must stay fixed. Each constant but NOT_SET
     * carries the dashboard text shown for it; NOT_SET has 0, meaning no text.
     */
    public enum UserStatus {
        NOT_SET(0),
        UserSuspended(R.string.nowUserSuspended),
        UserQuotaExceeded(R.string.nowNoStorage),
        UserOCRQuotaExceeded(R.string.nowNoOCRQuota),
        UserColdQuotaExceeded(R.string.nowNoColdStorage),
        CountryNotSupportedError(R.string.nowCountryNotSupported),
        FreeUserNotSignup(R.string.nowFreeUserNotSignup),
        FreeUserNotSubscribed(R.string.nowFreeUserNotSubscribed);

        private final int resText;

        UserStatus(int resText) {
            this.resText = resText;
        }

        public int getResText() {
            return resText;
        }
    }

    // ------------------------------------------------------------------ password

    /**
     * The value sent in the Password header: the same derivation as AppUtil.sGetUserPassword, an
     * HMAC-SHA1 over email + "\n" + timeStamp keyed by Base64(SHA-256(password)). The timeStamp
     * must be the one sent in the TimeStamp header of the same request.
     */
    public static String sGetEncryptedPassword(String email, String password, String timeStamp) {
        return AppUtil.sGetUserPassword(email, password, timeStamp);
    }

    /**
     * Same value as sGetEncryptedPassword; both names are used by the callers.
     */
    public static String sGetUserEncryptedPassword(String email, String password, String timeStamp) {
        return sGetEncryptedPassword(email, password, timeStamp);
    }

    /**
     * The password as the user typed it, needed to derive the Password header of every request.
     * MySharedPreferences stores it transformed like every other value.
     */
    public String getUserPassword() {
        return mySharedPreferences.GetStringPreferences(usrPassword, "");
    }

    public void setUserPassword(String password) {
        mySharedPreferences.SetStringPreferences(usrPassword, password);
    }

    // ------------------------------------------------------------------ identity

    /**
     * "" when nobody is signed in.
     */
    public String getUsrEmail() {
        return mySharedPreferences.GetStringPreferences(usrEmail, "");
    }

    public void setUsrEmail(String email) {
        mySharedPreferences.SetStringPreferences(usrEmail, email);
    }

    /**
     * For Facebook and Google log-ins, the id given by that network; "" otherwise.
     */
    public String getUsrSocialEmail() {
        return mySharedPreferences.GetStringPreferences(usrSocialEmail, "");
    }

    public void setUsrSocialEmail(String socialEmail) {
        mySharedPreferences.SetStringPreferences(usrSocialEmail, socialEmail);
    }

    /**
     * Stored by ordinal; EmailAndPassword when unset.
     */
    public Enumeration.LoginType getUsrLoginType() {
        int type = mySharedPreferences.GetIntPreferences(usrLoginType, Enumeration.LoginType.EmailAndPassword.ordinal());
        return Enumeration.LoginType.values()[type];
    }

    public void setUsrLoginType(Enumeration.LoginType loginType) {
        mySharedPreferences.SetIntPreferences(usrLoginType, loginType.ordinal());
    }

    public boolean isUsrLoggedWithSocialMedia() {
        return mySharedPreferences.GetBooleanPreferences(usrLoggedWithSocialMedia, false);
    }

    public void setUsrLoggedWithSocialMedia(boolean value) {
        mySharedPreferences.SetBooleanPreferences(usrLoggedWithSocialMedia, value);
    }

    public String getUsrUserFullName() {
        return mySharedPreferences.GetStringPreferences(usrUserFullName, "");
    }

    public void setUsrUserFullName(String fullName) {
        mySharedPreferences.SetStringPreferences(usrUserFullName, fullName);
    }

    public void setUsrTimeZone(String timeZone) {
        mySharedPreferences.SetStringPreferences(usrTimeZone, timeZone);
    }

    public void setUsrPolicyID(String policyID) {
        mySharedPreferences.SetStringPreferences(usrPolicyID, policyID);
    }

    // ------------------------------------------------------------------ roles

    public boolean getUsrIsAdmin() {
        return mySharedPreferences.GetBooleanPreferences(usrIsAdmin, false);
    }

    public void setUsrIsAdmin(boolean isAdmin) {
        mySharedPreferences.SetBooleanPreferences(usrIsAdmin, isAdmin);
    }

    /**
     * A search-only user may browse and search the backups but not back this device up.
     */
    public boolean getIsSearchOnly() {
        return mySharedPreferences.GetBooleanPreferences(usrSearchOnly, false);
    }

    public void setUsrSearchOnly(boolean searchOnly) {
        mySharedPreferences.SetBooleanPreferences(usrSearchOnly, searchOnly);
    }

    /**
     * A backup-only user gets no discover, AI or gift menus.
     */
    public boolean getIsBackupOnly() {
        return mySharedPreferences.GetBooleanPreferences(usrBackupOnly, false);
    }

    public void setUsrBackupOnly(boolean backupOnly) {
        mySharedPreferences.SetBooleanPreferences(usrBackupOnly, backupOnly);
    }

    // ------------------------------------------------------------------ flags

    /**
     * The flags from the GetUserFlags reply (its Flags header), bits as in Enumeration.userFlags.
     */
    public int getCustomUserFlags() {
        return mySharedPreferences.GetIntPreferences(usrCustomUserFlags, 0);
    }

    public void setCustomUserFlags(int flags) {
        mySharedPreferences.SetIntPreferences(usrCustomUserFlags, flags);
    }

    /**
     * The UserFlags field of the user's account record.
     */
    public int getUsrUserFlags() {
        return mySharedPreferences.GetIntPreferences(usrUserFlags, 0);
    }

    public void setUsrUserFlags(int flags) {
        mySharedPreferences.SetIntPreferences(usrUserFlags, flags);
    }

    public boolean getIsMandatoryUpdate() {
        return (getCustomUserFlags() & Enumeration.userFlags.IsMandatoryUpdate.getFlagValue()) != 0;
    }

    public boolean getIsStartBackup() {
        return (getCustomUserFlags() & Enumeration.userFlags.IsStartBackup.getFlagValue()) != 0;
    }

    // ------------------------------------------------------------------ status

    /**
     * An ordinal outside UserStatus.values() throws ArrayIndexOutOfBoundsException.
     */
    public UserStatus getUserStatus() {
        int status = mySharedPreferences.GetIntPreferences(usrUserStatus, UserStatus.NOT_SET.ordinal());
        return UserStatus.values()[status];
    }

    public void setUsrUserStatus(UserStatus status) {
        mySharedPreferences.SetIntPreferences(usrUserStatus, status.ordinal());
    }

    // ------------------------------------------------------------------ storage

    /**
     * The used hot space shown against the allowed capacity; raised live while an upload runs.
     * Used figures are clamped at 0, as in AccountInfoUtil.
     */
    public long getUsedCapacity() {
        return mySharedPreferences.GetLongPreferences(usrUsedCapacity, 0);
    }

    public void setUsedCapacity(long usedCapacity) {
        if (usedCapacity < 0)
            usedCapacity = 0;
        mySharedPreferences.SetLongPreferences(usrUsedCapacity, usedCapacity);
    }

    public long getUsedColdCapacity() {
        return mySharedPreferences.GetLongPreferences(usrUsedColdCapacity, 0);
    }

    public void setUsedColdCapacity(long usedColdCapacity) {
        if (usedColdCapacity < 0)
            usedColdCapacity = 0;
        mySharedPreferences.SetLongPreferences(usrUsedColdCapacity, usedColdCapacity);
    }

    /**
     * The user-level capacity from the server; -1 (also when unset) means the user has no limit of
     * its own, so the plan's limit applies.
     */
    public long getUsrCapacity() {
        return mySharedPreferences.GetLongPreferences(usrCapacity, -1);
    }

    public void setUsrCapacity(long capacity) {
        mySharedPreferences.SetLongPreferences(usrCapacity, capacity);
    }

    public long getUsrColdCapacity() {
        return mySharedPreferences.GetLongPreferences(usrColdCapacity, -1);
    }

    public void setUsrColdCapacity(long coldCapacity) {
        mySharedPreferences.SetLongPreferences(usrColdCapacity, coldCapacity);
    }

    public long getUsrUsedSpace() {
        return mySharedPreferences.GetLongPreferences(usrUsedSpace, 0);
    }

    public void setUsrUsedSpace(long usedSpace) {
        if (usedSpace < 0)
            usedSpace = 0;
        mySharedPreferences.SetLongPreferences(usrUsedSpace, usedSpace);
    }

    public long getUsrColdUsedSpace() {
        return mySharedPreferences.GetLongPreferences(usrColdUsedSpace, 0);
    }

    public void setUsrColdUsedSpace(long coldUsedSpace) {
        if (coldUsedSpace < 0)
            coldUsedSpace = 0;
        mySharedPreferences.SetLongPreferences(usrColdUsedSpace, coldUsedSpace);
    }

    /**
     * The hot capacity the user may fill; -1 means unlimited. Bonus space granted locally but not
     * yet confirmed by the server (addUserTempBonusSpace) is counted in, except when unlimited.
     */
    public long getUsrAllowedCapacity() {
        long allowed = mySharedPreferences.GetLongPreferences(usrAllowedCapacity, 0);
        if (allowed == -1)
            return allowed;
        return allowed + mySharedPreferences.GetLongPreferences(usrTempBonusSpace, 0);
    }

    /**
     * Stores the value as given, without the temporary bonus space.
     */
    public void setUsrAllowedCapacity(long allowedCapacity) {
        mySharedPreferences.SetLongPreferences(usrAllowedCapacity, allowedCapacity);
    }

    /**
     * -1 means unlimited, 0 no cold storage.
     */
    public long getUsrAllowedColdCapacity() {
        return mySharedPreferences.GetLongPreferences(usrAllowedColdCapacity, 0);
    }

    public void setUsrAllowedColdCapacity(long allowedColdCapacity) {
        mySharedPreferences.SetLongPreferences(usrAllowedColdCapacity, allowedColdCapacity);
    }

    /**
     * Credits a reward at once, before the server confirms it; BonusSpace_Api takes it off again
     * with removeFromTempBonusSpace when the server answers.
     */
    public void addUserTempBonusSpace(long bonusSpace) {
        long temp = mySharedPreferences.GetLongPreferences(usrTempBonusSpace, 0);
        mySharedPreferences.SetLongPreferences(usrTempBonusSpace, temp + bonusSpace);
    }

    /**
     * Never goes below 0, so removing a reward that was not added locally changes nothing.
     */
    public void removeFromTempBonusSpace(long bonusSpace) {
        long temp = mySharedPreferences.GetLongPreferences(usrTempBonusSpace, 0) - bonusSpace;
        mySharedPreferences.SetLongPreferences(usrTempBonusSpace, temp < 0 ? 0 : temp);
    }

    /**
     * The mobiles counted against the plan, kept with the account values.
     */
    public long getUserUsedMobiles() {
        return new AccountInfoUtil(mContext).getUsedMobilesCount();
    }

    // ------------------------------------------------------------------ other

    public void setUsrAllowCustomEncryption(boolean value) {
        mySharedPreferences.SetBooleanPreferences(usrAllowCustomEncryption, value);
    }

    public void setUsrAllowNonLocalDrives(boolean value) {
        mySharedPreferences.SetBooleanPreferences(usrAllowNonLocalDrives, value);
    }

    /**
     * The token from the Token header of the OpenAuthintication reply.
     */
    public void setUsrDiscoverAuthToken(String token) {
        mySharedPreferences.SetStringPreferences(usrDiscoverAuthToken, token);
    }
}
