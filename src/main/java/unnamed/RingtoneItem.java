/*
 * Pairs a ringtone's shown name with its sound URI; the name can change later, the URI cannot.
 */
package unnamed;

import android.net.Uri;

public class RingtoneItem {
    private String name;
    private Uri uri;

    public RingtoneItem(String name, Uri uri) {
        this.name = name;
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Uri getUri() {
        return uri;
    }
}
