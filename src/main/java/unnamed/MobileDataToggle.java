/*
 * Reports and flips whether mobile data is on, using hidden ConnectivityManager methods looked up
 * once by reflection in the constructor. A content observer on the mobile_data secure setting and
 * a Handler route each change to notifyState with the current state, and reflective toggles are
 * also reported 3 seconds later. With FeatureFlags.OPEN_SETTINGS set, toggle opens the system data
 * usage screen instead. unregister detaches the observer and the listener.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import clock.alarm.digitalclock.R;

import java.lang.reflect.Method;

public class MobileDataToggle
        extends ConnectionToggle {
    private Context context;

    private MobileDataObserver observer;
    private Handler handler;
    private ConnectivityManager connectivityManager;
    private TelephonyManager telephonyManager;

    /**
     * Null when its lookup fails; toggle then does nothing for either data state.
     */
    private Method setMobileDataMethod;
    private Method getMobileDataMethod;

    /**
     * Must run on a thread with a Looper, because the no-argument Handler binds to the current
     * thread's looper.
     */
    public MobileDataToggle(Context context) {
        this.context = context;

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        initMethods();
        initHandler();

        observer = new MobileDataObserver(handler);
        // notifyForDescendants is false, so only this exact URI is watched.
        context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("mobile_data"), false, observer);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every message, whatever its what value, re-reads the data state and passes 2
                // with 1 or 0 to notifyState.
                notifyState(2, getState());
            }
        };
    }

    /**
     * Each lookup fails on its own; a failure leaves that field null and is only printed.
     */
    private void initMethods() {
        try {
            setMobileDataMethod = ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            getMobileDataMethod = ConnectivityManager.class.getMethod("getMobileDataEnabled");
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any SIM state other than absent, including locked or unknown, counts as present.
     */
    private boolean hasSim(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }

    @Override
    public void toggle() {
        if (FeatureFlags.OPEN_SETTINGS) {
            openDataSettings(context);
        } else if (!hasSim(context)) {
            Toast.makeText(context, R.string.ha, Toast.LENGTH_SHORT).show();
        } else {
            int dataState = getDataState();
            // State 1 turns data off and state 0 turns it on, by invoking the hidden setter with
            // the opposite flag.
            if (dataState == 1) {
                try {
                    if (setMobileDataMethod != null) {
                        Object[] params = {Boolean.FALSE};
                        boolean accessible = setMobileDataMethod.isAccessible();
                        // Accessibility is forced for the call and restored afterwards.
                        setMobileDataMethod.setAccessible(true);
                        setMobileDataMethod.invoke(connectivityManager, params);
                        setMobileDataMethod.setAccessible(accessible);
                        // The new state is re-read 3000 ms later; the observer may report earlier.
                        handler.sendEmptyMessageDelayed(0, 3000);
                    }
                } catch (Exception e) {
                    // Any failure of the reflective call shows an error toast.
                    Toast.makeText(context, R.string.hd, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else if (dataState == 0) {
                try {
                    if (setMobileDataMethod != null) {
                        Object[] params = {Boolean.TRUE};
                        boolean accessible = setMobileDataMethod.isAccessible();
                        setMobileDataMethod.setAccessible(true);
                        setMobileDataMethod.invoke(connectivityManager, params);
                        setMobileDataMethod.setAccessible(accessible);
                        handler.sendEmptyMessageDelayed(0, 3000);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, R.string.hd, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else if (dataState == -1) {
                handler.sendEmptyMessage(0);
            } else if (dataState == -2) {
                handler.sendEmptyMessage(0);
            }
        }
    }

    private boolean openDataSettings(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
        // Targets an explicit settings activity class; toggle ignores the returned boolean.
        return GoogleAidProvider.startActivitySafely(context, intent);
    }

    /**
     * Returns 1 only when the getter exists and reports true; an absent getter or a failed call
     * both give 0.
     */
    private int getDataState() {
        int state = 0;
        try {
            if (getMobileDataMethod != null) {
                Boolean isMobileDataEnabled = (Boolean) getMobileDataMethod.invoke(connectivityManager);
                if (isMobileDataEnabled) {
                    state = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return state;
    }

    public void unregister() {
        // The observer otherwise stays registered with the resolver after the toggle is discarded.
        context.getContentResolver().unregisterContentObserver(observer);
        setListener(null);
    }

    @Override
    public int getState() {
        if (getDataState() == 1) {
            return 1;
        }

        return 0;
    }

    class MobileDataObserver extends ContentObserver {

        public MobileDataObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Drops any queued message, including a delayed toggle report, so a burst of changes
            // leaves at most one update queued.
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }
}
