/*
 * Exposes the app's content provider by forwarding every call unchanged to one EventProvider,
 * which is created in onCreate. query, getType, insert, delete and update all rely on onCreate
 * having run first. Two static helpers map an event type id, through EventType.groupOf, to its
 * group's projection and settings URI.
 */
package com.elmevik.alarmclock.framework.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import unnamed.ActivityAlarmColumns;
import unnamed.CalendarUris;
import unnamed.EventProvider;
import unnamed.EventType;
import unnamed.HealthyUris;

/**
 * The app's content provider (authority clock.alarm.digitalclock); EventProvider does the work.
 */
public class ClockProvider extends ContentProvider {
    /**
     * The single delegate for all five provider calls; it is assigned only in onCreate.
     */
    private EventProvider provider;

    @Override
    public boolean onCreate() {
        provider = new EventProvider(getContext());
        // The provider reports success exactly as EventProvider's onCreate does.
        return provider.onCreate();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return provider.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return provider.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return provider.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return provider.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return provider.update(uri, values, selection, selectionArgs);
    }

    /**
     * The settings-table projection for an event type id, null for calendar events.
     */
    public static String[] getProjection(int typeId) {
        // getProjection and getSettingsUri switch on the same group numbers, so a group added to
        // one must also be added to the other, or a projection will not match its table. Any group
        // other than 1, 2 or 4 yields null.
        switch (EventType.groupOf(typeId)) {
            case 1:
                return HealthyUris.PROJECTION;
            case 2:
                return CalendarUris.PROJECTION;
            case 4:
                return ActivityAlarmColumns.PROJECTION;
            default:
                return null;
        }
    }

    /**
     * The settings table for an event type id, null for calendar events.
     */
    public static Uri getSettingsUri(int typeId) {
        // Uses the same groups as getProjection, so callers must handle null for any unmatched
        // group.
        switch (EventType.groupOf(typeId)) {
            case 1:
                return HealthyUris.CONTENT_URI;
            case 2:
                return CalendarUris.CONTENT_URI;
            case 4:
                return ActivityAlarmColumns.CONTENT_URI;
            default:
                return null;
        }
    }
}
