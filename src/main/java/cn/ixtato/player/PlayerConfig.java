/*
 * Compile-time boolean switches for the player; isTimeShift is off and the other three are on.
 */
package cn.ixtato.player;

public class PlayerConfig {
    public static final boolean isPortSupport = true;
    /**
     * 是否支持时移
     */
    public static final boolean isTimeShift = false;

    public static final boolean isP2pSupport = true;

    public static final boolean isAdSupport = true;
}
