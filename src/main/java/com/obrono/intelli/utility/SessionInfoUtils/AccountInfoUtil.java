/*
 * Persists account-level values (used and bonus space, per-category sizes and counts, status,
 * plan, flags, reseller flag and links), each under its own string key, through the
 * MySharedPreferences object obtained in the constructor. Every getter is a single read with a
 * default argument, and every setter a single write; the object holds only the key names and that
 * reference, so no value is cached here. All long setters except setaccRegEndDate replace a
 * negative argument with 0 before storing it, and the account status is kept as its enum ordinal.
 */
package com.obrono.intelli.utility.SessionInfoUtils;

import android.content.Context;
import android.util.Log;

import com.obrono.intelli.entities.AccountStatus;
import com.myapp.base.utils.MySharedPreferences;

public class AccountInfoUtil {
    private static final String TAG = "AccountInfoUtil";

    /**
     * Preference key names. The stored entry is identified by the string value, not the field
     * name, so usrColdUsedSpace reads and writes "accColdUsedSpace". Changing a string points the
     * accessors at a different entry and leaves values saved under the old string unread.
     */
    String usrUsedSpace = "usrUsedSpace";
    String usrColdUsedSpace = "accColdUsedSpace";
    String accBonusSpace = "accBonusSpace";
    String accBonusColdSpace = "accBonusColdSpace";
    String accAccountFlags = "accAccountFlags";
    String accAccountStatus = "accAccountStatus";
    String accRegEndDate = "accRegEndDate";

    String musicSize = "musicSize";
    String musicCount = "musicCount";

    String documentsSize = "documentsSize";
    String documentsCount = "documentsCount";

    String photosSize = "photosSize";
    String photosCount = "photosCount";

    String videosSize = "videosSize";
    String videosCount = "videosCount";

    String ocrSize = "ocrSize";
    String ocrCount = "ocrCount";

    String otherSize = "otherSize";
    String otherCount = "otherCount";

    String accAccountPlan = "accAccountPlan";

    String accUsedMobilesCount = "accUsedMobilesCount";
    String accUsedSpace = "accUsedSpace";

    String isResellerUser = "isResellerUser";

    String signinLink = "SigninLink";
    String inviteUrl = "InviteUrl";

    /**
     * The only storage this class touches; every accessor below goes through it.
     */
    private MySharedPreferences mySharedPreferences;

    public AccountInfoUtil(Context context) {
        mySharedPreferences = MySharedPreferences.getInstance(context);
    }

    /**
     * Flags are kept as an opaque string that this class neither parses nor checks, with "" passed
     * as the default.
     */
    public String getaccAccountFlags() {
        return mySharedPreferences.GetStringPreferences(accAccountFlags, "");
    }

    public void setaccAccountFlags(String str) {
        mySharedPreferences.SetStringPreferences(accAccountFlags, str);
    }

    public long getAccUsedSpace() {
        return mySharedPreferences.GetLongPreferences(accUsedSpace, 0);
    }

    public void setAccUsedSpace(long accUsedSpace) {
        // A negative size is stored as 0: setAccUsedSpace(-512) writes 0, while 2048 is written
        // unchanged. The same clamp appears in the cold, size, count and bonus setters below.
        if (accUsedSpace < 0) {
            accUsedSpace = 0;
        }

        // this.accUsedSpace is the key field; the prefix is needed because the parameter of the
        // same name shadows it and carries the value.
        mySharedPreferences.SetLongPreferences(this.accUsedSpace, accUsedSpace);
    }

    public long getUsrColdUsedSpace() {
        return mySharedPreferences.GetLongPreferences(usrColdUsedSpace, 0);
    }

    public void setUsrColdUsedSpace(long usrColdUsedSpace) {
        if (usrColdUsedSpace < 0) {
            usrColdUsedSpace = 0;
        }
        mySharedPreferences.SetLongPreferences(this.usrColdUsedSpace, usrColdUsedSpace);
    }

    public long getaccRegEndDate() {
        return mySharedPreferences.GetLongPreferences(accRegEndDate, 0);
    }

