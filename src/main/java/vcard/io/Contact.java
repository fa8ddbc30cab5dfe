/*
 * Converts one contact between ContactsContract rows and vCard 3.0 text, with one instance reused
 * card after card. For export, populate loads every Data row of a raw contact into the fields,
 * reuses or creates the contact's backup id, and toVCard writes the fields as escaped, folded
 * lines. For import, parseVCard joins folded lines by reading one line ahead, keeps that extra
 * line in mCarriedLine for the next call, and parseLine fills the fields; addContact then inserts
 * them in one batch and records the new raw contact's id against the card's UID. The parsed fields
 * and the carried line are state shared by these calls, so cards must be handled one after another
 * on an instance.
 */
package vcard.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.RawContacts;
import android.util.Base64;

import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.G9Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * One contact in vCard 3.0 form. populate writes a raw contact of the phone as vCard text;
 * parseVCard reads the next card of a backup file into this object and addContact writes it to
 * ContactsContract as a new local raw contact.
 * <p/>
 * Each card carries a UID, the contact's backup id. The sync table of syncdata.db (DatabaseHelper)
 * maps raw contact ids ("person") to these ids through the three statements given to the
 * constructor, so a card whose contact is still on the phone is not added twice.
 */
public class Contact {

	/**
	 * One typed value of the contact: a phone (type = Phone.TYPE_*, so 1 home, 2 mobile, 3 work,
	 * 4 work fax, 5 home fax), an e-mail (Email.TYPE_*) or an address (StructuredPostal.TYPE_*, data
	 * holding the vCard ADR value).
	 */
	public static class RowData {
		public int type;
		public String data;
		/**
		 * Set from IS_PRIMARY on export and from any "PREF" in the line's parameters on import;
		 * addContact writes it back as IS_PRIMARY 1 or 0.
		 */
		public boolean preferred;

		public RowData(int type, String data, boolean preferred) {
			this.type = type;
			this.data = data;
			this.preferred = preferred;
		}
	}

	/**
	 * appendLine cuts after this many chars; each continuation line also gets a leading space, so
	 * it holds 76 chars in all.
	 */
	private static final int FOLD_LENGTH = 75;

	private final Context mContext;
	/**
	 * Bound fresh on every use: this one takes the raw contact id as parameter 1 and returns a
	 * string, the next takes the backup id and returns a long, and the insert takes the raw
	 * contact id as 1 and the backup id as 2.
	 */
	private final SQLiteStatement mSelectSyncIdByPerson;
	private final SQLiteStatement mSelectPersonBySyncId;
	private final SQLiteStatement mInsertPersonSyncId;
	private final G9Log mG9Log;

	// parsed card
	String syncId;
	String displayName;
	String firstName;
	String lastName;
	String middleName;
	String prefix;
	String suffix;
	String nickname;
	String company;
	String title;
	String notes;
	String birthday;
	byte[] photo;
	/**
	 * reset replaces these lists with new ones instead of clearing them.
	 */
	List<RowData> phones = new ArrayList<>();
	List<RowData> emails = new ArrayList<>();
	List<RowData> addresses = new ArrayList<>();
	List<String> urls = new ArrayList<>();

	public Contact(Context context, SQLiteStatement selectSyncIdByPerson, SQLiteStatement selectPersonBySyncId,
				   SQLiteStatement insertPersonSyncId) {
		mContext = context;
		mSelectSyncIdByPerson = selectSyncIdByPerson;
		mSelectPersonBySyncId = selectPersonBySyncId;
		mInsertPersonSyncId = insertPersonSyncId;
		mG9Log = G9Log.getInstance(context, getClass());
	}

