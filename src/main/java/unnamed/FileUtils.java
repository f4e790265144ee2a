/*
 * Static file helpers: copying the bundled ringtones, checking file types, saving bitmaps,
 * creating files and reading text. The directory constants are built once at class load from
 * MainApp.getInstance(). Most methods catch their exceptions and return false, null or an empty
 * result instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.MainApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class FileUtils {
    private final static String placeholder = "\u0aa8";

    /**
     * Ends with "/", so callers append a file name directly, as in wallpaperDir +
     * "default_wallpaper". ringsDir has no trailing separator.
     */
    public final static String wallpaperDir = MainApp.getInstance().getApplicationContext().getObbDir() + "/cm_wallpaper/";

    public final static String ringsDir = MainApp.getInstance().getApplicationContext()
            .getObbDir() + File.separator + "rings";

    /**
     * If the target directory exists at all, nothing is copied, so files missing from it are not
     * restored. Each ringtone is copied on its own, so an IOException skips only that file.
     */
    public static  void  copyDefaultRingtones(){
        final String path = MainApp.getInstance().getApplicationContext().getObbDir() + File.separator + "cmringtone";
        if (FileUtils.fileExists(path)){
            return;
        }

        // Parallel to fileNames by index; each entry is saved as fileNames[i] + ".mp3".
        int[] rings = {
                R.raw.ring_getup,
                R.raw.ring_quiet,
                R.raw.ring_reminder,
                R.raw.ring_activity,
                R.raw.ring_exercise,
        };

        String[] fileNames = {
                "get up",
                "quiet",
                "reminder",
                "activity",
                "exercies"
        };

        File dir = new File(path);
        dir.mkdirs();
        for (int i = 0; i < rings.length; i++) {
            try{
                String name = fileNames[i];
                String fileName = name + ".mp3";
                AlarmUtils.copyRawResource(MainApp.getContext(),rings[i],path + File.separator + fileName);
            }catch (IOException e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Exact, case-insensitive match on an extension without the dot. Example: "MP3" gives true,
     * ".mp3" gives false, and null gives false.
     */
    public static boolean isAudioFile(String extension) {
        if (extension == null) {
            return false;
        }

        extension = extension.toLowerCase();
        if (extension.equals("mp3")) {
            return true;
        } else if (extension.equals("m4a")) {
            return true;

        } else if (extension.equals("wav")) {
            return true;

        } else if (extension.equals("amr")) {
            return true;

        } else if (extension.equals("awb")) {
            return true;
        } else if (extension.equals("aac")) {
            return true;
        } else if (extension.equals("flac")) {
            return true;
        } else if (extension.equals("mid")) {
            return true;
        } else if (extension.equals("midi")) {
            return true;
        } else if (extension.equals("xmf")) {
            return true;
        } else if (extension.equals("rtttl")) {
            return true;
        } else if (extension.equals("rtx")) {
            return true;
        } else if (extension.equals("ota")) {
            return true;
        } else if (extension.equals("wma")) {
            return true;
        } else if (extension.equals("ra")) {
            return true;
        } else if (extension.equals("mka")) {
            return true;
        } else if (extension.equals("m3u")) {
            return true;
        } else if (extension.equals("pls")) {
            return true;
        }
        return false;
    }

    /**
     * Matches by suffix, so "image/JPEG" is lowercased and accepted. Any string that ends in one
     * of these suffixes passes.
     */
    public static boolean isImageFile(String mimeType) {
        if (mimeType == null) {
            return false;
        }

        mimeType = mimeType.toLowerCase();
        if (mimeType.endsWith("jpg")) {
            return true;
        } else if (mimeType.endsWith("jpeg")) {
            return true;
        } else if (mimeType.endsWith("gif")) {
            return true;
        } else if (mimeType.endsWith("png")) {
            return true;
        } else if (mimeType.endsWith("bmp")) {
            return true;
        } else if (mimeType.endsWith("wbmp")) {
            return true;
        }
        return false;

    }

    /**
     * Returns what compress reports, at quality 100. A null or recycled bitmap, or any exception,
     * gives false.
     */
    public static boolean saveBitmap(Bitmap bitmap, String fileName, Bitmap.CompressFormat format) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }

        boolean success = false;
        try {
            // Called with append false, so any existing file at this path is removed before
            // writing.
            FileUtils.createFile(fileName, false);
            OutputStream outputStream = new FileOutputStream(fileName);
            success = bitmap.compress(format, 100, outputStream);
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }


    /**
     * Without append, deletes the file if it exists; otherwise deletes a sibling with ".png"
     * appended. It then creates missing parent directories and an empty file. The File is returned
     * even when creation fails.
     */
    public static File createFile(String path,boolean append){
        File file = new File(path);
        if (!append) {
            if (file.exists()) {
                file.delete();
            } else {
                File f = new File(path + ".png");
                if (f.exists()) {
                    f.delete();
                }
            }
        }

        if (!file.exists()) {
            try {
                File parent = file.getParentFile();
                if (parent != null) {
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                }
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static boolean fileExists(String path){
        boolean exists = false;
        try {
            exists = new File(path).exists();
        }catch (Exception e){

        }
        return exists;
    }


    /**
     * Returns null for a null, empty or missing path, or on a read error. Otherwise returns the
     * whole file decoded as UTF-8.
     */
    public static String readTextFile(final String fileName) {
        if (fileName == null || "".equals(fileName)) {
            return null;
        }
        final File file = new File(fileName);

        if (!file.exists()) {
            return null;
        }

        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return readStream(inputStream, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closing the reader also closes the given stream, so a caller cannot reuse it afterwards.
     */
    public static String readStream(InputStream inputStream, String encoding) {
        Reader reader = null;

        try {
            StringWriter writer = new StringWriter();
            reader = new InputStreamReader(inputStream, encoding);

            copyStream(reader, writer);

            return writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies in chunks of 4096 characters until read returns -1, and returns the total number
     * copied.
     */
    private static int copyStream(Reader reader, Writer writer) throws IOException {
        int read;

        int total = 0;
        char[] buffer = new char[1024 * 4];

        while ((read = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, read);

            total += read;
        }

        return total;
    }

    public static String getExternalDirPath(Context context, String dirName) {
        File dir = getExternalDir(context, dirName);
        if (dir != null) {
            return dir.getAbsolutePath();
        }
        return null;
    }

    /**
     * Falls back to internal storage only when getExternalFilesDir throws. The directory is
     * created if needed and the File is returned even if mkdirs fails.
     */
    public static File getExternalDir(Context context, String dirName) {
        File cacheDir;
        try {
            cacheDir = context.getExternalFilesDir(null);
        } catch (Throwable t) {
            cacheDir = context.getFilesDir();
        }
        File dir = new File(cacheDir, dirName);
        dir.mkdirs();
        return dir;
    }
}
