/*
 * Sends an AddBonusSpace request for one bonus type and applies the result locally.
 * setHeaderParameters must run first: it records the type and fills the machine, credential and
 * bonus headers with an empty XML body. On success the bonus moves from temporary space into the
 * allowed capacity and is logged as approved; for a daily bonus the server's last-bonus time also
 * reschedules the daily gift alarm. A failure with code 2026 does the same time bookkeeping and
 * drops the temporary bonus, while any other failure is queued as a pending request.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.intelli.utility.ScheduleTimeUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.LinkedHashMap;

public class BonusSpace_Api extends BaseZoolzAPIs {
	String xmlBody = "";
	DataStorage dataStorage;
	Context mContext;
	Enumeration.BonusSpaceType bonusType;

	public BonusSpace_Api(Context context) {
		super(context, "AddBonusSpace",
				RequestManager.SendResponseBroadcast.FALSE);
		mContext = context;
		dataStorage = new DataStorage(mContext);
	}

	/**
	 * Header values come from the bonus type's reward size and ordinal and the storage type's
	 * value; MachineGUID is placed before the default credential headers. The body is reset to an
	 * empty string on each call.
	 */
	public BonusSpace_Api setHeaderParameters(
			Enumeration.BonusSpaceType BonusSpaceType,
			Enumeration.BonusSpaceStorageType bonusSpaceStorageType) {
		bonusType = BonusSpaceType;
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		addToHeaders("MachineGUID", mMachineInfo.getMchGUID());
		xmlBody = "";
		addDefaultHeaders();
		addToHeaders("BonusSpace",
				String.valueOf(BonusSpaceType.getRewardSize()));
		addToHeaders("BonusSpaceType", String.valueOf(BonusSpaceType.getOrdinal()));
		addToHeaders("BonusStorageType", String.valueOf(bonusSpaceStorageType.getValue()));
		addToHeaders(params);
		setXmlBody(xmlBody);
		return this;
	}

	/**
	 * bonusType must already be set. A missing or non-numeric LastBonusDate header makes parseLong
	 * throw, which the base listener turns into a GeneralError failure before capacity changes.
	 * Example: reward size 10 and allowed capacity 100 give 110.
	 */
	@Override
	protected ServerResponse handleSuccessResponse(ServerResponse response) {
		switch (bonusType) {
		case DailyBonusSpace:
			long mTimingDailyFree = AppUtil.convertFileTimeToTimeStamp(Long
					.parseLong(response.getHeaders().get("LastBonusDate")));
			SharedPrefUtil.setLastTimeDailyGiftRequest(mContext, mTimingDailyFree);
			setGiftAlarm(mTimingDailyFree);
			break;
		default:
			break;
		}
		mUserInfo.removeFromTempBonusSpace(bonusType.getRewardSize());
		mUserInfo.setUsrAllowedCapacity(mUserInfo.getUsrAllowedCapacity()
				+ bonusType.getRewardSize());
		dataStorage.addEarnedBonusSpace(
				mContext,
				bonusType.name(),
				Enumeration.EarnFreeSpaceUsageStatuses.ApprovedByServer);
		return response;
	}

	/**
	 * Runs after the base class has processed the error code. The queued request stores this
	 * class's own xmlBody, which setHeaderParameters leaves empty, together with the current
	 * headers.
	 */
	@Override
	protected ServerResponse handleFailedResponse(ServerResponse response) {
		if (response.getServerErrorCode() == 2026) {
			switch (bonusType) {
			case DailyBonusSpace:
				long mTimingDailyFree = AppUtil.convertFileTimeToTimeStamp(Long
						.parseLong(response.getHeaders().get("LastBonusDate")));
                SharedPrefUtil.setLastTimeDailyGiftRequest(mContext, mTimingDailyFree);
				setGiftAlarm(mTimingDailyFree);
				break;
			default:
				break;
			}
			mUserInfo.removeFromTempBonusSpace(bonusType.getRewardSize());

		} else {
			addToPendingRequests(Enumeration.PendingRequestType.BonusSpace,
					xmlBody);
		}

		return super.handleFailedResponse(response);
	}

	/**
	 * The previous DailyGift alarm is cancelled before the new time is set.
	 */
	private void setGiftAlarm(long timing) {
		ScheduleTimeUtil.cancelDailyAlarm(mContext,
				Enumeration.AlarmType.DailyGift);
		ScheduleTimeUtil.setDailyAlarm(mContext,
				Enumeration.AlarmType.DailyGift, timing);
	}

	private void addToBody(String tagName, String Value) {
		xmlBody = xmlBody + "<" + tagName + ">" + Value + "</" + tagName + ">";
	}

	private void initParentBodyTag(String tagName) {
		xmlBody = xmlBody + "<" + tagName + ">";
	}

	private void closeBodyTag(String tagName) {
		xmlBody = xmlBody + "</" + tagName + ">";
	}

	private void addToBodyWithDataTag(String tagName, String Value) {
		xmlBody = xmlBody + "<" + tagName + ">" + Value + "</" + tagName + ">";
	}

}
