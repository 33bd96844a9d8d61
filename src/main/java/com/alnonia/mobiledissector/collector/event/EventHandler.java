/*
 * Records one-off events: handleEvent packs action, category, label and value into an EventCommand
 * of type 1 and appends it to the cached command info. processPolicy then lets the current send
 * policy act on EVENT commands.
 */
package com.alnonia.mobiledissector.collector.event;

import android.content.Context;

import com.alnonia.mobiledissector.collector.CommandHandler;
import com.alnonia.mobiledissector.configuration.Constant;
import com.alnonia.mobiledissector.json.EventCommand;
import com.alnonia.mobiledissector.sender.localstorage.WrapCache;
import com.alnonia.mobiledissector.sender.policy.PolicyManager;
import com.alnonia.mobiledissector.util.CommandType;
import com.alnonia.mobiledissector.util.TrackerLog;

import org.json.JSONException;

public class EventHandler extends CommandHandler {

    @Override
    public void processPolicy(Context context) {
        PolicyManager.getCurrentPolicy(context).execute(CommandType.EVENT, context);
    }

    public void handleEvent(Context context, String action, String label, int value, String category) {
        EventCommand eventInfo = new EventCommand();
        try {
            eventInfo.setAction(action);
            eventInfo.setCategory(category);
            eventInfo.setLabel(label);
            // The int value is stored as its decimal string, e.g. 42 becomes "42".
            eventInfo.setValue(Integer.toString(value));
            eventInfo.setType(1);

            WrapCache cache = new WrapCache(context);
            cache.addCommandInfo(eventInfo);

        } catch (JSONException e) {
            // A JSONException is only logged, and the event is then not cached, because the cache
            // write comes after the setters.
            TrackerLog.e(Constant.LOGTAG, e.getLocalizedMessage());
        }
    }
}
