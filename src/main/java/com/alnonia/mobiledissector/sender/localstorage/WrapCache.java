/*
 * Persists tracker state as strings in AppPreferences, one Constant key per value. JSON objects
 * (launch info, header, command info) are stored via toString and parsed back, with a
 * JSONException logged and null returned. Records and tracker exceptions are joined with "|*|" and
 * split on it, and counters and flags are stored as decimal or boolean strings. Appending methods
 * do a read and then a write, so callers such as EventThread hold CacheLock around them.
 * clearLastSession resets per-session values but leaves records, session id, send number and
 * stored times untouched.
 */
package com.alnonia.mobiledissector.sender.localstorage;

import android.content.Context;

import com.alnonia.mobiledissector.configuration.Constant;
import com.alnonia.mobiledissector.json.CommandInfo;
import com.alnonia.mobiledissector.json.Header;
import com.alnonia.mobiledissector.json.LaunchCommand;
import com.alnonia.mobiledissector.json.Record;
import com.alnonia.mobiledissector.util.BasicHelper;
import com.alnonia.mobiledissector.util.TrackerLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache Wrap
 */
public class WrapCache {

    /**
     * Every WrapCache gets its own AppPreferences for the given context.
     */
    private AppPreferences cache;

    public WrapCache(Context context) {
        cache = new AppPreferences(context);
    }

    /**
     * Null is ignored, leaving any stored value as it is.
     */
    public void writeLaunchInfo(LaunchCommand launchInfo) {
        if (launchInfo != null)
            cache.write(Constant.LAUNCHINFO, launchInfo.toString());
    }

    public LaunchCommand readLaunchInfo() {
        // An empty string means nothing is stored, so null is returned.
        String result = cache.read(Constant.LAUNCHINFO, "");
        LaunchCommand launchInfo = null;
        if (!result.equals("")) {
            try {
                launchInfo = new LaunchCommand(result);
            } catch (JSONException e) {
                TrackerLog.e(Constant.LOGTAG, e.getMessage());
            }
        }
        return launchInfo;
    }

    public void writeHeader(Header header) {
        if (header != null)
            cache.write(Constant.HEADER, header.toString());
    }

    public Header readHeader() {
        String result = cache.read(Constant.HEADER, "");
        Header header = null;
        if (!result.equals("")) {
            try {
                header = new Header(result);
            } catch (JSONException e) {
                TrackerLog.e(Constant.LOGTAG, e.getMessage());
            }
        }
        return header;
    }

    public void addToRecords(String record) {

        // Example: stored "a" plus "b" gives "a|*|b"; null or empty records are skipped. A record
        // containing "|*|" would read back as two entries.
        if (record != null && !record.equals("")) {
            String allResults = cache.read(Constant.ALLRECORD, "");
            if (!allResults.equals("")) {
                allResults += "|*|" + record;
            } else {
                allResults = record;
            }
            cache.write(Constant.ALLRECORD, allResults);
        }
    }

    public void addToRecords(Record record) {
        addToRecords(record.toString());
    }

    public void writeAllRecords(List<String> records) {

        if (records != null) {
            StringBuilder sbRecords = new StringBuilder();
            int length = records.size();
            for (int i = 0; i < length; i++) {
                sbRecords.append(records.get(i));
                sbRecords.append("|*|");
            }
            // drop the trailing separator
            if (length > 0) {
                // Each entry adds a three-character separator; deleting the last three removes the
                // final one, so ["a","b"] becomes "a|*|b". An empty list writes "", which
                // readAllRecords reports as null.
                sbRecords.delete(sbRecords.length() - 3, sbRecords.length());
            }
            cache.write(Constant.ALLRECORD, sbRecords.toString());
        }
    }

    public List<String> readAllRecords() {
        String result = cache.read(Constant.ALLRECORD, "");
        if (!result.equals("")) {
            // Both regex metacharacters are escaped so the literal "|*|" is matched.
            String[] array = result.split("\\|\\*\\|");
            return BasicHelper.toList(array);
        } else
            return null;
    }

    public void removeLastRecord() {
        List<String> list = this.readAllRecords();
        if (list != null) {
            // Drops index 0, the earliest record appended by addToRecords, then rewrites the rest.
            list.remove(0);
            this.writeAllRecords(list);
        }
    }

    public int readRecordSize() {
        String result = cache.read(Constant.ALLRECORD, "");
        // Counts characters in the joined string, separators included, not the number of records.
        return result.length();
    }

    public void addCommandInfo(JSONObject command) {
        if (command != null) {
            String commands = cache.read(Constant.COMMANDINFO, "");
            CommandInfo commandInfo = null;
            // With no stored commands, a fresh CommandInfo is started.
            if (commands.equals("")) {
                commandInfo = new CommandInfo();
            } else {
                try {
                    commandInfo = new CommandInfo(commands);
                } catch (JSONException e) {
                    TrackerLog.e(Constant.LOGTAG, e.getMessage());
                }
            }
            // If the stored text did not parse, commandInfo is still null, so the new command is
            // dropped and the stored text stays as it was.
            if (commandInfo != null) {
                commandInfo.put(command);
                cache.write(Constant.COMMANDINFO, commandInfo.toString());
            }
        }
    }

    public CommandInfo readCommandInfo() {
        String result = cache.read(Constant.COMMANDINFO, "");
        CommandInfo commands = null;
        if (!result.equals("")) {
            try {
                commands = new CommandInfo(result);
            } catch (JSONException e) {
                TrackerLog.e(Constant.LOGTAG, e.getMessage());
            }
        }
        return commands;
    }

