/*
 * Turns Wi-Fi on or off through WifiManager and reports changes to the ConnectionToggle listener
 * through notifyState. The constructor registers a broadcast receiver for Wi-Fi state and network
 * state changes at once, so unregister must be called to release it and clear the listener. A
 * Wi-Fi state change reports getState, 1 or 0. A network change while Wi-Fi is enabled also passes
 * a label. If toggling throws a SecurityException, the system Wi-Fi settings screen is opened
 * instead.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import clock.alarm.digitalclock.R;

public class WifiToggle extends ConnectionToggle{

	private WifiManager wifiManager;
	private IntentFilter stateFilter;
	private Context context;
	private WifiToggle.WifiStateReceiver receiver;


    public WifiToggle(Context context){

    	super();
    	this.context = context;
    	wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	
    	stateFilter = new IntentFilter();
		stateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		stateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		
		
		if(receiver == null){
			receiver = new WifiToggle.WifiStateReceiver();
			// The context is kept in a field because unregister must remove the receiver from this
			// same context.
			context.registerReceiver(receiver, stateFilter);
		}
    }
  
    
    @Override
    public void toggle(){
    	
    	try {

            // Flips the current enabled state. A SecurityException from either call leads to the
            // settings fallback below.
            if(wifiManager.isWifiEnabled()){
                wifiManager.setWifiEnabled(false);
            }else{
                wifiManager.setWifiEnabled(true);
            }

        } catch (SecurityException e) {
            e.printStackTrace();
            // Try to open settings screen instead
            try {
                // Open settings screen
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // An explicit settings class is named. If no such activity exists on the device,
                // the ActivityNotFoundException is caught and printed.
                intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                // NEW_TASK is needed to start an activity from a context that may not be an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException pie) {
                pie.printStackTrace();
            }
        }
    }
    
    public int getWifiState(){
    	return wifiManager.getWifiState();
    }


	public void unregister() {

		// A second call throws IllegalArgumentException, since the receiver is no longer
		// registered.
		context.unregisterReceiver(receiver);
		setListener(null);
		
	}
	
	 /**
     * Retrieves Wi-Fi toggle state
     * 1 - enabled
     * 0 - disabled
     *
     * @return The state of Wifi
     */
    @Override
    public int getState() {
    	

    	// Only WIFI_STATE_ENABLED maps to 1. Enabling, disabling, disabled and unknown states all
    	// map to 0.
    	return (getWifiState() == WifiManager.WIFI_STATE_ENABLED) ? 1 : 0;

    	

    }
	
	 class WifiStateReceiver extends BroadcastReceiver {

	        @Override public void onReceive(Context context, Intent intent) {

	            String action = intent.getAction();

	            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {

	                notifyState(1, getState());

	            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

	                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
	        		
	              
	                // Network broadcasts are reported only while Wi-Fi is enabled. Others, and
	                // ones without network info, are ignored.
	                if (null != parcelableExtra && getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
	                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
	                    NetworkInfo.State state = networkInfo.getState();
	                    
	                    // The label defaults to a string resource and becomes the network's extra
	                    // info only when it is CONNECTED. A CONNECTING state, for example, keeps
	                    // the resource string.
	                    String ssid = WifiToggle.this.context.getResources().getString(R.string.hz);
	                    if (state == NetworkInfo.State.CONNECTED) {
	                        ssid = networkInfo.getExtraInfo();
	                    }

	                    notifyState(1, getState(), ssid);

	                }

	            }
	        }
	    }

}
