// Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
// lacks: answers Contacts.CONTENT_URI and CommonDataKinds.Phone.CONTENT_URI from the contacts given.
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

public class ContactsProviderStub extends ContentProvider {
	private String[][] m_Contacts = new String[0][];

	/** Registers the provider with these contacts, each {name, number}. */
	public static void register(String[]... contacts) {
		Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY).m_Contacts = contacts;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// Unlike the device's contacts provider, this stub ignores projection and sort order. It
		// finds a phone by the digits in the selection, taken as a 1-based index into the given
		// contacts.
		if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
			MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			int id = Integer.parseInt(selection.replaceAll("\\D", ""));
			phones.addRow(new Object[] { m_Contacts[id - 1][1] });
			return phones;
		}
		MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
		for (int i = 0; i < m_Contacts.length; i++) {
			cursor.addRow(new Object[] { i + 1, m_Contacts[i][0], 1 });
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
