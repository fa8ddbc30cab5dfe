package vcard.io.iosCalendar;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson and Serializable model of one event reminder, written as a "reminders" row. An iOS alarm
 * arrives with its offset from the event start in seconds under "relativeOffset" (negative before
 * the event); ObjectSerializer converts that value to whole minutes and stores it back through
 * setMinutes before the row is written.
 */
@SuppressWarnings("unused")
public class AlarmObject implements Serializable {
	private String Calender_Table = "reminders";
	private String event_id;
	@SerializedName(value = "minutes", alternate = "relativeOffset")
	private int minutes;
	/**
	 * CalendarContract.Reminders.METHOD_ALERT.
	 */
	private String method = "1";

	public void setEvent_id(String event_id) {
		this.event_id = event_id;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}
}
