package com.alnonia.mobiledissector.util;

/**
 * What kind of command was just stored, for the send policy.
 */
public enum CommandType {
    /**
     * CachePolicy uploads at once for LAUNCH. EVENT and PV wait for its threshold.
     */
    EVENT, PV, LAUNCH
}
