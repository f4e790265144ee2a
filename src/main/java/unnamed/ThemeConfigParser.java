/*
 * Loads a theme package's config.xml into a ThemeInfo. parseThemeConfig first asks ThemeAssets for
 * the file as a stream; if none is found it looks up an xml resource named config in that
 * package's resources, and failing that hands the stream to ThemeAssets.createParser. The parser
 * it ends up with is walked by parseXmlConfig, after which the resource parser and the stream are
 * closed. Both methods return null when parsing fails.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThemeConfigParser {
    private static final String TAG = "ThemeParser";

    public ThemeInfo parseThemeConfig(Context context, String packageName) {
        InputStream inputStream = ThemeAssets.openFile(context, packageName, "config.xml");
        XmlPullParser parser = null;
        if (inputStream == null && context != null) {
            Resources res = context.getResources();
            String xmlFilePrefix = "config";
            // indexOf gives 6, so the prefix is config.
            int preLoc = "config.xml".indexOf(".xml");
            if (preLoc > 0) {
                xmlFilePrefix = "config.xml".substring(0, preLoc);
            } else {
                return null;
            }
            int resId = 0;
            try {
                // If the package is unknown, res stays the app's own resources and resId stays 0,
                // as it also does when getIdentifier finds no such resource; getXml(0) then throws
                // NotFoundException, which is logged, leaving parser null.
                res = context.getPackageManager().getResourcesForApplication(packageName);
                resId = res.getIdentifier(xmlFilePrefix, "xml", packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            try {
                parser = res.getXml(resId);
            } catch (Resources.NotFoundException e) {
                DebugLog.error(TAG, "parseThemeConfigXml exception: ", e);
            }
        }

        // Reached both when a stream was opened and when the resource lookup failed.
        if (parser == null) {
            parser = ThemeAssets.createParser(inputStream);
        }

        ThemeInfo result = null;
        if (parser != null) {
            result = parseXmlConfig(parser, packageName);
        }
        // Only a parser from getXml needs closing here; the stream is closed on its own below.
        if (parser instanceof XmlResourceParser) {
            ((XmlResourceParser) parser).close();
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                DebugLog.error(TAG, "parseThemeConfigXml exception: ", e);
            }
        }

        return result;
    }

    public ThemeInfo parseXmlConfig(XmlPullParser xmlConfig, String packageName) {
        ThemeInfo themeInfo = new ThemeInfo();

        if (xmlConfig == null) {
            return null;
        }

        try {
            int eventType = xmlConfig.getEventType();

            // Walks every event from the current position; each recognised START_TAG at any depth
            // is read with nextText, which moves to its END_TAG, and other tags are skipped.
            // previewItem may repeat and is appended in document order.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tag = xmlConfig.getName();
                        if (tag.equals("themeName")) {
                            themeInfo.label = xmlConfig.nextText();
                        }
                        else if (tag.equals("previewItem")) {
                            String item = xmlConfig.nextText();
                            themeInfo.previews.add(item);
                        }
                        else if (tag.equals("settingActivity")) {
                            themeInfo.settingActivity = xmlConfig.nextText();
                        }
                        else if (tag.equals("minApplyVersion")) {
                            // A non-numeric value throws NumberFormatException, caught by the last
                            // handler.
                            themeInfo.minApplyVersion = Integer.valueOf(xmlConfig.nextText());
                        }
                        else if (tag.equals("wallpaperPreview")) {
                            themeInfo.wallpaperPreview = UriUtils.parse(xmlConfig.nextText());
                        }
                        else if (tag.equals("wallpaper")) {
                            themeInfo.wallpaper = UriUtils.parse(xmlConfig.nextText());
                        }
                }
                eventType = xmlConfig.next();
            }
            return themeInfo;
        }
        catch (XmlPullParserException e) {
            DebugLog.error(TAG, "parseConfig XmlPullParserException : ", e);
            return null;
        }
        catch (IOException e) {
            DebugLog.error(TAG, "parseConfig IOException : ", e);
            return null;
        }
        catch (Exception e) {
            DebugLog.error(TAG, "parseConfig exception : ", e);
            return null;
        }
    }
}