    /**
     * Unlike the space setters, the date is written exactly as given, with no clamp on negative
     * values.
     */
    public void setaccRegEndDate(long date) {
        mySharedPreferences.SetLongPreferences(accRegEndDate, date);
    }

    /**
     * Category sizes and counts from here on follow one pattern: a negative value becomes 0, then
     * one write under the category key, and each getter passes 0 as its default.
     */
    public void setaccMusicSize(long musicSize) {
        if (musicSize < 0) {
            musicSize = 0;
        }
        mySharedPreferences.SetLongPreferences(this.musicSize, musicSize);
    }

    public long getaccMusicSize() {
        return mySharedPreferences.GetLongPreferences(musicSize, 0);
    }

    public void setaccVideoSize(long videosSize) {
        if (videosSize < 0) {
            videosSize = 0;
        }
        mySharedPreferences.SetLongPreferences(this.videosSize, videosSize);
    }

    public long getaccVideoSize() {
        return mySharedPreferences.GetLongPreferences(videosSize, 0);
    }

    public void setaccPhotosSize(long photosSize) {
        if (photosSize < 0) {
            photosSize = 0;
        }
        mySharedPreferences.SetLongPreferences(this.photosSize, photosSize);
    }

    public long getaccPhotosSize() {
        return mySharedPreferences.GetLongPreferences(photosSize, 0);
    }

    public void setaccDocumentsSize(long docSize) {
        if (docSize < 0) {
            docSize = 0;
        }
        // No this. prefix is needed here because the parameter is named docSize, so documentsSize
        // still refers to the key field.
        mySharedPreferences.SetLongPreferences(documentsSize, docSize);
    }

    public long getaccDocumentsSize() {
        return mySharedPreferences.GetLongPreferences(documentsSize, 0);
    }

    public void setaccOthersSize(long othersSize) {
        if (othersSize < 0) {
            othersSize = 0;
        }
        mySharedPreferences.SetLongPreferences(otherSize, othersSize);
    }

    public long getaccOthersSize() {
        return mySharedPreferences.GetLongPreferences(otherSize, 0);
    }

    public void setaccOCRSize(long ocrSize) {
        if (ocrSize < 0) {
            ocrSize = 0;
        }
        mySharedPreferences.SetLongPreferences(this.ocrSize, ocrSize);
    }

    public long getaccOCRSize() {
        return mySharedPreferences.GetLongPreferences(ocrSize, 0);
    }

    public void setaccMusicCount(long musicCount) {
        if (musicCount < 0) {
            musicCount = 0;
        }
        mySharedPreferences.SetLongPreferences(this.musicCount, musicCount);
    }

    public long getaccMusicCount() {
        return mySharedPreferences.GetLongPreferences(musicCount, 0);
    }

    public void setaccVideoCount(long videosCount) {
        if (videosCount < 0) {
            videosCount = 0;
        }
        mySharedPreferences.SetLongPreferences(this.videosCount, videosCount);
    }

    public long getaccVideoCount() {
        return mySharedPreferences.GetLongPreferences(videosCount, 0);
    }

    public void setaccPhotosCount(long photosCount) {
        if (photosCount < 0) {
            photosCount = 0;
        }
        mySharedPreferences.SetLongPreferences(this.photosCount, photosCount);
    }

    public long getaccPhotosCount() {
        return mySharedPreferences.GetLongPreferences(photosCount, 0);
    }

    public void setaccDocumentsCount(long docsCount) {
        if (docsCount < 0) {
            docsCount = 0;
        }
        mySharedPreferences.SetLongPreferences(documentsCount, docsCount);
    }

    public long getaccDocumentsCount() {
        return mySharedPreferences.GetLongPreferences(documentsCount, 0);
    }

    public void setaccOthersCount(long otherCount) {
        if (otherCount < 0) {
            otherCount = 0;
        }
        mySharedPreferences.SetLongPreferences(this.otherCount, otherCount);
    }

    public long getaccOthersCount() {
        return mySharedPreferences.GetLongPreferences(otherCount, 0);
    }

