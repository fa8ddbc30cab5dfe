/*
 * Serializable calendar event mapped by Gson. It reads Android column names or alternate keys such
 * as startDate, endDate, notes and location. Android-style string flags (allDay, hasAlarm,
 * hasAttendeeData) sit beside boolean flags read from other keys (isAllDay, hasAlarms,
 * hasAttendees). Accessors ending in Ios or Android pick the matching one of these. Defaults apply
 * to fields absent from the JSON, because Gson runs the initializers through the implicit no-arg
 * constructor.
 */
package vcard.io.iosCalendar;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class EventObject implements Serializable {
	/**
	 * Defaults to "events". Unlike CalendarObject, this field has a setter.
	 */
	private String Calender_Table = "events";
	/**
	 * Both time zones are captured from the device default when the object is built, not read from
	 * the event.
	 */
	private String calendar_timezone = TimeZone.getDefault().getID();
	private String eventTimezone = TimeZone.getDefault().getID();
	private String calendarTitle;
	/**
	 * Boolean read from the JSON key "isAllDay"; getAllDayIos and setAllDayIos use it.
	 */
	private boolean isAllDay;
	/**
	 * String form read from the key "allDay"; getAllDayAndroid and setAllDayAndroid use it. It is
	 * not kept in step with isAllDay.
	 */
	private String allDay;
	private List<AlarmObject> alarms;
	@SerializedName(value = "title")
	private String title;
	@SerializedName(value = "description", alternate = "notes")
	private String description = "";
	@SerializedName(value = "eventLocation", alternate = "location")
	private String eventLocation;
	/**
	 * Gson parses "dtstart" or "startDate" as a number into a long. When both keys are absent the
	 * value stays 0.
	 */
	@SerializedName(value = "dtstart", alternate = "startDate")
	private long dtstart;
	@SerializedName(value = "dtend", alternate = "endDate")
	private long dtend;
	/**
	 * String flag read from the key "hasAlarm". It is separate from the boolean read from
	 * "hasAlarms".
	 */
	private String hasAlarm;
	private String hasAttendeeData;
	private String eventIdentifier;
	private String calendar_id;
	private String availability = "1";
	private String accessLevel = "0";
	private String _id;
	/**
	 * Read from the key "hasAlarms". It is set apart from the string hasAlarm above, and neither
	 * updates the other.
	 */
	@SerializedName(value = "hasAlarms")
	private boolean hasAlarmIos;
	/**
	 * Read from the key "hasAttendees". It is independent of the string hasAttendeeData.
	 */
	@SerializedName(value = "hasAttendees")
	private boolean hasAttendeesIos;

	/**
	 * Lets a caller point this event at a table other than the default "events".
	 */
	public void setCalender_Table(String calender_Table) {
		Calender_Table = calender_Table;
	}

	public boolean getAllDayIos() {
		return isAllDay;
	}

	public void setAllDayIos(boolean allDay) {
		this.isAllDay = allDay;
	}

	public String getAllDayAndroid() {
		return allDay;
	}

	public void setAllDayAndroid(String allDay) {
		this.allDay = allDay;
	}

	public String getCalendarTitle() {
		return calendarTitle;
	}

	public void setCalendarTitle(String calendarTitle) {
		this.calendarTitle = calendarTitle;
	}

	public List<AlarmObject> getAlarms() {
		return alarms;
	}

	public void setAlarms(List<AlarmObject> alarms) {
		this.alarms = alarms;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String new_id) {
		_id = new_id;
	}

	public void setCalendar_id(String new_id) {
		calendar_id = new_id;
	}

	public String getCalendar_id() {
		return calendar_id;
	}

	public String getCalender_Table() {
		return Calender_Table;
	}

	public long getDtstart() {
		return dtstart;
	}

	public void setDtstart(long dtstart) {
		this.dtstart = dtstart;
	}

	public long getDtend() {
		return dtend;
	}

	public void setDtend(long dtend) {
		this.dtend = dtend;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEventLocation() {
		return eventLocation;
	}

	public void setEventLocation(String eventLocation) {
		this.eventLocation = eventLocation;
	}

	public String getHasAlarm() {
		return hasAlarm;
	}

	public void setHasAlarm(String hasAlarm) {
		this.hasAlarm = hasAlarm;
	}

	/**
	 * Returns the boolean read from "hasAlarms", not the string hasAlarm.
	 */
	public boolean isHasAlarmIos() {
		return hasAlarmIos;
	}

	public void setHasAlarmIos(boolean hasAlarmIos) {
		this.hasAlarmIos = hasAlarmIos;
	}

	public String getHasAttendeeData() {
		return hasAttendeeData;
	}

	public void setHasAttendeeData(String hasAttendeeData) {
		this.hasAttendeeData = hasAttendeeData;
	}

	public boolean isHasAttendeesIos() {
		return hasAttendeesIos;
	}

	public void setHasAttendeesIos(boolean hasAttendeesIos) {
		this.hasAttendeesIos = hasAttendeesIos;
	}

	public String getEventIdentifier() {
		return eventIdentifier;
	}

	public void setEventIdentifier(String eventIdentifier) {
		this.eventIdentifier = eventIdentifier;
	}

	public String getEventTimezone() {
		return eventTimezone;
	}

	public void setEventTimezone(String eventTimezone) {
		this.eventTimezone = eventTimezone;
	}

	/**
	 * Returns "1" unless the JSON or a setter changed it.
	 */
	public String getAvailability() {
		return availability;
	}

	public void setAvailability(String availability) {
		this.availability = availability;
	}

}
