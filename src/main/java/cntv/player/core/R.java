package cntv.player.core;

public final class R 
{
	/**
     * Drawable constants
     */
    public static final class drawable 
    {
    	public static final int ic_launcher 	= 0x7f02005a;
    };

    /**
     * Layout constants
     */
    public static final class layout 
    {
    	public static final int activity_main 	= 0x7f030009;
    };

    /**
     * String constants
     */
    public static final class string 
    {
    	public static final int app_name 	= 0x7f080006;
    	public static final int hello_world = 0x7f080007;
    };
}
