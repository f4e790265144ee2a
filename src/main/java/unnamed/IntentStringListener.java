/*
 * Callback pair that delivers either a received Intent or a received string.
 */
package unnamed;

import android.content.Intent;

interface IntentStringListener
{
    void onIntentReceived(final Intent intent);
    void onStringReceived(final String data);
}
