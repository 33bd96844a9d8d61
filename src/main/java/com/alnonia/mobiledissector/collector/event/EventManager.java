/*
 * Times events in memory: startEvent stores the event fields and start time under a new id, and
 * endEvent removes that entry and caches it as an EventCommand of type 2 with the elapsed seconds.
 * Both methods are static synchronized, so the map and the counter are shared process-wide and
 * updated under one lock.
 */
package com.alnonia.mobiledissector.collector.event;

import android.content.Context;

import com.alnonia.mobiledissector.configuration.Constant;
import com.alnonia.mobiledissector.json.EventCommand;
import com.alnonia.mobiledissector.sender.localstorage.WrapCache;
import com.alnonia.mobiledissector.util.TrackerLog;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 事件管理器
 */
public final class EventManager {
    /**
     * Created lazily by the first startEvent.
     */
    private static HashMap<Integer, EventInfo> eventlist = null;
    /**
     * Starts at 1: the first call returns 1, the next 2.
     */
    private static int eventId = 1;

    /**
     * 开启事件
     *
     * @return 事件ID
     */
    public static synchronized int startEvent(String action, String category,
                                 String label, int value) {
        EventInfo event = new EventInfo();
        event.setAction(action);
        event.setCategory(category);
        event.setLabel(label);
        event.setStartTime(new Date());
        event.setValue(value);
        if (EventManager.eventlist == null) {
            EventManager.eventlist = new HashMap<Integer, EventInfo>();
        }

        EventManager.eventlist.put(EventManager.eventId, event);
        return EventManager.eventId++;
    }

    /**
     * 关闭事件
     */
    public static synchronized void endEvent(int eventId, Context context) {
        if (EventManager.eventlist == null) {
            return;
        }
        EventInfo event = EventManager.eventlist.get(eventId);
        if (event != null) {
            // Removing the entry before building the command means an id can be ended at most
            // once; a repeated or unknown id does nothing.
            EventManager.eventlist.remove(eventId);

            EventCommand eventInfo = new EventCommand();
            try {

                eventInfo.setAction(event.getAction());
                eventInfo.setCategory(event.getCategory());
                eventInfo.setLabel(event.getLabel());
                eventInfo.setValue(String.valueOf(event.getValue()));
                eventInfo.setType(2);

                Date start = event.getStartTime();
                Date end = new Date();

                // Milliseconds become whole seconds by integer division, e.g. 2500 ms gives 2; a
                // clock set back gives a negative value, which is clamped to 0.
                int duration = (int) ((end.getTime() - start.getTime()) / 1000);
                if (duration < 0)
                    duration = 0;

                eventInfo.setDuration(duration);

                WrapCache cache = new WrapCache(context);
                cache.addCommandInfo(eventInfo);
            } catch (JSONException e) {
                TrackerLog.e(Constant.LOGTAG, e.getLocalizedMessage());
            }
        }
    }
}
