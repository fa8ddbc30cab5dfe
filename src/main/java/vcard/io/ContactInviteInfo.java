/*
 * Serializable record of a contact's name and email and whether the contact was invited and has
 * joined; vSetContactInfo sets all four fields through the individual setters.
 */
package vcard.io;

import java.io.Serializable;

public class ContactInviteInfo implements Serializable {
	
	/**
	 * Fixed stream version; changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	String ContactName;
	String ContactEmail;
	/**
	 * Both flags are boxed and stay null until set, so unboxing an unset flag throws a
	 * NullPointerException.
	 */
	Boolean IsInvited;
	Boolean IsJoined;

	public String sGetContactName() { return ContactName;}
	public String sGetContactEmail() { return ContactEmail; }
	public Boolean bGetIsInvited() {return IsInvited; }
	public Boolean bGetIsJoined() {return IsJoined; }

	public void vSetContactInfo(String lContactName, String lContactEmail, Boolean lIsInvited, Boolean lIsJoined) {

		vSetContactName(lContactName);
		vSetContactEmail(lContactEmail);
		vSetIsInvited(lIsInvited);
		vSetIsJoined(lIsJoined);
	}

	public void vSetContactName(String lContactName) {
		this.ContactName = lContactName;
	}

	public void vSetContactEmail(String lContactEmail) {
		this.ContactEmail = lContactEmail;
	}

	public void vSetIsInvited(Boolean lIsInvited) {
		this.IsInvited = lIsInvited;
	}

	public void vSetIsJoined(Boolean lIsJoined) {
		this.IsJoined = lIsJoined;
	}
}
