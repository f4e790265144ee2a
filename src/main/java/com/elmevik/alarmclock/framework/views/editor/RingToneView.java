/*
 * Fills a vertical RecyclerView with ringtones drawn from three AlarmUtils maps. Each map becomes
 * a section of name-and-URI rows. The sections and the selected name go to a RingtoneAdapter, and
 * the same adapter is returned as the LoadListener.
 */
package com.elmevik.alarmclock.framework.views.editor;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import clock.alarm.digitalclock.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AlarmUtils;
import unnamed.LoadListener;
import unnamed.RingtoneAdapter;
import unnamed.RingtoneItem;
import unnamed.SectionItem;

/**
 * The ringtone list in three sections: the app's own sounds, the system alarm sounds and the
 * device's music, which ends with the "load local" row.
 */
public class RingToneView extends RecyclerView {

    public interface Listener {
        void onRingtoneSelected(Context context, String name, Uri uri);
    }

    private RingtoneAdapter adapter;

    public RingToneView(Context context) {
        this(context, null);
    }

    public RingToneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Builds the sections afresh and marks the row named selectedName.
     */
    public void load(String selectedName, Listener listener) {
        Context context = getContext();
        List<SectionItem> sections = new ArrayList<SectionItem>();
        sections.add(new SectionItem(true, context.getString(R.string.g5), toItems(AlarmUtils.getBuiltInRingtones(context))));
        sections.add(new SectionItem(true, context.getString(R.string.ec_ringtone_system), toItems(AlarmUtils.getRingtoneList(context))));
        List<RingtoneItem> local = toItems(AlarmUtils.getMediaRingtones(context));
        // This extra row has no URI and is always the last row of the music section.
        local.add(new RingtoneItem(context.getString(R.string.g_), null));
        sections.add(new SectionItem(true, context.getString(R.string.g7), local));
        // A new adapter replaces any previous one on each load, so getLoadListener returns the
        // latest.
        adapter = new RingtoneAdapter(context, sections, selectedName);
        adapter.setListener(listener);
        setAdapter(adapter);
    }

    public LoadListener getLoadListener() {
        // Returns null until load has run.
        return adapter;
    }

    private static List<RingtoneItem> toItems(Map<Uri, String> map) {
        // The extra capacity leaves room for the row appended to the music section. Rows follow
        // the map's iteration order.
        List<RingtoneItem> items = new ArrayList<RingtoneItem>(map.size() + 1);
        for (Map.Entry<Uri, String> entry : map.entrySet()) {
            items.add(new RingtoneItem(entry.getValue(), entry.getKey()));
        }
        return items;
    }
}