	/**
	 * Both populate and parseVCard start here so a reused instance keeps nothing from the previous
	 * card; mCarriedLine is left alone because parseVCard needs it across calls.
	 */
	private void reset() {
		syncId = null;
		displayName = null;
		firstName = null;
		lastName = null;
		middleName = null;
		prefix = null;
		suffix = null;
		nickname = null;
		company = null;
		title = null;
		notes = null;
		birthday = null;
		photo = null;
		phones = new ArrayList<>();
		emails = new ArrayList<>();
		addresses = new ArrayList<>();
		urls = new ArrayList<>();
	}

	// ------------------------------------------------------------------ export

	/**
	 * The vCard of the raw contact at the cursor's row (a RawContacts row with _ID), or null when
	 * the contact holds nothing worth backing up (no name, phone, e-mail or organization).
	 */
	public StringBuilder populate(Cursor rawContactRow, ContentResolver contentResolver) {
		reset();
		// The cursor must include the _ID column, or getColumnIndexOrThrow throws.
		long rawContactId = rawContactRow.getLong(rawContactRow.getColumnIndexOrThrow(RawContacts._ID));

		// A null projection returns all columns, so readDataRow can look up any kind's column by
		// name; get gives null for a column that is absent.
		Cursor data = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
				ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[]{String.valueOf(rawContactId)}, null);
		if (data == null)
			return null;
		try {
			// Single-valued kinds (name, organization, nickname, note, birthday, photo) keep the
			// last row read; phones, e-mails, addresses and URLs collect every row.
			while (data.moveToNext())
				readDataRow(data);
		} finally {
			AppUtil.closeCursor(data);
		}

		// Only these fields count, so a contact with just an address, nickname or note produces no
		// card.
		if (AppUtil.isNullOrEmpty(displayName) && AppUtil.isNullOrEmpty(firstName) && AppUtil.isNullOrEmpty(lastName)
				&& phones.isEmpty() && emails.isEmpty() && AppUtil.isNullOrEmpty(company))
			return null;

