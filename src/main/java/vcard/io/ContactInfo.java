/*
 * Holds one contact's names, photo and phone numbers. The row-list constructor copies the given
 * values and picks the phone and fax numbers out of typed rows.
 */
package vcard.io;

import java.util.List;

public class ContactInfo {

	public String displayName;
	public String syncId;
	public String firstName;
	public String lastname;
	public byte[] photo;
	public String email;
	public String fullName;
	public String homePhone;
	public String workPhone;
	public String mobilePhone;
	public String faxNumberHome;
	public String faxNumberWork;

	public ContactInfo() {
	};

	public ContactInfo(String syncId,String displayName, String firstName, String lastname, byte[] photo, List<Contact.RowData> rowList) {

		this.displayName = displayName;
		this.firstName = firstName;
		this.lastname = lastname;
		this.photo = photo;
		this.syncId = syncId;
		this.extractPhones(rowList);

		// Built by plain concatenation, so a null part shows as "null"; for example, "Ann" with a
		// null last name gives "Ann null".
		this.fullName = firstName + " " + lastname;
	}

	private void extractPhones(List<Contact.RowData> rowList) {
		if (rowList != null && rowList.size() > 0)
			for (int i = 0; i < rowList.size(); i++) {
				Contact.RowData rowData = rowList.get(i);
				// Type codes 1 to 5 map to home, mobile, work, work fax and home fax; other codes
				// are ignored, and when a type repeats, the last row's number wins.
				switch (rowData.type) {
				case 1:
					this.homePhone = rowData.data;
					break;
				case 2:
					this.mobilePhone = rowData.data;
					break;
				case 3:
					this.workPhone = rowData.data;
					break;
				case 4:
					this.faxNumberWork = rowData.data;
					break;
				case 5:
					this.faxNumberHome = rowData.data;
					break;

				}
			}
	}
}
