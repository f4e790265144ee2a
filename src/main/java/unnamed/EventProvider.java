/*
 * Serves query, type lookup, update, insert and delete for four SQLite tables (event, calendar,
 * healthy, events) under the authority clock.alarm.digitalclock, in the manner of a content
 * provider but as a plain class given a Context. uriMatcher maps each URI to a code: odd codes
 * address a whole table, even codes one row by its numeric id. onCreate must run before any other
 * call, since it creates the database helper they all use. Writes notify content observers, and
 * query cursors are registered for the URI they read.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class EventProvider {
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private Context getContext() {
        return this.context;
    }

    private EventDatabaseHelper dbHelper;

    private Context context;

    public EventProvider(Context context) {
        this.context = context;
    }

    static {
        uriMatcher.addURI("clock.alarm.digitalclock", "event",1);
        uriMatcher.addURI("clock.alarm.digitalclock", "event/#",2);
        uriMatcher.addURI("clock.alarm.digitalclock", "calendar", 3);
        uriMatcher.addURI("clock.alarm.digitalclock", "calendar/#", 4);
        uriMatcher.addURI("clock.alarm.digitalclock", "healthy", 5);
        uriMatcher.addURI("clock.alarm.digitalclock", "healthy/#", 6);
        uriMatcher.addURI("clock.alarm.digitalclock", "events", 7);
        uriMatcher.addURI("clock.alarm.digitalclock", "events/#", 8);
    }

    /**
     * Must be called before any other method; until then dbHelper is null.
     */
    public boolean onCreate() {
        this.dbHelper = new EventDatabaseHelper(getContext());
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Item URIs add _id=<last segment> through appendWhere, and the query builder joins it to
        // the caller's selection with AND. The segment is numeric here because the # pattern
        // matched.
        switch (uriMatcher.match(uri)) {
            case 1:
                qb.setTables("event");
                break;
            case 2:
                qb.setTables("event");
                qb.appendWhere("_id=");
                qb.appendWhere(uri.getLastPathSegment());
                break;
            case 3:
                qb.setTables("calendar");
                break;
            case 4:
                qb.setTables("calendar");
                qb.appendWhere("_id=");
                qb.appendWhere(uri.getLastPathSegment());
                break;
            case 5:
                qb.setTables("healthy");
                break;
            case 6:
                qb.setTables("healthy");
                qb.appendWhere("_id=");
                qb.appendWhere(uri.getLastPathSegment());
                break;
            case 7:
                qb.setTables("events");
                break;
            case 8:
                qb.setTables("events");
                qb.appendWhere("_id=");
                qb.appendWhere(uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        Cursor c = qb.query(dbHelper.getReadableDatabase(),
                projection,
                selection, selectionArgs, null, null, sortOrder);

        // Registering the URI lets the cursor's observers hear of later notifyChange calls on it.
        if (c != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    /**
     * Unmatched URIs throw instead of returning null.
     */
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/event";
            case 2:
                return "vnd.android.cursor.item/event";
            case 3:
                return "vnd.android.cursor.dir/calendar";
            case 4:
                return "vnd.android.cursor.item/calendar";
            case 5:
                return "vnd.android.cursor.dir/healthy";
            case 6:
                return "vnd.android.cursor.item/healthy";
            case 7:
                return "vnd.android.cursor.dir/events";
            case 8:
                return  "vnd.android.cursor.item/events";
        }
        throw new IllegalArgumentException("Unknown URI");
    }

    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        int count;
        // Only item URIs can be updated; the row is picked by the id in the URI alone, and
        // selection and selectionArgs take no part. Observers of the URI are notified even when no
        // row changed.
        switch (uriMatcher.match(uri)) {
            case 2:
                count = db.update("event", values, "_id="
                        + uri.getLastPathSegment(), null);
                break;
            case 4:
                count = db.update("calendar", values, "_id=" + uri
                        .getLastPathSegment(), null);
                break;
            case 6:
                count = db.update("healthy", values, "_id=" + uri
                        .getLastPathSegment(), null);
                break;
            case 8:
                count = db.update("events", values, "_id=" + uri
                        .getLastPathSegment(), null);
                break;
            default:
                throw new UnsupportedOperationException(
                        "Cannot update URL: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        long rowId;
        Uri uriType ;

        // Only collection URIs are accepted. event, calendar and healthy go through insertWithId,
        // while events is inserted directly without its id check. The returned and notified URI is
        // each table's contract CONTENT_URI plus the new row id, for example row 7 gives
        // CONTENT_URI/7, not the incoming URI.
        switch (uriMatcher.match(uri)) {
            case 1:
                rowId = insertWithId(values, "event");
                uriType = ActivityAlarmColumns.CONTENT_URI;
                break;
            case 7:
                rowId = db.insert("events", null, values);
                uriType = EventsContract.CONTENT_URI;
                break;
            case 3:
                rowId = insertWithId(values, "calendar");
                uriType = CalendarUris.CONTENT_URI;
                break;
            case 5:
                rowId = insertWithId(values, "healthy");
                uriType = HealthyUris.CONTENT_URI;
                break;
            default:
                throw new IllegalArgumentException(
                        "Cannot insert from uri: " + uri);
        }

        Uri noticeUri = ContentUris.withAppendedId(uriType,rowId);

        getContext().getContentResolver().notifyChange(noticeUri, null);
        return noticeUri;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        int count;
        // Collection URIs pass the caller's selection through unchanged; item URIs prefix
        // _id=<segment> and wrap any selection in parentheses so an OR inside it cannot widen the
        // delete. Example: events/5 with selection type=? gives _id=5 AND (type=?).
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.delete("event", selection, selectionArgs);
                break;
            case 2:
                String segment = uri.getLastPathSegment();
                // A null or empty selection deletes by id alone.
                if (TextUtils.isEmpty(selection))
                    count = db.delete("event", "_id=" + segment, selectionArgs);
                else
                    count = db.delete("event", "_id=" + segment
                             + " AND (" + selection + ")", selectionArgs);
                break;
            case 3:
                count = db.delete("calendar", selection, selectionArgs);
                break;
            case 4:
                String calendar = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection))
                    count = db.delete("calendar", "_id=" + calendar,selectionArgs);
                else
                    count = db.delete("calendar","_id=" + calendar
                            + " AND (" + selection + ")",selectionArgs);
                break;
            case 5:
                count = db.delete("healthy", selection, selectionArgs);
                break;
            case 6:
                String healthy = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection))
                    count = db.delete("healthy", "_id=" + healthy, selectionArgs);
                else
                    count = db.delete("healthy","_id=" + healthy
                            + " AND (" + selection + ")",selectionArgs);
                break;
            case 7:
                count = db.delete("events", selection, selectionArgs);
                break;
            case 8:
                String events = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection))
                    count = db.delete("events", "_id=" + events,selectionArgs);
                else
                    count = db.delete("events","_id=" + events
                            + " AND (" + selection + ")",selectionArgs);
                break;
            default:
                throw new IllegalArgumentException(
                        "Cannot delete from URL: " + uri);
        }
        // Observers of the request URI are notified after any delete, including one that removed
        // nothing.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Runs the existence check and the insert in one transaction. A supplied _id above -1 that
     * already exists is replaced by NULL, letting SQLite choose a new row id; for example _id 3
     * with row 3 present yields a fresh id. The _id value must be a Long for the cast.
     */
    private long insertWithId(ContentValues values, String dbTable) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        long rowId = -1L;
        try {
            Object idValue = values.get("_id");
            if (idValue != null && (Long) idValue > -1L) {
            // check for existence
                Cursor existing = db.query(dbTable, new String[] { "_id" }, "_id = ?",
                              new String[] { "" + idValue }, null, null, null);
                if (existing.moveToFirst()) {
                    values.putNull("_id");
                }
                existing.close();
            }

            // ringtone is the null-column hack, used when values is empty so the INSERT still
            // names a column.
            rowId = db.insert(dbTable, "ringtone", values);
            db.setTransactionSuccessful();
        } finally {
            // endTransaction rolls back unless setTransactionSuccessful was reached, as when the
            // query or insert throws.
            db.endTransaction();
        }
        // db.insert reports failure as -1 rather than throwing, so that case becomes an
        // SQLException after the transaction has ended.
        if (rowId < 0L)
            throw new SQLException("Failed to insert row");
        return rowId;
    }
}
