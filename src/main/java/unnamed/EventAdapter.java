/*
 * Fills a RecyclerView with alarm rows, calendar-event rows, placeholder and badge rows, and one
 * ad row. getItemViewType picks a view type for each item, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills and themes it. Colours, ripple tint, icon alpha and
 * the on/off drawables are copied from the current skin by applySkin, which the constructor calls
 * once. Taps go through ClickGuard and are passed to the ActionListener 200 ms later. The toggle
 * icon flips an alarm through toggleAlarm, which caches the alarm and reports the change to the
 * listener.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import clock.alarm.digitalclock.R;

import com.elmevik.alarmclock.framework.views.ripple.RippleRelativeLayout;

import java.util.Calendar;
import java.util.List;

public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * When true, date headers are hidden. Toggling an alarm then also schedules a ClockHelper
     * refresh and sends action 14.
     */
    private boolean isEditable;
    private Context context;
    private List<AlarmItem> items;

    /**
     * Receives row taps and toggle notifications. toggleAlarm calls it without a null check, so a
     * listener must be set before any toggle icon is tapped.
     */
    private ActionListener listener;

    private int mode;
    /**
     * These defaults stay in use when the constructor finds no skin, because applySkin returns
     * early on a null style.
     */
    private int textColor = Color.WHITE;
    private int secondaryTextColor = Color.WHITE;
    private float dimAlpha = .3F;
    /**
     * rippleColor and dividerColor stay 0, which is a transparent colour int, until a non-null
     * skin is applied.
     */
    private int rippleColor;
    private int dividerColor;

    /**
     * The single ad row holder, created on the first view-type-4 request and returned again for
     * every later one.
     */
    private RecyclerView.ViewHolder adHolder;
    private Drawable checkedDrawable, uncheckedDrawable;

    /**
     * Position of the last ad item seen by getItemViewType. It stays 0 until one is seen.
     */
    private int lastPosition;

    public EventAdapter(Context context, boolean isEditable) {
        this.context = context;
        this.isEditable = isEditable;

        // Themes the adapter straight away, so rows bound before any later applySkin call still
        // get skin colours.
        applySkin(SkinManager.getInstance().getSkin());
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Copies the skin's colours, alpha and icons into fields that onBindViewHolder reads on every
     * bind. Nothing is rebound here, so rows already on screen keep their old look until the list
     * is refreshed.
     */
    public void applySkin(ClockStyle style) {
        if (style == null) return;
        ClockThemeConfig cfg = style.getConfig();
        textColor = cfg.primaryTextColor;

        secondaryTextColor = cfg.secondaryTextColor;

        dimAlpha = cfg.menuLayout.iconAlpha;

        // Both toggle drawables are loaded by skin name plus the config's icon key, so a change of
        // skin also swaps the on/off icons.
        checkedDrawable = DrawableLoader.getInstance().load(style.getName(), cfg.onIcon);
        uncheckedDrawable = DrawableLoader.getInstance().load(style.getName(), cfg.offIcon);

        rippleColor = cfg.menuLayout.cpsColor;

        dividerColor = cfg.dividerColor;
    }

    /**
     * Keeps the caller's list reference and does not notify the RecyclerView; the caller must
     * trigger the refresh itself.
     */
    public void setItems(List<AlarmItem> items) {
        this.items = items;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Maps view types to holders: type 4 is the shared ad holder, 3 uses layout cd with
     * EventHolder, 2 uses layout cc with ExtendedEventHolder, and 0 and 1 share layout ce with
     * DateEventHolder. Any other type returns null.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 4: {
                if (adHolder == null) {
                    View ad = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_parent_layout, parent, false);

                    adHolder = new AdHolder(ad);
                }
                holder = adHolder;
                break;
            }
            case 3: {
                // Inflating with a null parent drops the layout root's XML layout params, so full
                // width and wrap-content height are set explicitly instead.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cd, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                holder = new EventHolder(view);
                break;
            }
            case 2: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cc, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                holder = new ExtendedEventHolder(view);
                break;
            }
            // Reminder and alarm items (type 0) and quiet-time items (type 1) share one layout;
            // onBindViewHolder tells them apart by the settings class.
            case 1:
            case 0: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ce, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                holder = new DateEventHolder(view);
                break;
            }
        }

        return holder;
    }

    /**
     * Binds by holder class rather than by view type. The previous item is read so a date header
     * can be shown where the day changes.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For the first row this asks for position -1. getItem returns null for it, and the header
        // logic then compares the row with today's date.
        final AlarmItem previous = getItem(position - 1);
        final AlarmItem item = getItem(position);

        // A null item, for example a position past the end of the list, leaves the holder unbound.
        if (item==null||holder==null) return;

        // Ad rows need no binding here.
        if (holder instanceof AdHolder) {
        } else if (holder instanceof DateEventHolder) {
            final DateEventHolder eventHolder = (DateEventHolder) holder;

            // The item key is the date string that is shown in the header and compared with the
            // previous row's key.
            String date = item.getKey();
            AlarmEntry alarm = item.getAlarm();

            EventType eventType = alarm.settings.getEventType();
            eventHolder.eventTypeIcon.setImageDrawable(eventType.getDrawable(1));
            eventHolder.eventTypeIcon.setAlpha(dimAlpha);

            eventHolder.rippleLayout.getEffect().setColor(rippleColor);

            eventHolder.title.setText(alarm.getLabel(context));
            eventHolder.time.setText(alarm.settings.getTimeText(context));

            eventHolder.date.setText(date);

            // The AM/PM label is hidden when the device uses 24-hour time.
            eventHolder.mode.setVisibility(AlarmUtils.is24HourFormat(context) ? View.GONE : View.VISIBLE);
            eventHolder.mode.setText(alarm.settings.getModeText(context));

            // Only reminder and alarm settings get a remark; quiet-time settings hide it.
            if (alarm.settings instanceof ReminderAlarmTime || alarm.settings instanceof AlarmSetting) {
                String remark = "";

                int rule = alarm.settings.getDaysOfWeek().getDays();
                if (rule == 0 || rule == 128 || rule == 256) {
                    // Remaining time in whole days: two days or more, or at least one day
                    long remaining = alarm.settings.getRemainingMillis();
                    // Example: 302400000 ms (3.5 days) is at least 172800000, so string f_ is
                    // formatted with 302400000 / 86400000 = 3 (integer division). 129600000 ms
                    // (1.5 days) uses string fd with 1. Anything under 86400000 leaves the remark
                    // empty.
                    if (remaining >= 172800000L) {
                        remark = String.format(context.getString(R.string.f_), remaining / 86400000L);
                    } else if (remaining >= 86400000L) {
                        remark = String.format(context.getString(R.string.fd), remaining / 86400000L);
                    }
                } else {
                    // For other day rules the remark is the text description of the repeat days.
                    remark = alarm.settings.getDaysOfWeek().describe(context, true);
                }
                // An empty remark hides the view, so no blank line takes up space in the row.
                if (TextUtils.isEmpty(remark)) {
                    eventHolder.remark.setVisibility(View.GONE);
                } else {
                    eventHolder.remark.setText(remark);
                    eventHolder.remark.setVisibility(View.VISIBLE);
                }
            } else if (alarm.settings instanceof QuietAlarmTime) {
                eventHolder.remark.setVisibility(View.GONE);
            }

            // The note view may be absent from the layout; findViewById then returned null.
            if (eventHolder.note != null) {
                eventHolder.note.setVisibility(View.GONE);
            }
            eventHolder.eventIcon.setImageDrawable(alarm.settings.isEnabled() ? checkedDrawable : uncheckedDrawable);
            // A disabled alarm fades the row's direct children to half opacity. The date and the
            // toggle icon keep full opacity so they still read clearly.
            setChildrenAlpha(alarm.settings.isEnabled() ? 1.0F : .5F, eventHolder.root, eventHolder);

            // The date header shows when the day differs from the previous item (or from today for the first item)
            String previousDate = previous != null ? previous.getKey() : "null";
            Calendar cal = Calendar.getInstance();
            // Headers show only outside editable mode. The first row compares its key with today's
            // date from formatDate; one is added to Calendar.MONTH because it is zero-based. For
            // example, 5 June gives formatDate(year, 6, 5). The "null" sentinel only matters when
            // previous is null, and that case is tested separately.
            eventHolder.dateLayout.setVisibility(((!isEditable) && ((previous != null && !previousDate.equals(date)) || (previous == null && !date.equals(AlarmUtils.formatDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)))))) ? View.VISIBLE : View.GONE);
            eventHolder.divider.setBackgroundColor(dividerColor);

            // Tags the root with its item so code that only holds the view can find the item it
            // shows.
            eventHolder.root.setTag(item);

            // A row tap sends action 11 with the item, the tapped view and the toggle icon, 200 ms
            // after the click.
            eventHolder.rippleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Taps that ClickGuard does not allow are dropped and never reach the
                    // listener.
                    if (!ClickGuard.getInstance().canClick()) return;

                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onAction(11, item, v, eventHolder.eventIcon);
                        }
                    }, 200L);
                }
            });
            // The icon and row alpha are updated before toggleAlarm runs, so they are set from the
            // state the alarm is about to take. If the alarm is enabled now, the icon becomes
            // unchecked and the row dims to 0.6.
            eventHolder.eventIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getAlarm() != null) {
                        eventHolder.eventIcon.setImageDrawable(item.alarms.get(0).settings.isEnabled() ? uncheckedDrawable : checkedDrawable);
                        if (item.alarms.get(0).settings.isEnabled()) {
                            eventHolder.rippleLayout.setAlpha(0.6F);
                        } else {
                            eventHolder.rippleLayout.setAlpha(1.0F);
                        }
                    }
                    toggleAlarm(item);
                }
            });

            // Colours are set again on every bind because recycled holders may carry colours from
            // an earlier skin or row.
            eventHolder.time.setTextColor(textColor);
            eventHolder.mode.setTextColor(textColor);
            eventHolder.title.setTextColor(textColor);
            eventHolder.date.setTextColor(secondaryTextColor);

            // Event type group 1 shows time and mode in the secondary colour; other groups give
            // the remark the primary colour.
            if (alarm.settings.getEventType().getGroup() == 1) {
                eventHolder.time.setTextColor(secondaryTextColor);
                eventHolder.mode.setTextColor(secondaryTextColor);
            } else {
                eventHolder.remark.setTextColor(textColor);
            }
        } else if (holder instanceof PlaceholderHolder) {
            PlaceholderHolder ph = (PlaceholderHolder) holder;
            // A placeholder tap sends action 11 with no icon argument, after the same guard and
            // 200 ms delay.
            ph.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!ClickGuard.getInstance().canClick()) return;

                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onAction(11, item, v, null);
                        }
                    }, 200L);
                }
            });

            // Falls back to the default skin so the tip icon can still be loaded when no skin is
            // set.
            ClockStyle style = SkinManager.getInstance().getSkin();
            if (style == null) {
                style = SkinManager.getInstance().getDefaultSkin();
            }

            ph.rippleLayout.getEffect().setColor(rippleColor);
            ph.label.setTextColor(textColor);

            ph.icon.setImageDrawable(DrawableLoader.getInstance().load(style.getName(), style.getConfig().tipIcon));
            ph.icon.setAlpha(dimAlpha);
        } else if (holder instanceof ExtendedEventHolder) {
            // Calendar events spanning one day show a start time and an end time; events spanning
            // several days show start and end month and day.
            ExtendedEventHolder eventHolder = (ExtendedEventHolder) holder;

            CalendarEvent event = item.getCalendarEvent();
            // An all-day flag of 1 shows string d6 instead of a clock time and hides the AM/PM
            // label.
            boolean isAllDay = event.getAllDay() == 1;
            Resources resources = context.getResources();
            String timeLabel = resources.getString(R.string.d6);

            eventHolder.title.setText(event.getTitle());
            eventHolder.date.setText(item.getKey());
            // The end-time container starts out invisible. It is made visible only for timed
            // same-day events and for multi-day events, so a recycled row does not show stale end
            // times.
            eventHolder.extendTimeContainer.setVisibility(View.INVISIBLE);
            Calendar startDay = Calendar.getInstance();
            startDay.setTimeInMillis(event.getStartTime());
            Calendar endDay = Calendar.getInstance();
            endDay.setTimeInMillis(event.getEndTime());
            // isSameDay compares the calendar days of the start and end timestamps. For example,
            // 09:00 to 17:00 on one date takes this branch.
            if (AlarmUtils.isSameDay(startDay, endDay)) {
                eventHolder.time.setText(isAllDay ? timeLabel
                        : event.getTimeText(context));
                eventHolder.mode.setVisibility(
                        AlarmUtils.is24HourFormat(context) || isAllDay ?
                                View.GONE : View.VISIBLE);
                eventHolder.mode.setText(event.getModeText(context));

                if (!isAllDay) {
                    eventHolder.extendTimeContainer.setVisibility(View.VISIBLE);
                    eventHolder.extendTime.setText(AlarmUtils.formatTimeOfDay
                            (context, endDay));
                    eventHolder.extendAmPm.setVisibility(AlarmUtils.is24HourFormat(context) ? View.GONE : View.VISIBLE);
                    eventHolder.extendAmPm.setText(event.getModeText(context));
                }
            } else {
                // Multi-day events show no AM/PM label; the start date goes in the time view and
                // the end date in the end-time view.
                eventHolder.mode.setVisibility(View.GONE);
                eventHolder.extendTimeContainer.setVisibility(View
                        .VISIBLE);
                eventHolder.extendAmPm.setVisibility(View.GONE);
                // One is added because Calendar.MONTH is zero-based; January is 0, so it becomes
                // 1.
                int startMonth = startDay.get(Calendar.MONTH) + 1;
                int startDayOfMonth = startDay.get(Calendar.DAY_OF_MONTH);
                int endMonth = endDay.get(Calendar.MONTH) + 1;
                int endDayOfMonth = endDay.get(Calendar.DAY_OF_MONTH);
                eventHolder.time.setText(String.format(
                        "", startMonth, startDayOfMonth));
                eventHolder.extendTime.setText(String.format(
                        "", endMonth, endDayOfMonth));
            }

            // The remark shows the recurrence description and the note shows the duration label.
            eventHolder.remark.setText(event.describeRecurrence());
            if (eventHolder.note != null) {
                eventHolder.note.setText(event.getDurationLabel());
            }
            eventHolder.eventTypeIcon.setImageDrawable(event
                    .getEventType().getDrawable(1));
            eventHolder.eventTypeIcon.setAlpha(dimAlpha);
            // Calendar events have no on/off toggle, so the toggle icon is hidden.
            eventHolder.eventIcon.setVisibility(View.GONE);
            eventHolder.date.setTextColor(secondaryTextColor);
            eventHolder.mode.setTextColor(textColor);
            eventHolder.extendAmPm.setTextColor(textColor);
            eventHolder.time.setTextColor(textColor);
            eventHolder.extendTime.setTextColor(textColor);
            eventHolder.extendTimeNotation.setTextColor(textColor);
            eventHolder.title.setTextColor(textColor);
            eventHolder.note.setTextColor(textColor);
            // A calendar event with no valid account is passed to onItemClick. Otherwise the tap
            // sends action 11, as an alarm row does.
            eventHolder.rippleLayout.setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!ClickGuard.getInstance().canClick()) return;
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                if (!item.getCalendarEvent().hasValidAccount()) {
                                    listener.onItemClick(item);
                                } else {
                                    listener.onAction(11, item, v, null);
                                }
                            }
                        }
                    }, 200L);
                }
            });
            eventHolder.rippleLayout.getEffect().setColor(rippleColor);

            String previousDate = previous != null ? previous.getKey() : "null";
            String date = item.getKey();
            Calendar today = Calendar.getInstance();
            // Uses the same date-header rule as the alarm rows: hidden in editable mode, and shown
            // where the day changes or where the first row is not today.
            eventHolder.dateLayout.setVisibility(((!isEditable) && ((previous != null && !previousDate.equals(date)) || (previous == null && !date.equals(AlarmUtils.formatDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)))))) ? View.VISIBLE : View.GONE);
            eventHolder.divider.setBackgroundColor(dividerColor);
        } else if (holder instanceof EventHolder) {
            // A single-time calendar row with no end-time views, bound the same way as the
            // same-day case above.
            final EventHolder eventHolder = (EventHolder) holder;

            CalendarEvent event = item.getCalendarEvent();
            boolean isAllDay = event.getAllDay() == 1;
            Resources resources = context.getResources();
            String timeLabel = resources.getString(R.string.d6);

            eventHolder.title.setText(event.getTitle());
            eventHolder.time.setText(isAllDay ? timeLabel
                    : event.getTimeText(context));
            eventHolder.mode.setVisibility(AlarmUtils
                    .is24HourFormat(context) || isAllDay ?
                    View.GONE : View.VISIBLE);
            eventHolder.mode.setText(event.getModeText(context));
            eventHolder.remark.setText(event.describeRecurrence());
            if (eventHolder.note != null) {
                eventHolder.note.setText(event.getDurationLabel());
            }
            eventHolder.eventTypeIcon.setImageDrawable(event
                    .getEventType().getDrawable(1));
            eventHolder.eventTypeIcon.setAlpha(dimAlpha);
            eventHolder.eventIcon.setVisibility(View.GONE);
            eventHolder.date.setTextColor(secondaryTextColor);
            eventHolder.title.setTextColor(textColor);
            eventHolder.rippleLayout.setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!ClickGuard.getInstance().canClick()) return;

                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                if (!item.getCalendarEvent().hasValidAccount()) {
                                    listener.onItemClick(item);
                                } else {
                                    listener.onAction(11, item, v, null);
                                }
                            }
                        }
                    }, 200L);
                }
            });
            eventHolder.rippleLayout.getEffect().setColor(rippleColor);

            String previousDate = previous != null ? previous.getKey() : "null";
            String date = item.getKey();
            Calendar now = Calendar.getInstance();
            // Uses the same date-header rule as the other row kinds, so headers line up across
            // mixed alarm and event rows.
            eventHolder.dateLayout.setVisibility(((!isEditable) && ((previous != null && !previousDate.equals(date)) || (previous == null && !date.equals(AlarmUtils.formatDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)))))) ? View.VISIBLE : View.GONE);
            eventHolder.divider.setBackgroundColor(dividerColor);
        } else if (holder instanceof BadgeHolder) {
            BadgeHolder ph = (BadgeHolder) holder;
            // A badge tap goes to onItemClick rather than onAction.
            ph.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!ClickGuard.getInstance().canClick()) return;

                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onItemClick(item);
                        }
                    }, 200L);
                }
            });

            ClockStyle style = SkinManager.getInstance().getSkin();
            if (style == null) {
                style = SkinManager.getInstance().getDefaultSkin();
            }

            ph.rippleLayout.getEffect().setColor(rippleColor);
            ph.text.setTextColor(textColor);

            // Both images come from the current skin, or from the default skin when none is set:
            // the calendar menu icon and the add-calendar icon.
            ph.image.setImageDrawable(DrawableLoader.getInstance().load(style.getName(), style.getConfig().menuLayout.calendarIcon));
            ph.image.setAlpha(dimAlpha);

            ph.badge.setImageDrawable(DrawableLoader.getInstance().load(style.getName(), style.getConfig().addCalendarIcon, R.drawable.cs_ic_item_calendar));
        }
    }

    /**
     * Flips the alarm's enabled flag, records the switch, caches the alarm and tells the listener.
     * Items without an alarm are ignored.
     */
    private void toggleAlarm(AlarmItem target) {
        if (target!=null) {
            AlarmEntry alarm = target.getAlarm();

            if (alarm != null) {
                boolean enabled = !alarm.settings.isEnabled();
                // The first time any alarm is switched off, a long toast is shown and the flag is
                // cleared, so the toast appears only once.
                if (!enabled && AppSettings.getInstance(context).isFirstCloseAlarm()) {
                    Toast.makeText(context, context.getResources().getString(R.string.h_), Toast.LENGTH_LONG).show();
                    AppSettings.getInstance(context).setFirstCloseAlarm(false);
                }
                target.setEnabled(enabled);
                Analytics.trackAlarmSwitch();

                if (isEditable) {
                    AlarmCache.getInstance().cacheAlarm(target, context);
                    // In editable mode ClockHelper is given its own current value again after 500
                    // ms, and action 14 is sent right away.
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ClockHelper.getInstance().setValue(ClockHelper.getInstance().getValue(), true);
                        }
                    }, 500L);
                    listener.onAction(14, null, null, null);
                    // Action 15 is sent only when the alarm was switched on, in both modes.
                    if (enabled) listener.onAction(15, null, null, null);
                } else {
                    AlarmCache.getInstance().cacheAlarm(target, context);
                    if (enabled) listener.onAction(15, null, null, null);
                }
            }
        }
    }

    /**
     * A list that was never set counts as empty.
     */
    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Placeholder is checked before badge, and badge before the special ad type. Alarm items then
     * map by settings class: reminder and alarm settings to 0, quiet time to 1, and any other
     * class to 0.
     */
    public int getItemViewType(int position) {
        AlarmItem item = getItem(position);
        if (item == null) return 0;

        if (item.isPlaceholder())
            return 3;
        else if (item.isBadge())
            return 2;
        else if (item.getSpecialType() == 2) {
            // This side effect runs whenever the RecyclerView asks for this position's type, so
            // lastPosition holds the most recently queried ad position, not the largest one.
            lastPosition = position;
            return 4;
        } else {
            // Items that are not placeholder, badge or ad are expected to carry an alarm, since
            // its settings are read at once.
            AlarmEntry alarm = item.getAlarm();
            if (alarm.settings instanceof ReminderAlarmTime) {
                return 0;
            } else if (alarm.settings instanceof AlarmSetting) {
                return 0;
            } else if (alarm.settings instanceof QuietAlarmTime) {
                return 1;
            }
        }
        return 0;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    /**
     * Only the root's direct children are changed. The date and toggle icon views are skipped, but
     * only when they are direct children themselves.
     */
    private void setChildrenAlpha(float alpha, ViewGroup root, DateEventHolder eventHolder) {
        if (root == null || root.getChildCount() <= 0) return;

        for (int i = 0; i < root.getChildCount(); i++) {
            View view = root.getChildAt(i);
            if (view == eventHolder.date || view == eventHolder.eventIcon) {
                continue;
            }
            view.setAlpha(alpha);
        }
    }

    /**
     * Returns null for a null list, negative indexes and indexes past the end. Callers use this to
     * ask for position -1 without a range check.
     */
    private AlarmItem getItem(int i) {
        if (items!=null&&i < items.size() && i >= 0) {
            return items.get(i);
        } else {
            return null;
        }
    }

    /**
     * Holds only the inflated ad container.
     */
    public class AdHolder extends RecyclerView.ViewHolder {
        public ViewGroup root;

        public AdHolder(View itemView) {
            super(itemView);

            root = (ViewGroup) itemView;
        }
    }

    /**
     * Adds the end-time container, end time, end AM/PM and notation views to the fields
     * EventHolder has.
     */
    public class ExtendedEventHolder extends RecyclerView.ViewHolder {
        public ViewGroup root;
        public RippleRelativeLayout rippleLayout;
        public TextView title, time, date;
        public ViewGroup dateLayout;
        public ImageView divider;
        public TextView note, remark;
        public ImageView eventTypeIcon;
        public ImageView eventIcon;
        public RelativeLayout contentLayout;

        public TextView mode;
        public View extendTimeContainer;
        public TextView extendTime, extendAmPm, extendTimeNotation;

        public ExtendedEventHolder(View itemView) {
            super(itemView);
            root = (ViewGroup) itemView;

            rippleLayout = (RippleRelativeLayout) root.findViewById(R.id.layout_root);

            title = (TextView) root.findViewById(R.id.tv_title);
            // The time view is looked up by the support library's time id, not by an id from this
            // app's R class.
            time = (TextView) root.findViewById(android.support.v4.R.id.time);
            date = (TextView) root.findViewById(R.id.tv_date);
            dateLayout = (ViewGroup) root.findViewById(R.id.ly_date);
            // The divider is searched for inside the date header rather than in the whole row.
            divider =  (ImageView) dateLayout.findViewById(R.id.divider_list_top);

            note = (TextView) root.findViewById(R.id.tv_note);
            remark = (TextView) root.findViewById(R.id.remark);
            eventTypeIcon = (ImageView) root.findViewById(R.id.iv_event_type);
            eventIcon = (ImageView) root.findViewById(R.id.iv_event);
            contentLayout = (RelativeLayout) root.findViewById(R.id.layout_content);

            mode = (TextView) root.findViewById(R.id.tv_mode);
            extendTimeContainer = root.findViewById(R.id.extend_time_container);
            extendTime = (TextView) root.findViewById(R.id.extend_time);
            extendAmPm = (TextView) root.findViewById(R.id.extend_amPm);
            extendTimeNotation = (TextView) root.findViewById(R.id.extend_time_notation);
        }
    }

    public class EventHolder extends RecyclerView.ViewHolder {
        public ViewGroup root;
        public RippleRelativeLayout rippleLayout;
        public TextView title, time, date;
        public ViewGroup dateLayout;
        public ImageView divider;
        public TextView note, remark;
        public ImageView eventTypeIcon;
        public ImageView eventIcon;
        public RelativeLayout contentLayout;

        public TextView mode;

        public EventHolder(View itemView) {
            super(itemView);
            root = (ViewGroup) itemView;

            rippleLayout = (RippleRelativeLayout) root.findViewById(R.id.layout_root);

            title = (TextView) root.findViewById(R.id.tv_title);
            time = (TextView) root.findViewById(android.support.v4.R.id.time);
            date = (TextView) root.findViewById(R.id.tv_date);
            dateLayout = (ViewGroup) root.findViewById(R.id.ly_date);
            divider =  (ImageView) dateLayout.findViewById(R.id.divider_list_top);

            note = (TextView) root.findViewById(R.id.tv_note);
            remark = (TextView) root.findViewById(R.id.remark);
            eventTypeIcon = (ImageView) root.findViewById(R.id.iv_event_type);
            eventIcon = (ImageView) root.findViewById(R.id.iv_event);
            contentLayout = (RelativeLayout) root.findViewById(R.id.layout_content);

            mode = (TextView) root.findViewById(R.id.tv_mode);
        }
    }

    /**
     * Its views are public fields assigned by whoever builds it; its constructor looks none of
     * them up.
     */
    public class PlaceholderHolder extends RecyclerView.ViewHolder {
        public ViewGroup root;
        public RippleRelativeLayout rippleLayout;
        public ImageView icon;
        public TextView label;

        protected PlaceholderHolder() {
            super(null);
        }
    }

    /**
     * Like PlaceholderHolder, its views are public fields assigned from outside the constructor.
     */
    public class BadgeHolder extends RecyclerView.ViewHolder {
        public ViewGroup root;
        public RippleRelativeLayout rippleLayout;
        public ImageView image;
        public TextView text;
        public ImageView badge;

        protected BadgeHolder() {
            super(null);
        }
    }

    /**
     * Bound for alarm items of view types 0 and 1. It has the same views as EventHolder.
     */
    public class DateEventHolder extends RecyclerView.ViewHolder {
        public ViewGroup root;
        public RippleRelativeLayout rippleLayout;
        public TextView title, time, date;
        public ViewGroup dateLayout;
        public ImageView divider;
        public TextView note, remark;
        public ImageView eventTypeIcon;
        public ImageView eventIcon;
        public RelativeLayout contentLayout;

        public TextView mode;

        public DateEventHolder(View itemView) {
            super(itemView);
            root = (ViewGroup) itemView;

            rippleLayout = (RippleRelativeLayout) root.findViewById(R.id.layout_root);

            title = (TextView) root.findViewById(R.id.tv_title);
            time = (TextView) root.findViewById(android.support.v4.R.id.time);
            date = (TextView) root.findViewById(R.id.tv_date);
            dateLayout = (ViewGroup) root.findViewById(R.id.ly_date);
            divider =  (ImageView) dateLayout.findViewById(R.id.divider_list_top);

            note = (TextView) root.findViewById(R.id.tv_note);
            remark = (TextView) root.findViewById(R.id.remark);
            eventTypeIcon = (ImageView) root.findViewById(R.id.iv_event_type);
            eventIcon = (ImageView) root.findViewById(R.id.iv_event);
            contentLayout = (RelativeLayout) root.findViewById(R.id.layout_content);

            mode = (TextView) root.findViewById(R.id.tv_mode);
        }
    }

    /**
     * onAction gets a numeric code: 11 for row taps, and 14 and 15 from toggleAlarm. The view and
     * param arguments may be null. onItemClick handles badge rows and calendar events without a
     * valid account.
     */
    public interface ActionListener {
        public void onAction(int type, AlarmItem item, Object view, Object param);
        public void onItemClick(AlarmItem item);
    }
}
