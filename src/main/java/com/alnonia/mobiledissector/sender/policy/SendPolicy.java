package com.alnonia.mobiledissector.sender.policy;

import android.content.Context;

import com.alnonia.mobiledissector.collector.provider.HeaderProvider;
import com.alnonia.mobiledissector.configuration.Constant;
import com.alnonia.mobiledissector.json.CommandInfo;
import com.alnonia.mobiledissector.json.Header;
import com.alnonia.mobiledissector.json.Record;
import com.alnonia.mobiledissector.sender.localstorage.WrapCache;
import com.alnonia.mobiledissector.sender.sendmethod.RecordSender;
import com.alnonia.mobiledissector.util.CommandType;
import com.alnonia.mobiledissector.util.TrackerLog;

import org.json.JSONException;

/**
 * Decides when the stored commands are uploaded.
 */
public abstract class SendPolicy {

    public abstract int getPolicyType();

    public abstract void execute(CommandType type, Context context);

    /**
     * Moves the stored commands into a record under the session's header, then uploads the
     * records.
     */
    protected void send(Context context) {
        // Packing first puts the newest commands into a record, so this upload carries them.
        packCommands(context, false);
        new RecordSender(context).send();
    }

    /**
     * Moves the stored commands into a record under the session's header; isEnd marks the
     * session's last record. The oldest records go when the records outgrow MAXCACHESIZE.
     */
    public static void packCommands(Context context, boolean isEnd) {
        WrapCache cache = new WrapCache(context);
        CommandInfo commands = cache.readCommandInfo();
        // With nothing stored, no record is made, not even an end record.
        if (commands == null)
            return;
        Header header = HeaderProvider.getHeader(context);
        try {
            header.setIsEnd(isEnd ? Constant.TRUE : Constant.FALSE);
            cache.addToRecords(new Record(header, commands));
        } catch (JSONException e) {
            TrackerLog.e(Constant.LOGTAG, e.getLocalizedMessage());
        }
        // Runs whether or not the record was added.
        cache.removeKey(Constant.COMMANDINFO);
        // Records are removed one by one until their count is MAXCACHESIZE or fewer.
        while (cache.readRecordSize() > Constant.MAXCACHESIZE)
            cache.removeLastRecord();
    }
}
