package unnamed;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Opens the files a theme keeps in its archive's assets (config.xml, skin.xml) and makes the
 * pull parsers ThemeConfigParser and SkinXmlParser read them with.
 */
public final class ThemeAssets {

    private ThemeAssets() {
    }

    /**
     * Returns null when the theme or the file is not there. A theme that ThemeManager cannot find
     * resolves to the app's own Resources, so its files are then looked up in the app's assets.
     */
    public static InputStream openFile(Context context, String packageName, String fileName) {
        if (context == null || packageName == null) {
            return null;
        }
        try {
            return ThemeManager.getThemeResources(context, packageName).getAssets().open(fileName);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns null for a null stream or when no parser can be made.
     */
    public static XmlPullParser createParser(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, null);
            return parser;
        } catch (XmlPullParserException e) {
            DebugLog.error("ThemeAssets", "createParser exception", e);
            return null;
        }
    }
}