    public void writeLaunchTime(Date launchTime) {
        if (launchTime != null) {
            // Stored in BasicHelper's text format and parsed back by readLaunchTime through
            // stringToDate.
            String result = BasicHelper.dateTimeFormat(launchTime);
            cache.write(Constant.LAUNCHTIME, result);
        }
    }

    public Date readLaunchTime() {
        String result = cache.read(Constant.LAUNCHTIME, "");
        return BasicHelper.stringToDate(result);
    }

    public void writeCloseTime(Date closeTime) {
        if (closeTime != null) {
            String result = BasicHelper.dateTimeFormat(closeTime);
            cache.write(Constant.CLOSETIME, result);
        }
    }

    public Date readCloseTime() {
        String result = cache.read(Constant.CLOSETIME, "");
        if (!result.equals("")) {
            return BasicHelper.stringToDate(result);
        } else {
            // Without a stored close time a fixed non-null Date is returned, so
            // getCompletePVLength can subtract without a null check.
            return new Date(100, 1, 1);
        }
    }

    public void writeSessionID(String sessionID) {
        if (sessionID != null && !sessionID.equals(""))
            cache.write(Constant.SESSIONID, sessionID);
    }

    public String readSessionID() {
        String result = cache.read(Constant.SESSIONID, "");
        // The first read creates and persists an id, so later calls return the same one;
        // clearLastSession leaves it in place.
        if (result.equals("")) {
            String sessionID = BasicHelper.generateSessionID();
            writeSessionID(sessionID);
            return sessionID;
        } else
            return result;
    }

    public void addToLaunchLength(int length) {
        // A missing key counts as 0; example: stored "120" plus 30 writes "150".
        String result = cache.read(Constant.LAUNCHLENGTH, "0");
        int launchLength = Integer.parseInt(result);
        launchLength += length;
        cache.write(Constant.LAUNCHLENGTH, String.valueOf(launchLength));
    }

    public int readLaunchLength() {
        String result = cache.read(Constant.LAUNCHLENGTH, "0");
        return Integer.parseInt(result);
    }

    public void addTrackerException(String message) {
        String result = cache.read(Constant.TRACKEREXCEPTION, "");
        if (result.equals("")) {
            // The first message is preceded by a "0" entry, so readTrackerException returns "0" at
            // index 0, followed by the messages.
            result = "0|*|";
            result += message;
        } else {
            result += "|*|" + message;
        }
        cache.write(Constant.TRACKEREXCEPTION, result);
    }

    public void writeAllTrackerException(List<String> exceptions) {
        if (exceptions != null) {
            StringBuilder sbExceptions = new StringBuilder();
            int length = exceptions.size();
            for (int i = 0; i < length; i++) {
                sbExceptions.append(exceptions.get(i));
                sbExceptions.append("|*|");
            }
            // drop the trailing separator
            if (length > 0) {
                sbExceptions.delete(sbExceptions.length() - 3, sbExceptions.length());
            }
            cache.write(Constant.TRACKEREXCEPTION, sbExceptions.toString());
        }
    }

    public ArrayList<String> readTrackerException() {
        // Unlike readAllRecords, an empty store gives an empty list, not null.
        ArrayList<String> exceptions = new ArrayList<String>();
        String result = cache.read(Constant.TRACKEREXCEPTION, "");
        if (!result.equals("")) {
            String[] array = result.split("\\|\\*\\|");
            exceptions = BasicHelper.toList(array);
        }
        return exceptions;
    }

    public void writeId(String id) {
        if (id != null && !id.equals(""))
            cache.write(Constant.UNIQUEID, id);
    }

    public String readId() {
        // Returns "" when no id has been written; unlike readSessionID, it never generates one.
        return cache.read(Constant.UNIQUEID, "");
    }

    public void removeKey(String key) {
        cache.remove(key);
    }

    public void clearLastSession() {
        cache.remove(Constant.LAUNCHLENGTH);
        cache.remove(Constant.COMMANDINFO);
        this.writeIsSend(false);
        cache.remove(Constant.ISVALUABLE);
        // The PV count restarts at 1, not at the read default of 0.
        this.writePVNumber(1);
    }

    public void writeSendNumber(int sn) {
        // Negative values are ignored, keeping the previous number.
        if (sn >= 0) {
            cache.write(Constant.SENDNUMBER, String.valueOf(sn));
        }
    }

    public int readSendNumber() {
        String sn = cache.read(Constant.SENDNUMBER, "0");
        return Integer.parseInt(sn);
    }

    public void writePVNumber(int number) {
        if (number >= 0) {
            cache.write(Constant.PVNUMBER, String.valueOf(number));
        }
    }

    public int readPVNumber() {
        String number = cache.read(Constant.PVNUMBER, "0");
        return Integer.parseInt(number);
    }

    public void writeIsValuable(boolean isValuable) {
        cache.write(Constant.ISVALUABLE, String.valueOf(isValuable));
    }

    public boolean readIsValuable() {
        // A missing key reads as false; Boolean.parseBoolean gives true only for "true", ignoring
        // case.
        String isValuable = cache.read(Constant.ISVALUABLE, "false");
        return Boolean.parseBoolean(isValuable);
    }


    public int getSendNumber() {
        // Returns the stored number wrapped below 100000 and stores its successor. Example: stored
        // 99999 returns 99999 and writes 100000; the next call returns 0 and writes 1.
        int sn = this.readSendNumber() % 100000;
        this.writeSendNumber(sn + 1);
        return sn;
    }

    public void writeIsSend(boolean isSend) {
        cache.write(Constant.ISSEND, String.valueOf(isSend));
    }

    public boolean readIsSend() {
        String isSend = cache.read(Constant.ISSEND, "false");
        return Boolean.parseBoolean(isSend);
    }
}
