/*
 * Applies the cache rule to the command just stored, counting the stored commands through
 * WrapCache.
 */
package com.alnonia.mobiledissector.sender.policy;

import android.content.Context;

import com.alnonia.mobiledissector.configuration.Constant;
import com.alnonia.mobiledissector.json.CommandInfo;
import com.alnonia.mobiledissector.sender.localstorage.WrapCache;
import com.alnonia.mobiledissector.util.CommandType;

/**
 * Keeps the commands until THRESHOLD of them are stored, or a session starts, then uploads.
 */
public class CachePolicy extends SendPolicy {

    public static final int THRESHOLD = 10;

    @Override
    public int getPolicyType() {
        return Constant.POLICY_CACHE;
    }

    @Override
    public void execute(CommandType type, Context context) {
        CommandInfo commands = new WrapCache(context).readCommandInfo();
        // A launch always sends. Otherwise a send needs a stored list of at least THRESHOLD
        // entries: with 9 stored commands nothing goes, and with 10 all are packed and uploaded. A
        // null list never triggers a send.
        if (type == CommandType.LAUNCH || commands != null && commands.length() >= THRESHOLD)
            send(context);
    }
}
