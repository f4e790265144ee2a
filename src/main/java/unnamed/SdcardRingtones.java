/*
 * Keeps a snapshot of the device's music for the ringtone list: a background scan of MediaStore is
 * written to a private file, and later reads parse that file instead of querying again. Both
 * directions use UTF-8 and a LinkedHashMap, so entries keep the scan's sort order.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's music as ringtones. A scan is kept in files/sdcard_ringtone, one "uri TAB title"
 * line per song, which AlarmUtils.getMediaRingtones reads in place of MediaStore.
 */
public class SdcardRingtones {
    public static final String FILE_NAME = "sdcard_ringtone";

    public static Map<Uri, String> loadRingtones(Context context, String fileName) {
        Map<Uri, String> map = new LinkedHashMap<Uri, String>();
        BufferedReader reader = null;
        try {
            // A missing or unreadable file is swallowed by the catch, giving an empty map or only
            // the entries read before the failure.
            reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                int tab = line.indexOf('\t');
                // Lines without a tab, or with the tab first, are skipped; a repeated URI keeps
                // its first position but takes the later title.
                if (tab > 0) {
                    map.put(Uri.parse(line.substring(0, tab)), line.substring(tab + 1));
                }
            }
        } catch (Exception e) {
        } finally {
            StreamUtils.closeQuietly(reader);
        }
        return map;
    }

    /**
     * Scans MediaStore off the UI thread, stores the result and then tells the listener, from
     * that thread, to reload section 2.
     */
    public static void loadRingtones(final Context context, final LoadListener listener) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The scan result overwrites the file even when the query failed and returned an
                // empty map.
                save(context, scan(context));
                if (listener != null) {
                    listener.reloadRingtones(2);
                }
            }
        });
    }

    static Map<Uri, String> scan(Context context) {
        Map<Uri, String> map = new LinkedHashMap<Uri, String>();
        Cursor cursor = null;
        try {
            // Rows whose IS_MUSIC is 0 are excluded, and each URI is built from the row id under
            // the external audio URI.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE},
                    MediaStore.Audio.Media.IS_MUSIC + "!=?", new String[]{"0"},
                    MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
            while (cursor != null && cursor.moveToNext()) {
                Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getLong(0)));
                map.put(uri, cursor.getString(1));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    private static void save(Context context, Map<Uri, String> map) {
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE), "UTF-8");
            for (Map.Entry<Uri, String> entry : map.entrySet()) {
                // Newlines and tabs in titles become spaces so each entry stays on one line and
                // its first tab still separates URI from title; a null title is written empty.
                String title = entry.getValue() == null ? "" : entry.getValue().replace('\n', ' ').replace('\t', ' ');
                writer.write(entry.getKey() + "\t" + title + "\n");
            }
        } catch (Exception e) {
        } finally {
            StreamUtils.closeQuietly(writer);
        }
    }
}
