/*
 * Holds one calendar event: its start and end in milliseconds, its account, and its repeat rule,
 * kept both as an editable RecurrenceModel and as a parsed EventRecurrence. loadFromCursor fills
 * it from an event row, and toEventValues and toReminderValues turn it back into ContentValues.
 * setStartTime also spreads the start into the base entity's year, month, day, hour and minute
 * fields, so start changes should go through it. The end is either stored directly or worked out
 * lazily from the duration string while it is 0. countOccurrences and isWithinLimit count repeats
 * up to a date and test them against the rule's end condition.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.MainApp;
import com.elmevik.alarmclock.utils.EventRecurrence;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CalendarEvent extends BaseEntity {


	/**
	 * Editable repeat rule; loadFromCursor sets enabled to 1 when the row has an rrule and to 0
	 * when it has none, and syncRecurrence passes it with recurrence to
	 * AlarmUtils.toEventRecurrence.
	 */
	public RecurrenceModel rule = new RecurrenceModel();
	/**
	 * Its toString() is written as the rrule column and compared in isSameEvent; loadFromCursor
	 * and duplicate fill it by parsing rule text.
	 */
	public EventRecurrence recurrence = new EventRecurrence();

    /**
     * Written as the reminder's minutes value by toReminderValues and formatted by
     * getDurationLabel; it is separate from both durationString and reminderMinutes.
     */
    private int duration = 0;
    /**
     * Epoch milliseconds; set it through setStartTime so the split date fields stay in step.
     */
    private long startMillis = 0;
    /**
     * 0 means not yet known, and getEndTime then derives and caches it from durationString;
     * loadFromCursor stores -1 when reading dtend throws.
     */
    private long endMillis = 0;
    private String durationString = ""; // An RFC 2445 duration of this event, e.g. P3600S
    private long eventId = -1;          // The unique identifier in calendar database
    private int allDay = 0;             // event types, 1-all day, 0-custom time
    /**
     * Copied by duplicate but not written by either ContentValues builder.
     */
    private int reminderMinutes = 0;
    /**
     * Read from and written back to the hasAttendeeData column; isFreeSlot treats 0 on a scheduled
     * event as taking the slot.
     */
    private int hasAttendeeData = 1;

    /**
     * All three account fields start as the placeholder label, and hasValidAccount accepts the
     * event outright only while all three still hold it.
     */
    private String accountName = "label_new_calendar";
    private String accountType = "label_new_calendar";
    private String ownerAccount = "label_new_calendar";

	/**
	 * The row's original_id, which isFreeSlot matches against the id of the event being checked.
	 */
	private long originalId = 0;

	/**
	 * Columns registered by loadProjection; the trailing numbers give each name's index in this
	 * array.
	 */
	public static final String[] EVENT_PROJECTION = new String[] { "_id", // 0
            "dtstart", // 1
            "title", // 2
            "duration", // 3
            "rrule", //4
            "description", // 5
    };

    /**
     * New events start enabled with status 1 and priority 0 under the ITEM_CALENDAR type id,
     * though getType reports a type from the account instead.
     */
    public CalendarEvent() {
        setType(EventType.ITEM_CALENDAR.getId());
        setEnabled(true);
        setStatus(1);
        setPriority(0);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Both clone and copy return duplicate, so the copy gets its own rule and recurrence
        // objects.
        return duplicate();
    }

    @Override
    public BaseEntity copy() throws CloneNotSupportedException {
        return this.duplicate();
    }

	/**
	 * Breaks startMillis into the base entity's fields using the calendar's time zone, which is
	 * the default zone when the calendar is created here. Month is stored 1-based, so a January
	 * start gives 1, and seconds are set to 0.
	 */
	public void splitStartTime() {
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}

		calendar.setTimeInMillis(startMillis);

		setYear(calendar.get(Calendar.YEAR));
		setMonth(calendar.get(Calendar.MONTH) + 1);
		setDay(calendar.get(Calendar.DAY_OF_MONTH));
		setHour(calendar.get(Calendar.HOUR_OF_DAY));
		setMinute(calendar.get(Calendar.MINUTE));
		setSecond(0);
	}

	/**
	 * A disabled rule leaves recurrence as it was.
	 */
	public void syncRecurrence() {
		if (rule.enabled == 1) {
			AlarmUtils.toEventRecurrence(rule, recurrence);
		}
	}

	/**
	 * Counts occurrences from startMillis up to limit for frequency 0 daily, 1 weekly, 2 monthly
	 * or 3 yearly. original is a scratch calendar that is reset to the start and then moved, so
	 * callers cannot rely on its value afterwards. Returns -1 for a daily rule whose limit is not
	 * after the start, and 0 for an unknown frequency or for a monthly rule whose weekOfMonth is
	 * not -1 and whose monthDay is 0.
	 */
	public int countOccurrences(Calendar limit, Calendar original) {
		original.setTimeInMillis(startMillis);
		switch (rule.frequency) {
			case 0: { // daily
				int interval = rule.interval;
				// The daylight-saving offsets are added, so a clock change between the two takes
				// no day away.
				long lOffset = limit.getTimeInMillis() + limit.get(Calendar.DST_OFFSET) - original.getTimeInMillis() - original.get(Calendar.DST_OFFSET);
				if (lOffset > 0) {
					// Whole days between start and limit, counted inclusively. A limit 9 days
					// after the start gives 10, and an interval of 3 gives 4 occurrences (days 0,
					// 3, 6 and 9).
					long lOccurrences = lOffset / 86400000L + 1l;
					int occurrences = (int) ((lOccurrences - 1) / interval) + 1;

					// Only when the limit falls on an occurrence's day is the start moved forward
					// and checked against the limit's time of day.
					if ((lOccurrences - 1) % interval == 0) {
						// Moving the start forward by the whole-day count puts it on the limit's
						// date at the start's time of day. With a 09:00 start and an 08:00 limit
						// that is after the limit, so the last occurrence has not happened yet and
						// the count drops by one.
						original.add(Calendar.DAY_OF_YEAR, (int) lOccurrences - 1);
						if (original.after(limit)) {
							occurrences--;
						}
					}
					return occurrences;
				} else {
					return -1;
				}
			}
			case 1: { // weekly
				int interval = rule.interval;
				int weekOffset = 0;
				// Whole days from start to limit plus one, divided by 7, gives full weeks, and
				// that divided by rule.interval gives full cycles: a limit 20 days out gives 21 /
				// 7 = 3 weeks, and interval 1 leaves 3.
				int lOffset = (int) ((limit.getTimeInMillis() - original.getTimeInMillis()) / 86400000L);
				weekOffset += lOffset + 1;
				lOffset = weekOffset / 7;
				interval = lOffset / interval;

				int limit_day = limit.get(Calendar.DAY_OF_WEEK);
				int original_day = original.get(Calendar.DAY_OF_WEEK);

				int offset;
				// Days forward from the start's weekday to the limit's weekday, wrapping past
				// Saturday: a Friday start (6) and a Tuesday limit (3) give 7 - 6 + 3 = 4.
				if (limit_day < original_day) {
					offset = 7 - original_day + limit_day;
				} else {
					offset = limit_day - original_day;
				}

				// occurrences here is a day count, full cycles times 7 plus the weekday gap. Each
				// of those days whose weekday is set in rule.days adds one to interval, and
				// interval is the value returned.
				int occurrences = interval * 7 + offset;
				for (int i = 0; i < occurrences; i++) {
					// DAY_OF_WEEK runs 1..7 from Sunday and rule.days from index 0 = Sunday.
					int day = (original_day - 1 + i) % 7;
					if (rule.days[day]) {
						interval++;
					}
				}
				return interval;
			}
			case 2: { // monthly

				int lInterval = rule.interval;

				// Months from start to limit, counting both ends: a January start and a March
				// limit in the same year give 3.
				int lOffset = (limit.get(Calendar.YEAR) - original.get(Calendar.YEAR)) * 12 +
						(limit.get(Calendar.MONTH) - original.get(Calendar.MONTH)) + 1;

				// The result is the month count divided by the interval, less one when the count
				// divides evenly and the limit falls earlier in its month than the start does.
				// Earlier means an earlier week of the month, then an earlier weekday, then on the
				// same weekday an earlier time of day.
				if (rule.weekOfMonth == -1) {
					int originalWeekOfMonth = original.get(Calendar.WEEK_OF_MONTH);
					int limitWeekOfMonth = limit.get(Calendar.WEEK_OF_MONTH);

					lInterval = lOffset / rule.interval;
					if (lOffset % rule.interval == 0) {
						if (originalWeekOfMonth > limitWeekOfMonth) {
							lInterval -= 1;
						} else if (originalWeekOfMonth == limitWeekOfMonth) {
							if (original.get(Calendar.DAY_OF_WEEK) > limit.get(Calendar.DAY_OF_WEEK)) {
								lInterval -= 1;
							} else if (original.get(Calendar.DAY_OF_WEEK) == limit.get(Calendar.DAY_OF_WEEK)) {
								// Copying the limit's date onto the start leaves only the time of
								// day to compare.
								original.set(Calendar.YEAR, limit.get(Calendar.YEAR));
								original.set(Calendar.MONTH, limit.get(Calendar.MONTH));
								original.set(Calendar.DAY_OF_MONTH, limit.get(Calendar.DAY_OF_MONTH));
								if (original.after(limit))
									lInterval -= 1;
							}
						}
					}
					return lInterval;
				} else {
					// Same quotient, less one when the count divides evenly and the limit's day of
					// month, or its time on the same day of month, comes before the start's.
					if (rule.monthDay != 0) {
						lInterval = lOffset / rule.interval;
						if (lOffset % rule.interval == 0) {
							int originalDayOfMonth = original.get(Calendar.DAY_OF_MONTH);
							int limitDayOfMonth = limit.get(Calendar.DAY_OF_MONTH);
							if (originalDayOfMonth > limitDayOfMonth) {
								lInterval -= 1;
							} else if (originalDayOfMonth == limitDayOfMonth) {
								original.set(Calendar.YEAR, limit.get(Calendar.YEAR));
								original.set(Calendar.MONTH, limit.get(Calendar.MONTH));
								original.set(Calendar.DAY_OF_MONTH, limit.get(Calendar.DAY_OF_MONTH));
								if (original.after(limit))
									lInterval -= 1;
							}
						}
						return lInterval;
					}
				}
				// A rule whose weekOfMonth is not -1 and whose monthDay is 0 arrives here, and the
				// method returns 0.
				break;
			}
			case 3: { // yearly
				int lInterval = rule.interval;
				int lYearOffset = limit.get(Calendar.YEAR) - original.get(Calendar.YEAR);
				// Year offset plus one, divided by the interval: an offset of 4 with interval 2
				// gives 5 / 2 = 2. Because 4 % 2 == 0, the start is then moved into the limit's
				// year, and one is taken off if it falls after the limit.
				lInterval = (lYearOffset + 1) / lInterval;
				if (lYearOffset % rule.interval == 0) {
					original.set(Calendar.YEAR, limit.get(Calendar.YEAR));
					if (original.after(limit)) {
						lInterval -= 1;
					}
				}
				return lInterval;
			}
			default:
				break;
		}

		return 0;
	}

	/**
	 * endType 0 never ends. 1 compares calendar's time with endTime in milliseconds, inclusive. 2
	 * compares the given occurrence count with endCount, inclusive. Any other endType returns
	 * false.
	 */
	public boolean isWithinLimit(Calendar calendar, int occurrences) {
		switch (rule.endType) {
			case 0: // never ends
				return true;
			case 1: { // ends at a date
				long until = rule.endTime.toMillis(false);
				if (calendar.getTimeInMillis() <= until)
					return true;
				break;
			}
			case 2: { // ends after a count
				if (occurrences <= rule.endCount)
					return true;
				break;
			}
			default:
				break;
		}

		return false;
	}

	/**
	 * Reports the slot taken only when a cached alarm on the same day of year and year as calendar
	 * has an original id equal to event's id and hasAttendeeData 0. A null alarm list counts as
	 * free.
	 */
	public boolean isFreeSlot(Calendar calendar, CalendarEvent event) {
		List<AlarmItem> alarms = CalendarManager.getInstance().getAlarms();
		if (alarms != null) {
			for (AlarmItem item : alarms) {
				CalendarEvent scheduled_event = item.getCalendarEvent();
				Calendar temp = scheduled_event.getCalendar();
				if (calendar.get(Calendar.DAY_OF_YEAR) == temp.get(Calendar.DAY_OF_YEAR)
						&& calendar.get(Calendar.YEAR) == temp.get(Calendar.YEAR)) {
					if (event.getId() == scheduled_event.getOriginalId()) {
						if (scheduled_event.getHasAttendeeData() == 0)
							return false;
					}
				}
			}
		}

		return true;
	}

    /**
     * _id is put only when the id is not -1, and duration goes in as the minutes value. The
     * capacity hint comes from the projection length, not from the number of keys put.
     */
    public ContentValues toReminderValues() {
        ContentValues map = new ContentValues(1 + getProjection().length);

        if (getId() != -1) {
            map.put("_id", getId());
        }
        map.put("event_id", getEventId());
        map.put("minutes", getDuration());

        return map;
    }

    /**
     * getEndTime may first fill endMillis from durationString. rrule is put only when rule.enabled
     * is non-zero, and the time zone is the device default at call time.
     */
    public ContentValues toEventValues() {
        ContentValues map = new ContentValues(1 + getProjection().length);

        if (getId() != -1) {
            map.put("_id", getId());
        }

        map.put("dtstart", getStartTime());
        map.put("dtend", getEndTime());
        if (rule.enabled != 0) {
            map.put("rrule", recurrence.toString());
        }

        map.put("allDay", getAllDay());
        map.put("title", getTitle());
        map.put("description", getDescription());
        map.put("eventTimezone", TimeZone.getDefault().getID());
        map.put("hasAttendeeData",getHasAttendeeData());

        return map;
    }

    /**
     * Reads by column name, so the cursor must carry each column read outside the try blocks; a
     * missing one gives index -1 to the getter.
     */
    public void loadFromCursor(Cursor cr) {
        // Marked repeating until the rrule column is read: a null rule string resets this to 0,
        // while a rule that fails to parse leaves it at 1.
        rule.enabled = 1;

        title = cr.getString(cr.getColumnIndex("title"));
        description = cr.getString(cr.getColumnIndex("description"));
        allDay = cr.getInt(cr.getColumnIndex("allDay"));
        setStartTime(cr.getLong(cr.getColumnIndex("dtstart")));
        accountName = cr.getString(cr.getColumnIndex("account_name"));
        accountType = cr.getString(cr.getColumnIndex("account_type"));
        ownerAccount = cr.getString(cr.getColumnIndex("ownerAccount"));
	    hasAttendeeData = cr.getInt(cr.getColumnIndex("hasAttendeeData"));
        originalId = cr.getLong(cr.getColumnIndex("original_id"));

        // A failed read stores -1, which getEndTime returns as it is, since only 0 triggers its
        // duration fallback.
        try {
            endMillis = cr.getLong(cr.getColumnIndex("dtend"));
        } catch (Exception e) {
            endMillis = -1;
        }
        try {
            durationString = cr.getString(cr.getColumnIndex("duration"));
        } catch (Exception e) {
            durationString = "";
        }
        String ruleString = cr.getString(cr.getColumnIndex("rrule"));
        // If calendar is a repeating calendar, there will be a recurrence rule here
        if (ruleString != null) {
            try {
                recurrence.parse(ruleString);
                AlarmUtils.toRecurrenceModel(recurrence, rule);
            } catch (Exception e) {

            }
        } else {
            rule.enabled = 0;
        }

    }

    /**
     * ITEM_CALENDAR only when hasValidAccount passes, otherwise CALENDAR, whatever type id the
     * constructor stored.
     */
    @Override
    public EventType getType(){
        if(hasValidAccount()){
            return EventType.ITEM_CALENDAR;
        }

        return EventType.CALENDAR;
    }

    @Override
    void loadProjection() {
        loadColumns(EVENT_PROJECTION);
    }

    @Override
    public long timeUntilNext() {
        Calendar current = Calendar.getInstance();
        Calendar next = AlarmUtils.nextEventOccurrence(current, this);

        if (next == null) {
            return -1;
        }

        return next.getTimeInMillis() - current.getTimeInMillis();
    }

    @Override
    public long timeUntilNext(long time) {
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(time);
        Calendar next = AlarmUtils.nextEventOccurrence(current, this);
        if (next == null) {
            return -1;
        }
        return next.getTimeInMillis() - current.getTimeInMillis();
    }

    /**
     * Copies the base fields through super.copy, then builds a fresh rule and recurrence. An
     * enabled rule is rebuilt by parsing this event's recurrence text and converting it, and a
     * conversion failure is ignored.
     */
    public CalendarEvent duplicate() throws CloneNotSupportedException{
        CalendarEvent event = (CalendarEvent) super.copy();
        RecurrenceModel ruleCopy = new RecurrenceModel();
        EventRecurrence recurrenceCopy = new EventRecurrence();
        if (rule.enabled == 1) {
            recurrenceCopy.parse(recurrence.toString());
            ruleCopy.enabled = 1;
            try{
                AlarmUtils.toRecurrenceModel(recurrenceCopy, ruleCopy);
            }catch (Exception e){
            }
        } else {
            ruleCopy.enabled = 0;
        }

        event.rule = ruleCopy;
        event.recurrence = recurrenceCopy;
        event.setEndTime(this.getEndTime());
        event.setStartTime(this.getStartTime());
        event.setReminderMinutes(this.getReminderMinutes());
		event.setDuration(this.getDuration());
	    event.setAccountName(this.getAccountName());
	    event.setAccountType(this.getAccountType());
	    event.setAllDay(this.getAllDay());
	    // The copy's duration string is recomputed from this event's end minus start, which also
	    // overwrites this event's own durationString.
	    event.setDurationString(this.computeDurationString());
	    event.setEventId(this.getEventId());

	    return event;
    }

	/**
	 * Compares field by field and stops at the first difference. String fields are compared with
	 * equals on this event's values, so this event's title, description, account name and account
	 * type must be non-null.
	 */
	public boolean isSameEvent(CalendarEvent event) {
		if (eventId != event.getEventId())
			return false;

		if (!recurrence.toString().equals(event.recurrence.toString()))
			return false;

		if (!getTitle().equals(event.getTitle()))
			return false;

		if (getStartTime() != event.getStartTime())
			return false;

		if (getEndTime() != event.getEndTime())
			return false;

		if (getAllDay() != event.getAllDay())
			return false;

		if (getDuration() != event.getDuration())
			return false;

		if (!getDescription().equals(event.getDescription()))
			return false;

		if (getId() != event.getId())
			return false;

		if (!getAccountName().equals(event.getAccountName()))
			return false;

		if (!getAccountType().equals(event.getAccountType()))
			return false;

		return true;
	}

    public boolean hasValidAccount() {
        if(TextUtils.isEmpty(accountName)) return false;
        // A calendar created by the application carries the placeholder label,
        // otherwise the calendar has to be found among the known calendars
        if(accountName.equals("label_new_calendar")
	        && accountType.equals("label_new_calendar")
	        && ownerAccount.equals("label_new_calendar")){
            return true;
        } else{
            List<CalendarInfo> calendars = CalendarManager.getInstance().getCalendars();
            // The shared list is locked while it is scanned. A match needs equal owner, name and
            // type, and entries with no owner are skipped.
            synchronized (calendars){
                for(CalendarInfo calendar: calendars){
	            if (calendar.ownerAccount == null)
		            continue;

	            if(calendar.ownerAccount.equals(ownerAccount)
		            && calendar.accountName.equals(accountName)
		            && calendar.accountType.equals(accountType)){
                    // contributor access (500) or higher is required
                    if(calendar.accessLevel >= 500) return true;
                }
            }
            }
            return false;
        }
    }

    /**
     * Starts from 5 and ends with the color of the last listed calendar whose owner matches; with
     * no owner on this event, 5 is returned.
     */
    public int getCalendarColor() {

	    int color = 5;
	    List<CalendarInfo> calendars = CalendarManager.getInstance().getCalendars();
	    for (CalendarInfo calendar : calendars) {
		    if (calendar.ownerAccount == null || ownerAccount == null)
			    continue;

		    if (calendar.ownerAccount.equals(ownerAccount)) {
			    color = calendar.color;
		    }
	    }

	    return color;
    }

    /**
     * Stores both references as given without syncing them, so the caller supplies a matching
     * pair.
     */
    public void setRule(RecurrenceModel rule, EventRecurrence recurrence) {
        this.rule = rule;
        this.recurrence = recurrence;
    }

    /**
     * An enabled rule is formatted from recurrence with the application context; otherwise a fixed
     * string resource is returned.
     */
    public String describeRecurrence(){
	    if (rule.enabled == 1)
		    return RecurrenceFormatter.format(MainApp.getInstance().getApplicationContext(), MainApp.getInstance().getApplicationContext().getResources(), recurrence, true);
	    else
		    return (MainApp.getInstance().getApplicationContext().getResources()).getString(R.string.d1);
    }

	public int getDuration() {
		return duration;
	}

	/**
	 * Picks the largest unit that divides evenly, each step dividing the previous quotient by 60,
	 * then 24, then 7: 10080 gives 168, then 7, then 1, so the mDay branch with a count of 1 is
	 * used. 90 fails the first step and falls to the last branch as 90. Zero has its own string, a
	 * count of 1 takes the singular resource, and every label ends with the same trailing
	 * resource.
	 */
	public String getDurationLabel() {
		String durationMessage;
		if (duration == 0)
			durationMessage = MainApp.getInstance().getResources().getString(R.string.fq);
		else {
			int mMinute = (duration % 60 == 0) ? duration / 60 : -1;
			int mHour = (mMinute != -1) ? ((mMinute % 24 == 0) ? mMinute / 24 : -1) : -1;
			int mDay = (mHour != -1) ? ((mHour % 7 == 0) ? mHour / 7 : -1) : -1;

			if (mDay != -1) {
				if (mDay == 1) {
					durationMessage = mDay + " " + MainApp.getInstance().getResources().getString(R.string.de) + " "
							+ MainApp.getInstance().getResources().getString(R.string.d8);
				} else {
					durationMessage = mDay + " " + MainApp.getInstance().getResources().getString(R.string.df) + " "
							+ MainApp.getInstance().getResources().getString(R.string.d8);
				}
			} else if (mHour != -1) {
				if (mHour == 1) {
					durationMessage = mHour + " " + MainApp.getInstance().getResources().getString(R.string.d9) + " "
							+ MainApp.getInstance().getResources().getString(R.string.d8);
				} else {
					durationMessage = mHour + " " + MainApp.getInstance().getResources().getString(R.string.d_) + " "
							+ MainApp.getInstance().getResources().getString(R.string.d8);
				}
			} else if (mMinute != -1) {
				if (mMinute == 1) {
					durationMessage = mMinute + " " + MainApp.getInstance().getResources().getString(R.string.da) + " "
							+ MainApp.getInstance().getResources().getString(R.string.d8);
				} else
					durationMessage = mMinute + " " + MainApp.getInstance().getResources().getString(R.string.db) + " "
							+ MainApp.getInstance().getResources().getString(R.string.d8);
			} else {
				if (duration == 1) {
					durationMessage = duration + " " + MainApp.getInstance().getResources().getString(R.string.dc) + " "
							+ MainApp.getInstance().getResources().getString(R.string.d8);
				} else
					durationMessage = duration + " " + MainApp.getInstance().getResources().getString(R.string.dd) + " "
							+ MainApp.getInstance().getResources().getString(R.string.d8);
			}
		}
		return durationMessage;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Builds the duration string by subtracting the start time from the end time.
	 *
	 * @return Duration String: e.g. P162632S
	 */
	public String computeDurationString() {
		// Whole seconds from start to end, truncated, and cached in durationString: a one-hour
		// event gives P3600S. getEndTime may first derive the end from the current durationString.
		long duration = (getEndTime() - getStartTime()) / 1000;
		durationString = "P" + duration + "S";

		return durationString;
	}

	public void setDurationString(String durationString) {
		this.durationString = durationString;
	}

	public long getEndTime() {
		// Only 0 triggers the fallback: every P and S is stripped and the rest is parsed as
		// seconds, so P3600S gives the start plus 3,600,000 ms. Any other form fails to parse and
		// the end becomes the start. Either result is cached, so later durationString changes have
		// no effect while endMillis is non-zero.
		if (endMillis == 0) {
			try {
				String durationWithoutP = durationString.replace("P", "");
				String durationWithoutSec = durationWithoutP.replace("S", "");
				long durationSec = Long.parseLong(durationWithoutSec);
				durationSec = durationSec * 1000;
				endMillis = startMillis + durationSec;
			} catch (Exception e) {
				endMillis = startMillis;
			}
		}

		return endMillis;
	}

	public void setEndTime(long endTime) {
		endMillis = endTime;
	}

	public long getStartTime() {
		return startMillis;
	}

	/**
	 * Assigning startMillis directly would skip splitStartTime and leave the date fields stale.
	 */
	public void setStartTime(long startTime) {
		startMillis = startTime;
		splitStartTime();
	}

	public long getEventId() {
		return eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public int getAllDay() {
		return allDay;
	}

	public void setAllDay(int allDay) {
		this.allDay = allDay;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public int getReminderMinutes() {
		return reminderMinutes;
	}

	public void setReminderMinutes(int mReminderMinutes) {
		this.reminderMinutes = mReminderMinutes;
	}

    public int getHasAttendeeData(){
        return hasAttendeeData;
    }

	public long getOriginalId() {
		return originalId;
	}
}
