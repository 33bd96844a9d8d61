package com.alnonia.mobiledissector;

import android.content.Context;

import com.alnonia.mobiledissector.collector.event.EventThread;
import com.alnonia.mobiledissector.collector.provider.PVProvider;
import com.alnonia.mobiledissector.configuration.Constant;
import com.alnonia.mobiledissector.json.LaunchCommand;
import com.alnonia.mobiledissector.sender.localstorage.WrapCache;
import com.alnonia.mobiledissector.sender.policy.PolicyManager;
import com.alnonia.mobiledissector.sender.policy.SendPolicy;
import com.alnonia.mobiledissector.sender.sendmethod.ExceptionSender;
import com.alnonia.mobiledissector.util.BasicHelper;
import com.alnonia.mobiledissector.util.CacheLock;
import com.alnonia.mobiledissector.util.CommandType;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * The tracker's entry: events, and the sessions and page views that the screens' onResume and
 * onPause mark. The work runs off the caller's thread, in the order of the calls.
 */
public final class MobileAppTracker {

    /**
     * One thread runs every task, so event, resume and pause work happens one task at a time, in
     * the order of the calls. A pause cannot overtake the resume before it.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void trackEvent(String label, String action, String category, int value, Context context) {
        // EventThread takes action, category, label, value in that order, which differs from this
        // method's parameter order.
        worker.execute(new EventThread(context, action, category, label, value));
    }

    /**
     * A page is shown: a new session starts when the last page closed more than SESSIONTIMEOUT
     * seconds ago, else the session's page count grows.
     */
    public static void onResume(Context context) {
        inOrder(context, true);
    }

    /**
     * The page is left: its view, with the seconds it was shown, joins the commands.
     */
    public static void onPause(Context context) {
        inOrder(context, false);
    }

    private static void inOrder(final Context context, final boolean resume) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Held for the whole resume or pause, so their reads and writes of the stored
                    // state do not interleave with another holder's.
                    CacheLock.lock();
                    if (resume)
                        resume(context);
                    else
                        pause(context);
                } catch (Exception ex) {
                    // Any failure is stored and reported here instead of escaping the task.
                    new ExceptionSender(context).handleError(ex.getLocalizedMessage(), Constant.ERROR, ex, context);
                } finally {
                    CacheLock.unlock();
                }
            }
        });
    }

    private static void resume(Context context) throws JSONException {
        WrapCache cache = new WrapCache(context);
        Date now = new Date();
        // Milliseconds since the last pause, against SESSIONTIMEOUT seconds. The 1000L keeps the
        // product a long. With a timeout of 30, a gap of 30001 ms starts a session.
        if (now.getTime() - cache.readCloseTime().getTime() > Constant.SESSIONTIMEOUT * 1000L) {
            // What the last session left goes out under its own header, as its end.
            SendPolicy.packCommands(context, true);
            cache.clearLastSession();
            cache.removeKey(Constant.SESSIONID);
            // An id is generated only when none is stored.
            if (cache.readId().equals(""))
                cache.writeId(BasicHelper.generateSessionID());
            LaunchCommand launch = new LaunchCommand(cache.readId(), now);
            cache.writeLaunchInfo(launch);
            cache.addCommandInfo(launch);
            cache.writeLaunchTime(now);
            // The launch is stored before the policy runs. Under the cache policy a LAUNCH always
            // uploads.
            PolicyManager.getCurrentPolicy(context).execute(CommandType.LAUNCH, context);
        } else {
            cache.writePVNumber(cache.readPVNumber() + 1);
            cache.writeLaunchTime(now);
        }
    }

    private static void pause(Context context) {
        WrapCache cache = new WrapCache(context);
        // Written first, so the next onResume measures the session gap from this moment.
        cache.writeCloseTime(new Date());
        PVProvider provider = new PVProvider(context);
        cache.addToLaunchLength(provider.getCompletePVLength());
        cache.addCommandInfo(provider.getCompletePV(null));
        PolicyManager.getCurrentPolicy(context).execute(CommandType.PV, context);
    }
}
