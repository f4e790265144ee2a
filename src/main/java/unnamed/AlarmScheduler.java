/*
 * Sets one-shot broadcast alarms for this app's own package through the system AlarmManager. One
 * lazily built instance holds the first context it is given, plus the AlarmManager. schedule,
 * scheduleCheck and scheduleByCode all end in scheduleWithId. That method puts the identity into
 * the intent as the "requestId" extra and also uses it as the PendingIntent request code. A
 * PendingIntent for a given identity is therefore reused, so setting a new alarm for that identity
 * replaces the one already pending.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public class AlarmScheduler
{

  private Context context;
  private AlarmManager alarmManager;

  /**
   * Volatile, so a thread that sees this field set in the double-checked getInstance also sees the
   * fields the constructor wrote.
   */
  private static volatile AlarmScheduler instance;


  private AlarmScheduler(Context context)
  {
    this.context = context;
    alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
  }

  /**
   * Only the first caller's context is kept; once the instance exists, later context arguments are
   * ignored.
   */
  public static AlarmScheduler getInstance(Context context)
  {
    if (instance == null)
    {
      synchronized (AlarmScheduler.class)
      {
        if (instance == null)
        {
          instance = new AlarmScheduler(context);
        }
      }
    }

    return instance;
  }

  public void schedule(int identity, long delay)
  {
    // The delay is counted from wall-clock time.
    scheduleWithId(AlarmManager.RTC_WAKEUP, identity, delay);
  }

  public synchronized void scheduleWithId(int alarmType, int identity, long delay)
  {
    // A negative delay sets nothing; a zero delay makes the start time the current time.
    if (delay < 0)
    {
      return;
    }
    try
    {
      Intent intent = new Intent("clock.alarm.digitalclock.assist");
      intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
      intent.setPackage(context.getPackageName());
      intent.putExtra("requestId", identity);
      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, identity,
              intent, PendingIntent.FLAG_UPDATE_CURRENT);
      long startTime;
      // Elapsed types count from boot and the RTC types from wall-clock time, so an eight-hour
      // delay adds 28,800,000 ms to the clock that matches the type.
      if (alarmType == AlarmManager.ELAPSED_REALTIME || alarmType == AlarmManager.ELAPSED_REALTIME_WAKEUP)
      {
        startTime = SystemClock.elapsedRealtime() + delay;
      } else
      {
        startTime = System.currentTimeMillis() + delay;
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
      {
        alarmManager.setExact(alarmType, startTime, pendingIntent);
      } else
      {
        alarmManager.set(alarmType, startTime, pendingIntent);
      }
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * schedule task to schedule check
   */
  public void scheduleCheck()
  {
    schedule(999, 0);
  }

  public void scheduleByCode(int code)
  {
    switch (code)
    {
      case 999:
        schedule(999, AlarmManager.INTERVAL_HOUR * 8);
        break;
      case 2:
        schedule(2, AlarmManager.INTERVAL_HOUR * 8);
        break;
      default:
        break;
    }
  }
}
