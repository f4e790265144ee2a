/*
 * Builds content URIs for single event rows by appending a numeric id to one fixed base URI.
 */
package unnamed;

import android.content.ContentUris;
import android.net.Uri;

public class EventsContract extends ContractBase {
    public static final Uri CONTENT_URI = Uri.parse("content://clock.alarm.digitalclock/events");

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }
}
