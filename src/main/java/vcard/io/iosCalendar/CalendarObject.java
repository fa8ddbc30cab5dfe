/*
 * Serializable calendar record mapped by Gson. It accepts Android column names and also the
 * alternate keys "title" and "CGColor". Fields missing from the JSON keep their defaults, because
 * Gson runs the initializers through the implicit no-arg constructor.
 */
package vcard.io.iosCalendar;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.TimeZone;

public class CalendarObject implements Serializable {
	/**
	 * Fixed table name "calendars"; there is a getter and no setter.
	 */
	private String Calender_Table = "calendars";
	private String _id;
	/**
	 * Taken from the device's default zone when the object is built, for example
	 * "America/New_York".
	 */
	private String calendar_timezone = TimeZone.getDefault().getID();
	private String calendar_access_level = "700";
	@SerializedName(value = "account_name")
	private String account_name;
	@SerializedName(value = "account_type")
	private String account_type;
	/**
	 * Gson reads either key but always writes "calendar_displayName".
	 */
	@SerializedName(value = "calendar_displayName", alternate = "title")
	private String calendar_displayName;
	private String ownerAccount = "";

	/**
	 * A "CGColor" value is stored as a string, whatever its format.
	 */
	@SerializedName(value = "calendar_color", alternate = "CGColor")
	private String calendar_color;
	@SerializedName(value = "name")
	private String name;
	/**
	 * Visible and synced default to "1" unless the JSON sets them.
	 */
	private String visible = "1";
	private String sync_events = "1";

	public String getOwnerAccount() {
		return ownerAccount;
	}

	public void setOwnerAccount(String ownerAccount) {
		this.ownerAccount = ownerAccount;
	}

	public String getCalendar_color() {
		return calendar_color;
	}

	public void setCalendar_color(String calendar_color) {
		this.calendar_color = calendar_color;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount_name() {
		return account_name;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}

	public String getAccount_type() {
		return account_type;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}

	public String getCalender_Table() {
		return Calender_Table;
	}

	public String getCalendar_displayName() {
		return calendar_displayName;
	}

	public void setCalendar_displayName(String calendar_displayName) {
		this.calendar_displayName = calendar_displayName;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String new_id) {
		_id = new_id;
	}

}
