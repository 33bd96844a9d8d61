/*
 * Sends on every call, whatever the command type, so stored commands are packed right away and the
 * whole record backlog is retried each time.
 */
package com.alnonia.mobiledissector.sender.policy;

import android.content.Context;

import com.alnonia.mobiledissector.configuration.Constant;
import com.alnonia.mobiledissector.util.CommandType;

/**
 * Uploads each command as soon as it is stored.
 */
public class InTimePolicy extends SendPolicy {

    @Override
    public int getPolicyType() {
        return Constant.POLICY_INTIME;
    }

    @Override
    public void execute(CommandType type, Context context) {
        send(context);
    }
}
