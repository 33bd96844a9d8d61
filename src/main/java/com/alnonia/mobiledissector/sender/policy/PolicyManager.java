package com.alnonia.mobiledissector.sender.policy;

import android.content.Context;

import com.alnonia.mobiledissector.configuration.Constant;
import com.alnonia.mobiledissector.util.ConfigManager;

public final class PolicyManager {

    /**
     * The policy the manifest names (ConfigManager.POLICY); the cache policy by default.
     */
    public static SendPolicy getCurrentPolicy(Context context) {
        // Each call rereads the manifest, which also refreshes ConfigManager's thresholds. Any
        // value but POLICY_INTIME gives the cache policy.
        if (ConfigManager.readSettings(context) == Constant.POLICY_INTIME)
            return new InTimePolicy();
        return new CachePolicy();
    }
}
