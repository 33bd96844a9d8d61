/*
 * Tests the tracker against an HTTP collector queried by session id. The tracker keeps its state
 * in the "mobiledissector" shared preferences: the session id, pending commands, close time and
 * record list. Each test reads those keys and asks the collector what it received. await polls for
 * up to 20 s, so the checks do not depend on when sending finishes. The tests cover the cache
 * policy's threshold, the in-time policy set through manifest metadata, session timeout, an empty
 * stored record list, and errors going to the bug-report address.
 */
package com.alnonia.mobiledissector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.alnonia.mobiledissector.configuration.Constant;
import com.alnonia.mobiledissector.sender.localstorage.WrapCache;
import com.alnonia.mobiledissector.util.BasicHelper;
import com.alnonia.mobiledissector.util.ConfigManager;

import java.util.Date;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.util.EventTracker;
import cn.ixtato.icctv.view.activity.AdviseActivity;

@RunWith(RobolectricTestRunner.class)
public class MobileAppTrackerTest {

    private Activity activity;
    private SharedPreferences store;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Mode 0 is Context.MODE_PRIVATE; this is the preferences file the tracker writes.
        store = activity.getSharedPreferences("mobiledissector", 0);
    }

    /** A screen and its events under the default (cache) policy: the launch goes out at once, the rest at the threshold. */
    @Test
    public void screenAndEventsReachTheCollectorAtTheCachesThreshold() throws Exception {
        ActivityController<AdviseActivity> advise = Robolectric.buildActivity(AdviseActivity.class).setup();
        // Setting up the screen must send the launch record on its own, before any event is
        // tracked.
        JSONArray records = awaitRecords(1);
        String sessionId = store.getString(Constant.SESSIONID, null);
        JSONObject header = records.getJSONObject(0).getJSONObject("header");
        assertEquals("icctv-android", header.getString("appKey"));
        assertEquals(Constant.POLICY_CACHE, header.getInt("policy"));
        assertEquals(Constant.SDKVERSION, records.getJSONObject(0).getJSONArray("commands").getJSONObject(0).getString("sdkVersion"));

        // The loop runs i from 1 to 8, giving eight events labelled label1 to label8.
        for (int i = 1; i < 9; i++) {
            EventTracker.track(advise.get(), "label" + i, "按钮查看", "导航菜单");
        }
        // The pause adds a page command with its duration: 8 events + 1 page = 9 stored, while the
        // collector still holds only the launch record.
        advise.pause();
        await(() -> commandsStored() == 9);
        assertEquals(1, records(sessionId).length());

        // The tenth command sends the batch. The record holds 10 commands, COMMANDINFO is emptied,
        // and the record keeps the session id with SN 1.
        MobileAppTracker.trackEvent("邮箱注册", "提交", "用户注册", 0, advise.get());
        records = awaitRecords(2);
        assertTrue(store.getString(Constant.COMMANDINFO, "").isEmpty());
        JSONObject record = records.getJSONObject(1);
        assertEquals(sessionId, record.getJSONObject("header").getString("sessionId"));
        assertEquals(1, record.getJSONObject("header").getInt("SN"));
        JSONArray commands = record.getJSONArray("commands");
        assertEquals(10, commands.length());
        JSONObject event = commands.getJSONObject(0);
        assertEquals("label1", event.getString("label"));
        assertEquals("按钮查看", event.getString("action"));
        assertEquals("导航菜单", event.getString("category"));
        // The value 0 passed as an int comes back as the string "0".
        assertEquals("0", event.getString("value"));
        assertEquals(1, event.getInt("type"));
        // Command 8 is the page command from the pause, with the activity's class name as its
        // title.
        assertEquals(AdviseActivity.class.getName(), commands.getJSONObject(8).getString("title"));
        assertTrue(commands.getJSONObject(8).has("pageDuration"));
        assertEquals("邮箱注册", commands.getJSONObject(9).getString("label"));
    }

    /** The policy the manifest names: in time, every command goes out as it is stored. */
    @Test
    public void inTimePolicySendsEachCommand() throws Exception {
        // The policy is written into the package's metadata before onResume, so the tracker reads
        // the in-time policy from it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putInt(ConfigManager.POLICY, Constant.POLICY_INTIME);
        MobileAppTracker.onResume(activity);
        MobileAppTracker.trackEvent("短信注册", "", "用户注册", 0, activity);
        JSONArray records = awaitRecords(2);
        // Record 0 is the launch; record 1 holds the event alone, sent without waiting for a
        // threshold.
        assertEquals(Constant.POLICY_INTIME, records.getJSONObject(1).getJSONObject("header").getInt("policy"));
        assertEquals("短信注册", records.getJSONObject(1).getJSONArray("commands").getJSONObject(0).getString("label"));
    }

    /** A screen shown after SESSIONTIMEOUT starts a session; the last one's commands go out as its end. */
    @Test
    public void sessionTimeoutEndsTheSession() throws Exception {
        MobileAppTracker.onResume(activity);
        awaitRecords(1);
        String first = store.getString(Constant.SESSIONID, null);
        MobileAppTracker.trackEvent("推荐", "按钮查看", "导航菜单", 0, activity);
        // The pause adds a page command, so 2 commands are pending.
        MobileAppTracker.onPause(activity);
        await(() -> commandsStored() == 2);
        // CLOSETIME is set SESSIONTIMEOUT + 1 seconds in the past (× 1000 for milliseconds), so
        // the next resume sees a gap longer than the timeout.
        store.edit().putString(Constant.CLOSETIME, BasicHelper.dateTimeFormat(
                new Date(System.currentTimeMillis() - (Constant.SESSIONTIMEOUT + 1) * 1000L))).commit();

        MobileAppTracker.onResume(activity);
        // The old session gets a second record, flagged isEnd, which carries the 2 pending
        // commands.
        await(() -> records(first).length() == 2);
        JSONObject end = records(first).getJSONObject(1);
        assertEquals(Constant.TRUE, end.getJSONObject("header").getInt("isEnd"));
        assertEquals(2, end.getJSONArray("commands").length());
        // A new session id must be stored, and its launch record must reach the collector.
        await(() -> !first.equals(store.getString(Constant.SESSIONID, first))
                && records(store.getString(Constant.SESSIONID, null)).length() == 1);
    }

    /** An emptied record list, as a reloaded preferences file hands it back, holds no record. */
    @Test
    public void emptiedRecordListHoldsNoRecord() throws Exception {
        // new String gives an empty value that is a different object from the literal "", as a
        // string read back from storage would be; readAllRecords must still return null for it.
        store.edit().putString(Constant.ALLRECORD, new String("")).commit();
        assertNull(new WrapCache(activity).readAllRecords());
        // The tracker must still send its launch record with this value stored.
        MobileAppTracker.onResume(activity);
        awaitRecords(1);
    }

    /** The tracker's own errors go to the bug-report address; the record still goes out. */
    @Test
    public void trackerErrorReachesBugReport() throws Exception {
        // Removing APPKEY makes the tracker fail inside its own code, yet the record is still
        // sent, without an appKey.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove(ConfigManager.APPKEY);
        MobileAppTracker.onResume(activity);
        assertTrue(!awaitRecords(1).getJSONObject(0).getJSONObject("header").has("appKey"));
        // No TRACKEREXCEPTION entry may be left stored, and the report must reach the bug-report
        // address.
        assertTrue(!store.contains(Constant.TRACKEREXCEPTION));
        assertTrue(Settle.http(Constant.BUGREPORTADDRESS, null, null).contains("ERROR"));
    }

    private int commandsStored() throws Exception {
        String commands = store.getString(Constant.COMMANDINFO, "");
        // COMMANDINFO holds a JSON array; a missing or empty value counts as 0 commands.
        return commands.isEmpty() ? 0 : new JSONArray(commands).length();
    }

    private JSONArray awaitRecords(int count) throws Exception {
        // The wait needs a stored session id as well as at least count records, then reads the
        // records again; the returned array may hold more than count.
        await(() -> store.contains(Constant.SESSIONID)
                && records(store.getString(Constant.SESSIONID, null)).length() >= count);
        return records(store.getString(Constant.SESSIONID, null));
    }

    /** What the stub collector kept for a session. */
    private static JSONArray records(String sessionId) throws Exception {
        // The collector answers a sessionId query with a JSON array of that session's records.
        return new JSONArray(Settle.http(Constant.SERVERADDRESS + "?sessionId=" + sessionId, null, null));
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // The condition is polled every 50 ms and fails with "timed out" after 20 s; an exception
        // thrown by the condition ends the test at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
