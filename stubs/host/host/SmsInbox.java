// Stand-in for the phone's SMS inbox (the host's content provider behind content://sms/inbox): a
// plain content provider holding the messages a test inserts, registered with Robolectric.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class SmsInbox extends ContentProvider {

	private final List<ContentValues> messages = new ArrayList<>();

	/** Registers an empty inbox for the authority "sms", for this test. */
	public static void install() {
		Robolectric.buildContentProvider(SmsInbox.class).create("sms");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** The messages with the columns asked for ("_id", "address", "body", "person"). */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The selection, its arguments and the sort order are ignored, so every message comes back
		// in insert order, whereas the platform's SMS provider filters and sorts as asked.
		MatrixCursor cursor = new MatrixCursor(projection);
		for (int i = 0; i < messages.size(); i++) {
			Object[] row = new Object[projection.length];
			for (int column = 0; column < projection.length; column++) {
				row[column] = "_id".equals(projection[column]) ? i + 1 : messages.get(i).get(projection[column]);
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		messages.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, messages.size());
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Nothing is deleted, whereas the platform's SMS provider deletes the matching messages.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
