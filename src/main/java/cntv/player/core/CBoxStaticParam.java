package cntv.player.core;

/**
 * State shared by the P2P tasks: whether the core has been started, and whether it reported ready.
 */
public class CBoxStaticParam {

	/** true once the core reported ready (status 5), until a failure or a network change */
	public static boolean P2P_INIT_SUCCESS_STATE = false;

	/** true while a started core is being polled for its status */
	public static boolean P2P_INIT_START_STATE = false;
}
