/*
 * Shared constants read by the collector and cache code: SDK identity and server endpoints, the
 * preference keys WrapCache stores values under, log levels, policy codes, int flags used as
 * booleans, camera codes, and the default thresholds for a valuable session.
 */
package com.alnonia.mobiledissector.configuration;

/**
 * Tracker 配置类
 */
public interface Constant {

    /**
     * 版本号
     */
    public static final String SDKVERSION = "1.2.0.0"; //XX.XX.XX.XX

    /**
     * 平台类型
     */
    public static final String SDKTYPE = "Android";

    /**
     * 信息上报地址
     */
    public static final String SERVERADDRESS = "http://collector.example/";

    /**
     * BUG上报地址
     */
    public static final String BUGREPORTADDRESS = "http://bugreport.example";

    /**
     * Log标识
     */
    public static final String LOGTAG = "GSTracker";

    /**
     * Cache超时时间（秒）
     */
    public static final long CACHETIMEOUT = 30 * 24 * 60 * 60; //30 Days

    /**
     * 默认Session超时时间（秒）
     */
    public final static int SESSIONTIMEOUT = 30 * 60;

    /**
     * 跟踪器错误信息通用标识
     */
    public static final String TRACKEREXCEPTION = "trackerexception";

    /**
     * 缓存在内存中的最大长度
     */
    public static final int MAXCACHESIZE = 500 * 1024;

    /**
     * Severity labels; ERROR is the one EventThread and HeaderProvider pass to ExceptionSender.
     */
    public final static String FATAL = "FATAL";

    public final static String DEBUG = "DEBUG";

    public final static String ERROR = "ERROR";

    public final static String WARNING = "WARNING";

    /**
     * Keys under which WrapCache stores each value; renaming one leaves data stored under the old
     * key unread.
     */
    public final static String LAUNCHTIME = "launchtime";

    public final static String CLOSETIME = "closetime";

    public final static String LAUNCHLENGTH = "launchlength";

    public final static String SESSIONID = "sessionid";

    public final static String ALLRECORD = "allrecord";

    public final static String LAUNCHINFO = "launchinfo";

    public final static String HEADER = "header";

    public final static String COMMANDINFO = "commandinfo";

    public static final String UNIQUEID = "uniqueid";

    public final static String PVNUMBER = "pvnumber";

    public final static String ISVALUABLE = "isvaluable";

    public final static String SENDNUMBER = "sendnumber";

    public final static int POLICY_CACHE = 1;
    public final static int POLICY_INTIME = 2;

    /**
     * Integer flags used where Header takes ints, e.g. setIsEnd and setValuable.
     */
    public final static int TRUE = 1;
    public final static int FALSE = 0;

    public static final int CAMERA_NONE = 1;

    public static final int CAMERA_REAR = 2;

    public static final int CAMERA_FRONT = 3;

    public static final int CAMERA_REARANDFRONT = 4;

    /**
     * Default threshold compared with WrapCache.readLaunchLength, in the same units that are
     * accumulated there.
     */
    public final static int SESSION_DURATION = 180;

    /**
     * Default threshold compared with WrapCache.readPVNumber; reaching it marks a session
     * valuable.
     */
    public final static int PV_NUMBER = 5;

    /**
     * Key for the send flag, which clearLastSession resets to false.
     */
    public final static String ISSEND = "issend";
}