    public void setaccOCRCount(long ocrCount) {
        if (ocrCount < 0) {
            ocrCount = 0;
        }
        mySharedPreferences.SetLongPreferences(this.ocrCount, ocrCount);
    }

    public long getaccOCRCount() {
        return mySharedPreferences.GetLongPreferences(ocrCount, 0);
    }

    public AccountStatus getAccountStatus() {
        // The status is read as an ordinal index into AccountStatus.values(), defaulting to
        // NOT_SET's ordinal. Stored numbers therefore depend on the enum's declaration order, and
        // a number outside 0..values().length-1 makes the array access throw
        // ArrayIndexOutOfBoundsException.
        int accountStatus = mySharedPreferences.GetIntPreferences(accAccountStatus, AccountStatus.NOT_SET.ordinal());
        return AccountStatus.values()[accountStatus];
    }

    public void setAccountStatus(AccountStatus status) {
        // status must be non-null, because ordinal() is called on it.
        mySharedPreferences.SetIntPreferences(accAccountStatus, status.ordinal());
    }

    /**
     * True for the four full or almost-full statuses. Each comparison calls getAccountStatus()
     * again, so up to four preference reads happen, and the || chain stops at the first match.
     */
    public boolean accountStatusRequireSync() {
        return getAccountStatus() == AccountStatus.STORAGE_FULL ||
                getAccountStatus() == AccountStatus.INSTANT_STORAGE_ALMOST_FULL ||
                getAccountStatus() == AccountStatus.STORAGE_ALMOST_FULL ||
                getAccountStatus() == AccountStatus.COLD_STORAGE_ALMOST_FULL;
    }

    /**
     * The plan is stored as an opaque string, and the getter defaults to "".
     */
    public void setAccountPlan(String planInfo) {
        mySharedPreferences.SetStringPreferences(accAccountPlan, planInfo);
    }

    public String getAccountPlan() {
        return mySharedPreferences.GetStringPreferences(accAccountPlan, "");
    }

    /**
     * Stored as given; unlike the long setters, a negative count is not clamped here.
     */
    public void setUsedMobilesCount(int count) {
        mySharedPreferences.SetIntPreferences(accUsedMobilesCount, count);
    }

    public int getUsedMobilesCount() {
        return mySharedPreferences.GetIntPreferences(accUsedMobilesCount, 0);
    }

    public long getAccBonusSpace() {
        return mySharedPreferences.GetLongPreferences(accBonusSpace, 0);
    }

    public void setAccBonusSpace(long accBonusSpace) {
        if (accBonusSpace < 0)
            accBonusSpace = 0;

        mySharedPreferences.SetLongPreferences(this.accBonusSpace, accBonusSpace);
    }

    public long getAccBonusColdSpace() {
        return mySharedPreferences.GetLongPreferences(accBonusColdSpace, 0);
    }

    public void setAccBonusColdSpace(long accBonusColdSpace) {
        if (accBonusColdSpace < 0)
            accBonusColdSpace = 0;

        mySharedPreferences.SetLongPreferences(this.accBonusColdSpace, accBonusColdSpace);
    }

    public void setUIsResellerUser(boolean value) {
        mySharedPreferences.SetBooleanPreferences(isResellerUser, value);
    }

    public boolean getIsResellerUser() {
        return mySharedPreferences.GetBooleanPreferences(isResellerUser, false);
    }

    public void setSigninLink(String value) {
        // Logs only a fixed message, never the link value itself.
        Log.d(TAG, "Setting signin link");
        mySharedPreferences.SetStringPreferences(signinLink, value);
    }

    public String getSigninLink() {
        // Defaults to null rather than "", so callers must handle a missing link.
        String link = mySharedPreferences.GetStringPreferences(signinLink, null);
        Log.d(TAG, "Getting signin link");
        return link;
    }

    public void setInviteUrl(String value) {
        mySharedPreferences.SetStringPreferences(inviteUrl, value);
    }

    public String getInviteUrl() {
        // Also defaults to null, unlike the "" used by most string getters in this class.
        return mySharedPreferences.GetStringPreferences(inviteUrl, null);
    }
}