		// Done after the emptiness check, so contacts that produce no card never get a mapping
		// row.
		syncId = getOrCreateSyncId(rawContactId);
		return toVCard();
	}

	private void readDataRow(Cursor data) {
		String mime = get(data, ContactsContract.Data.MIMETYPE);
		if (mime == null)
			return;
		// IS_PRIMARY is compared in its string form, as get returns it.
		boolean primary = "1".equals(get(data, ContactsContract.Data.IS_PRIMARY));
		switch (mime) {
			case StructuredName.CONTENT_ITEM_TYPE:
				displayName = get(data, StructuredName.DISPLAY_NAME);
				firstName = get(data, StructuredName.GIVEN_NAME);
				lastName = get(data, StructuredName.FAMILY_NAME);
				middleName = get(data, StructuredName.MIDDLE_NAME);
				prefix = get(data, StructuredName.PREFIX);
				suffix = get(data, StructuredName.SUFFIX);
				break;
			case Phone.CONTENT_ITEM_TYPE:
				if (!AppUtil.isNullOrEmpty(get(data, Phone.NUMBER)))
					phones.add(new RowData(getInt(data, Phone.TYPE, Phone.TYPE_OTHER), get(data, Phone.NUMBER), primary));
				break;
			case Email.CONTENT_ITEM_TYPE:
				if (!AppUtil.isNullOrEmpty(get(data, Email.ADDRESS)))
					emails.add(new RowData(getInt(data, Email.TYPE, Email.TYPE_OTHER), get(data, Email.ADDRESS), primary));
				break;
			case StructuredPostal.CONTENT_ITEM_TYPE:
				// join escapes each part, so data already holds the ADR value ready to write:
				// street "1 Main St; Apt 2" and city "Town" give ";;1 Main St\; Apt 2;Town;;;".
				// Unlike phones and e-mails, the row is kept even when every part is empty.
				String adr = join(';', get(data, StructuredPostal.POBOX), get(data, StructuredPostal.NEIGHBORHOOD),
						get(data, StructuredPostal.STREET), get(data, StructuredPostal.CITY), get(data, StructuredPostal.REGION),
						get(data, StructuredPostal.POSTCODE), get(data, StructuredPostal.COUNTRY));
				addresses.add(new RowData(getInt(data, StructuredPostal.TYPE, StructuredPostal.TYPE_OTHER), adr, primary));
				break;
			case Organization.CONTENT_ITEM_TYPE:
				company = get(data, Organization.COMPANY);
				title = get(data, Organization.TITLE);
				break;
			case Nickname.CONTENT_ITEM_TYPE:
				nickname = get(data, Nickname.NAME);
				break;
			case Note.CONTENT_ITEM_TYPE:
				notes = get(data, Note.NOTE);
				break;
			case Website.CONTENT_ITEM_TYPE:
				if (!AppUtil.isNullOrEmpty(get(data, Website.URL)))
					urls.add(get(data, Website.URL));
				break;
			case Event.CONTENT_ITEM_TYPE:
				// The -1 default never equals TYPE_BIRTHDAY, so rows without a type, and other
				// event types, are dropped.
				if (getInt(data, Event.TYPE, -1) == Event.TYPE_BIRTHDAY)
					birthday = get(data, Event.START_DATE);
				break;
			case Photo.CONTENT_ITEM_TYPE:
				// Read as a blob directly, since get only returns strings.
				int index = data.getColumnIndex(Photo.PHOTO);
				if (index >= 0 && !data.isNull(index))
					photo = data.getBlob(index);
				break;
		}
	}

	private StringBuilder toVCard() {
		StringBuilder card = new StringBuilder();
		card.append("BEGIN:VCARD\r\n");
		card.append("VERSION:3.0\r\n");
		appendLine(card, "UID", escape(syncId));
		// Each of the five parts is escaped so a semicolon inside a name cannot shift the parts:
		// last "Smith", first "Ann" gives "N:Smith;Ann;;;".
		appendLine(card, "N", escape(lastName) + ";" + escape(firstName) + ";" + escape(middleName) + ";"
				+ escape(prefix) + ";" + escape(suffix));
		// Without a display name, "first last" is used, trimmed: first "Ann" with no last name
		// gives "Ann "; after the trim, "Ann".
		appendLine(card, "FN", escape(displayName != null ? displayName : join(' ', firstName, lastName).trim()));
		if (!AppUtil.isNullOrEmpty(nickname))
			appendLine(card, "NICKNAME", escape(nickname));
		if (!AppUtil.isNullOrEmpty(company))
			appendLine(card, "ORG", escape(company));
		if (!AppUtil.isNullOrEmpty(title))
			appendLine(card, "TITLE", escape(title));
		for (RowData phone : phones)
			appendLine(card, "TEL;TYPE=" + phoneTypeName(phone.type) + (phone.preferred ? ",PREF" : ""), escape(phone.data));
		for (RowData email : emails)
			appendLine(card, "EMAIL;TYPE=INTERNET," + emailTypeName(email.type) + (email.preferred ? ",PREF" : ""), escape(email.data));
		for (RowData address : addresses)
			appendLine(card, "ADR;TYPE=" + postalTypeName(address.type), address.data);
		for (String url : urls)
			appendLine(card, "URL", escape(url));
		if (!AppUtil.isNullOrEmpty(birthday))
			appendLine(card, "BDAY", escape(birthday));
		if (!AppUtil.isNullOrEmpty(notes))
			appendLine(card, "NOTE", escape(notes));
		if (photo != null && photo.length > 0)
			appendLine(card, "PHOTO;ENCODING=b;TYPE=JPEG", Base64.encodeToString(photo, Base64.NO_WRAP));
		card.append("END:VCARD\r\n");
		return card;
	}

	/**
	 * Writes "name:value" folded at 75 characters, continuation lines starting with a space.
	 */
	private static void appendLine(StringBuilder card, String name, String value) {
		String line = name + ":" + (value == null ? "" : value);
		int start = 0;
		// Counts UTF-16 chars, not encoded bytes; a 160-char line comes out as 75 chars, then a
		// space and 75, then a space and the last 10.
		while (line.length() - start > FOLD_LENGTH) {
			int end = start + FOLD_LENGTH;
			// Backing off one char keeps a surrogate pair on one physical line.
			if (Character.isHighSurrogate(line.charAt(end - 1)))
				end--;
			// parseVCard drops exactly one leading space or tab when unfolding, so this round trip
			// restores the original line.
			card.append(start == 0 ? "" : " ").append(line, start, end).append("\r\n");
			start = end;
		}
		card.append(start == 0 ? "" : " ").append(line.substring(start)).append("\r\n");
	}

	/**
	 * Reusing the stored id keeps a contact's UID the same from backup to backup, which is what
	 * lets import recognise it.
	 */
	private String getOrCreateSyncId(long rawContactId) {
		try {
			mSelectSyncIdByPerson.bindLong(1, rawContactId);
			// simpleQueryForString throws SQLiteDoneException when no row matches; the catch below
			// treats that, and any other failure, as no mapping.
			String existing = mSelectSyncIdByPerson.simpleQueryForString();
			if (!AppUtil.isNullOrEmpty(existing))
				return existing;
		} catch (Exception e) {
			// no mapping yet
		}
		String newId = UUID.randomUUID().toString();
		// If the insert fails the new id is still returned and written to the card, but the next
		// export will create a different one.
		try {
			mInsertPersonSyncId.bindLong(1, rawContactId);
			mInsertPersonSyncId.bindString(2, newId);
			mInsertPersonSyncId.executeInsert();
		} catch (Exception e) {
			mG9Log.Log("Contact :: getOrCreateSyncId :: " + e.getMessage());
		}
		return newId;
	}

	// ------------------------------------------------------------------ import

	/**
	 * Reads the next card of the file into this object. Returns 1 when a card was read, -1 when the
	 * file holds no further card.
	 */
	public long parseVCard(BufferedReader reader) throws IOException {
		reset();
		// Lines before BEGIN:VCARD are read and ignored.
		boolean inCard = false;
		// the line read ahead after the previous card's END:VCARD
		String pending = mCarriedLine;
		mCarriedLine = null;
		while (true) {
			String raw = reader.readLine();
			// A continuation is only joined when a next line exists; at end of file the last
			// pending line is handled as it stands.
			if (raw != null && pending != null) {
				// folded line (RFC 2425) or quoted-printable soft line break (vCard 2.1)
				if (raw.startsWith(" ") || raw.startsWith("\t")) {
					pending = pending + raw.substring(1);
					continue;
				}
				// Matches QUOTED-PRINTABLE anywhere in the line; the trailing '=' is removed and
				// the next line appended as is, so "NOTE;ENCODING=QUOTED-PRINTABLE:Hel=" followed
				// by "lo" becomes "…:Hello".
				if (pending.toUpperCase(Locale.US).contains("QUOTED-PRINTABLE") && pending.endsWith("=")) {
					pending = pending.substring(0, pending.length() - 1) + raw;
					continue;
				}
			}
			// The next line is not a continuation, so pending is complete and the line just read
			// becomes the new pending; a null line only happens on the first pass or after end of
			// file.
			String line = pending;
			pending = raw;
			if (line == null) {
				// Both null means the last line was handled on the previous pass.
				if (raw == null)
					break;
				continue;
			}

			String upper = line.trim().toUpperCase(Locale.US);
			// BEGIN and END are matched trimmed and without regard to case.
			if (upper.equals("BEGIN:VCARD")) {
				inCard = true;
			} else if (upper.equals("END:VCARD")) {
				// An END:VCARD with no BEGIN before it is ignored.
				if (inCard) {
					// This line was already read from the reader, so it is kept for the next call
					// rather than lost.
					mCarriedLine = pending;
					// A card without FN still gets a name from N, which also lets addContact
					// accept it.
					if (AppUtil.isNullOrEmpty(displayName))
						displayName = join(' ', firstName, lastName).trim();
					return 1;
				}
			} else if (inCard) {
				parseLine(line);
			}
		}
		return -1;
	}

	/**
	 * Unfolding reads one line ahead; the line read after END:VCARD is kept here for the next call.
	 */
	private String mCarriedLine;

	private void parseLine(String line) {
		// The first colon outside double quotes ends the head, so colons in the value are kept.
		int colon = indexOfValueSeparator(line);
		if (colon < 0)
			return;
		String head = line.substring(0, colon);
		String value = line.substring(colon + 1);
		String[] params = head.split(";");
		String name = params[0].toUpperCase(Locale.US);
		// A group prefix is dropped: "item1.EMAIL" becomes "EMAIL".
		int dot = name.indexOf('.');
		if (dot >= 0)
			name = name.substring(dot + 1);
		// The whole head, name included, is searched as text below, so "TEL;TYPE=WORK,FAX" gives
		// both WORK and FAX.
		String paramText = head.toUpperCase(Locale.US);

		// Decoded before the cases below unescape the value.
		if (paramText.contains("QUOTED-PRINTABLE"))
			value = decodeQuotedPrintable(value);

		switch (name) {
			case "UID":
				syncId = unescape(value);
				break;
			case "N":
				// "Smith;Ann;;;" gives last name "Smith", first name "Ann" and null for the rest,
				// as part turns empty parts into null.
				String[] n = splitStructured(value);
				lastName = part(n, 0);
				firstName = part(n, 1);
				middleName = part(n, 2);
				prefix = part(n, 3);
				suffix = part(n, 4);
				break;
			case "FN":
				displayName = unescape(value);
				break;
			case "NICKNAME":
				nickname = unescape(value);
				break;
			case "ORG":
				// Only the first ORG part is kept.
				company = part(splitStructured(value), 0);
				break;
			case "TITLE":
				title = unescape(value);
				break;
			case "TEL":
				if (!AppUtil.isNullOrEmpty(value))
					phones.add(new RowData(phoneType(paramText), unescape(value), paramText.contains("PREF")));
				break;
			case "EMAIL":
				if (!AppUtil.isNullOrEmpty(value))
					emails.add(new RowData(emailType(paramText), unescape(value), paramText.contains("PREF")));
				break;
			case "ADR":
				// Kept in escaped form; addContact splits it into its seven parts.
				addresses.add(new RowData(postalType(paramText), value, paramText.contains("PREF")));
				break;
			case "URL":
				urls.add(unescape(value));
				break;
			case "BDAY":
				birthday = unescape(value);
				break;
			case "NOTE":
				notes = unescape(value);
				break;
			case "PHOTO":
				try {
					// Base64.DEFAULT accepts line breaks in the data; a value that fails to decode
					// leaves no photo.
					photo = Base64.decode(value.trim(), Base64.DEFAULT);
				} catch (Exception e) {
					photo = null;
				}
				break;
		}
	}

	/**
	 * Writes the parsed card to ContactsContract as a new local raw contact. A card whose backup id
	 * still maps to a raw contact on the phone is skipped, unless replaceExisting, which deletes that
	 * raw contact first. A groupId above 0 also puts the contact in that group.
	 */
	public void addContact(Context context, long groupId, boolean replaceExisting) throws Exception {
		// parseVCard has already filled displayName from N when FN was missing, so cards with only
		// a name pass.
		if (AppUtil.isNullOrEmpty(displayName) && phones.isEmpty() && emails.isEmpty() && AppUtil.isNullOrEmpty(company))
			return;

		ContentResolver resolver = context.getContentResolver();
		long existing = findPersonBySyncId(syncId);
		// A raw contact marked deleted, or one that cannot be queried, counts as gone, and the
		// card is added again.
		if (existing > 0 && rawContactExists(resolver, existing)) {
			if (!replaceExisting)
				return;
			resolver.delete(RawContacts.CONTENT_URI, RawContacts._ID + "=?", new String[]{String.valueOf(existing)});
		}

		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		// This insert must stay at index 0: every data row built by dataInsert takes its
		// RAW_CONTACT_ID from the result of operation 0.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null)
				.build());

		// The name row is inserted even when every name field is null.
		ops.add(dataInsert(StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, displayName)
				.withValue(StructuredName.GIVEN_NAME, firstName)
				.withValue(StructuredName.FAMILY_NAME, lastName)
				.withValue(StructuredName.MIDDLE_NAME, middleName)
				.withValue(StructuredName.PREFIX, prefix)
				.withValue(StructuredName.SUFFIX, suffix)
				.build());
		for (RowData phone : phones)
			ops.add(dataInsert(Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, phone.data)
					.withValue(Phone.TYPE, phone.type)
					.withValue(Phone.IS_PRIMARY, phone.preferred ? 1 : 0)
					.build());
		for (RowData email : emails)
			ops.add(dataInsert(Email.CONTENT_ITEM_TYPE)
					.withValue(Email.ADDRESS, email.data)
					.withValue(Email.TYPE, email.type)
					.withValue(Email.IS_PRIMARY, email.preferred ? 1 : 0)
					.build());
		for (RowData address : addresses) {
			// Split in the same order populate joined the parts; part gives null for parts a short
			// ADR value lacks.
			String[] adr = splitStructured(address.data);
			ops.add(dataInsert(StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(StructuredPostal.TYPE, address.type)
					.withValue(StructuredPostal.POBOX, part(adr, 0))
					.withValue(StructuredPostal.NEIGHBORHOOD, part(adr, 1))
					.withValue(StructuredPostal.STREET, part(adr, 2))
					.withValue(StructuredPostal.CITY, part(adr, 3))
					.withValue(StructuredPostal.REGION, part(adr, 4))
					.withValue(StructuredPostal.POSTCODE, part(adr, 5))
					.withValue(StructuredPostal.COUNTRY, part(adr, 6))
					.build());
		}
		if (!AppUtil.isNullOrEmpty(company) || !AppUtil.isNullOrEmpty(title))
			ops.add(dataInsert(Organization.CONTENT_ITEM_TYPE)
					.withValue(Organization.COMPANY, company)
					.withValue(Organization.TITLE, title)
					.build());
		if (!AppUtil.isNullOrEmpty(nickname))
			ops.add(dataInsert(Nickname.CONTENT_ITEM_TYPE).withValue(Nickname.NAME, nickname).build());
		if (!AppUtil.isNullOrEmpty(notes))
			ops.add(dataInsert(Note.CONTENT_ITEM_TYPE).withValue(Note.NOTE, notes).build());
		for (String url : urls)
			ops.add(dataInsert(Website.CONTENT_ITEM_TYPE).withValue(Website.URL, url).build());
		if (!AppUtil.isNullOrEmpty(birthday))
			ops.add(dataInsert(Event.CONTENT_ITEM_TYPE)
					.withValue(Event.TYPE, Event.TYPE_BIRTHDAY)
					.withValue(Event.START_DATE, birthday)
					.build());
		if (photo != null && photo.length > 0)
			ops.add(dataInsert(Photo.CONTENT_ITEM_TYPE).withValue(Photo.PHOTO, photo).build());
		if (groupId > 0)
			ops.add(dataInsert(GroupMembership.CONTENT_ITEM_TYPE).withValue(GroupMembership.GROUP_ROW_ID, groupId).build());

		// A failed batch throws to the caller, and no mapping is recorded.
		android.content.ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, ops);
		// results[0] is the raw contact insert, so its id is mapped to the card's UID and the next
		// import finds it through findPersonBySyncId; cards without a UID are not mapped.
		if (results.length > 0 && results[0].uri != null && !AppUtil.isNullOrEmpty(syncId)) {
			try {
				mInsertPersonSyncId.bindLong(1, android.content.ContentUris.parseId(results[0].uri));
				mInsertPersonSyncId.bindString(2, syncId);
				mInsertPersonSyncId.executeInsert();
			} catch (Exception e) {
				mG9Log.Log("Contact :: addContact :: " + e.getMessage());
			}
		}
	}

	/**
	 * Back-reference 0 is the raw contact inserted first in addContact's batch.
	 */
	private static ContentProviderOperation.Builder dataInsert(String mimeType) {
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, mimeType);
	}

	private long findPersonBySyncId(String id) {
		if (AppUtil.isNullOrEmpty(id))
			return -1;
		try {
			mSelectPersonBySyncId.bindString(1, id);
			// simpleQueryForLong throws when no row matches, which the catch turns into -1.
			return mSelectPersonBySyncId.simpleQueryForLong();
		} catch (Exception e) {
			return -1;
		}
	}

	private static boolean rawContactExists(ContentResolver resolver, long rawContactId) {
		Cursor cursor = null;
		try {
			cursor = resolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
					RawContacts._ID + "=? AND " + RawContacts.DELETED + "=0", new String[]{String.valueOf(rawContactId)}, null);
			return cursor != null && cursor.getCount() > 0;
		} catch (Exception e) {
			return false;
		} finally {
			AppUtil.closeCursor(cursor);
		}
	}

	// ------------------------------------------------------------------ vCard helpers

	private static String get(Cursor cursor, String column) {
		// An absent column, an SQL NULL or a value that cannot be read as a string all give null.
		int index = cursor.getColumnIndex(column);
		if (index < 0 || cursor.isNull(index))
			return null;
		try {
			return cursor.getString(index);
		} catch (Exception e) {
			return null;
		}
	}

	private static int getInt(Cursor cursor, String column, int defaultValue) {
		String value = get(cursor, column);
		try {
			// Parses the string form; a missing or non-numeric value gives the default.
			return value == null ? defaultValue : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private static String join(char separator, String... parts) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0)
				builder.append(separator);
			// Only ';'-joined parts are escaped, as they form an ADR value; other parts are used
			// raw with null as "": join(' ', "Ann", null) gives "Ann ".
			builder.append(separator == ';' ? escape(parts[i]) : (parts[i] == null ? "" : parts[i]));
		}
		return builder.toString();
	}

	private static String escape(String value) {
		if (value == null)
			return "";
		// Backslashes are doubled first so the escapes added after them are not doubled too:
		// "a;b\c" becomes "a\;b\\c", and a newline becomes the two chars "\n".
		return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
				.replace("\r\n", "\\n").replace("\n", "\\n");
	}

	private static String unescape(String value) {
		if (value == null)
			return null;
		StringBuilder builder = new StringBuilder();
		// A backslash keeps the char after it, except n or N, which become a newline; a lone
		// trailing backslash is kept as is.
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				char next = value.charAt(++i);
				builder.append(next == 'n' || next == 'N' ? '\n' : next);
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	/**
	 * Splits a structured value (N, ADR, ORG) at the semicolons that are not escaped and unescapes
	 * each part.
	 */
	private static String[] splitStructured(String value) {
		List<String> parts = new ArrayList<>();
		StringBuilder current = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				// An escaped char stays escaped inside its part until unescape runs, so "1 Main
				// St\; Apt 2;Town" splits into "1 Main St; Apt 2" and "Town".
				current.append(c).append(value.charAt(++i));
			} else if (c == ';') {
				parts.add(unescape(current.toString()));
				current.setLength(0);
			} else {
				current.append(c);
			}
		}
		// The last part is always added, so an empty value gives one empty part.
		parts.add(unescape(current.toString()));
		return parts.toArray(new String[0]);
	}

	/**
	 * Out-of-range and empty parts both read as null.
	 */
	private static String part(String[] parts, int index) {
		if (index >= parts.length || AppUtil.isNullOrEmpty(parts[index]))
			return null;
		return parts[index];
	}

	private static int indexOfValueSeparator(String line) {
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			// Quotes in parameter values toggle this flag, so a colon inside them does not end the
			// head; -1 makes parseLine skip the line.
			if (c == '"')
				quoted = !quoted;
			else if (c == ':' && !quoted)
				return i;
		}
		return -1;
	}

	private static String decodeQuotedPrintable(String value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Bytes are collected and decoded as UTF-8 only at the end, so "=C3=A9" becomes one "é";
		// an '=' not followed by two hex digits is kept as a literal char.
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '=' && i + 2 < value.length()) {
				try {
					out.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
					i += 2;
					continue;
				} catch (NumberFormatException e) {
					// not an escape, keep the character
				}
			}
			byte[] bytes = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
			out.write(bytes, 0, bytes.length);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Any type not listed, such as a custom one, is written as OTHER and reads back as TYPE_OTHER.
	 */
	private static String phoneTypeName(int type) {
		switch (type) {
			case Phone.TYPE_HOME:
				return "HOME";
			case Phone.TYPE_MOBILE:
				return "CELL";
			case Phone.TYPE_WORK:
				return "WORK";
			case Phone.TYPE_FAX_WORK:
				return "WORK,FAX";
			case Phone.TYPE_FAX_HOME:
				return "HOME,FAX";
			case Phone.TYPE_PAGER:
				return "PAGER";
			case Phone.TYPE_MAIN:
				return "MAIN";
			default:
				return "OTHER";
		}
	}

	/**
	 * Order matters: FAX is checked before WORK and HOME, so "WORK,FAX" gives TYPE_FAX_WORK and
	 * any other fax gives TYPE_FAX_HOME; CELL is checked before WORK.
	 */
	private static int phoneType(String params) {
		boolean fax = params.contains("FAX");
		if (fax && params.contains("WORK"))
			return Phone.TYPE_FAX_WORK;
		if (fax)
			return Phone.TYPE_FAX_HOME;
		if (params.contains("CELL"))
			return Phone.TYPE_MOBILE;
		if (params.contains("PAGER"))
			return Phone.TYPE_PAGER;
		if (params.contains("WORK"))
			return Phone.TYPE_WORK;
		if (params.contains("HOME"))
			return Phone.TYPE_HOME;
		if (params.contains("MAIN"))
			return Phone.TYPE_MAIN;
		return Phone.TYPE_OTHER;
	}

	private static String emailTypeName(int type) {
		switch (type) {
			case Email.TYPE_HOME:
				return "HOME";
			case Email.TYPE_WORK:
				return "WORK";
			case Email.TYPE_MOBILE:
				return "CELL";
			default:
				return "OTHER";
		}
	}

	/**
	 * HOME is checked first, so a line listing both HOME and WORK reads as home.
	 */
	private static int emailType(String params) {
		if (params.contains("HOME"))
			return Email.TYPE_HOME;
		if (params.contains("WORK"))
			return Email.TYPE_WORK;
		if (params.contains("CELL"))
			return Email.TYPE_MOBILE;
		return Email.TYPE_OTHER;
	}

	private static String postalTypeName(int type) {
		switch (type) {
			case StructuredPostal.TYPE_HOME:
				return "HOME";
			case StructuredPostal.TYPE_WORK:
				return "WORK";
			default:
				return "OTHER";
		}
	}

	/**
	 * As for e-mail, HOME wins over WORK, and anything else reads as TYPE_OTHER.
	 */
	private static int postalType(String params) {
		if (params.contains("HOME"))
			return StructuredPostal.TYPE_HOME;
		if (params.contains("WORK"))
			return StructuredPostal.TYPE_WORK;
		return StructuredPostal.TYPE_OTHER;
	}
}
