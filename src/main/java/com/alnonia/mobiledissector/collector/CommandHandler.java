package com.alnonia.mobiledissector.collector;

import android.content.Context;

/**
 * Stores a kind of command and then runs the send policy for it.
 */
public abstract class CommandHandler {

    /**
     * Implementations store their command before running the policy for it.
     */
    public abstract void processPolicy(Context context);
}
