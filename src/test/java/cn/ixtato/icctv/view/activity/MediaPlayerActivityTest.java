/*
 * Drives MediaPlayerActivity through its static starters with Robolectric's ShadowMediaPlayer.
 * Before each test, every source is given a 60-second duration, each created player's shadow is
 * collected, configuration is set with Settle.config, and a plain Activity is built as the caller.
 * open builds the player screen from the intent the starter sent through the application, and
 * playing checks only the newest player. One test covers share, the network toast and rotation;
 * the other covers the missing-video and blocked-channel dialogs.
 */
package cn.ixtato.icctv.view.activity;

import static cn.ixtato.icctv.Settle.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.entity.BaseVideoInfo;
import cn.ixtato.player.fragment.MediaPlayFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** J33/J34 around the player (PlayerTest plays): share from it, network toast, error dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MediaPlayerActivityTest {

	/**
	 * Prefix of the variant stream address; playing compares against it followed by the vid and
	 * rate.
	 */
	private static final String VARIANT = "http://vdn.apps.mediaportal.example/hls/variant.m3u8?vid=";

	/**
	 * Filled by the create listener in setUp in creation order, so the last entry is the newest
	 * player; each test gets a fresh list.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private final Application app = RuntimeEnvironment.getApplication();
	/** The screen that starts the player (a column or article page). */
	private Activity caller;

	@Before
	public void setUp() throws Exception {
		// MediaInfo(60000, 0) gives every source a 60 000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Settle.config();
		// The starters are handed this activity, and the intent they start is read back from the
		// application in open.
		caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The screen that the starter opened. */
	private ActivityController<MediaPlayerActivity> open() {
		// Taking the intent removes it, so each call to open sees the latest start.
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
	}

	private boolean playing(String url) {
		// With no player created yet the answer is false, which also keeps the index below from
		// becoming -1.
		if (players.isEmpty()) {
			return false;
		}
		ShadowMediaPlayer player = players.get(players.size() - 1);
		// Both the STARTED state and the exact data source are needed; a player that is only
		// prepared, or that plays another address, does not count.
		return player.getState() == ShadowMediaPlayer.State.STARTED && player.getDataSource().equals(DataSource.toDataSource(url));
	}

	@Test
	public void rotationShareFromThePlayerAndNetworkToast() throws Exception {
		BaseVideoInfo base = new BaseVideoInfo();
		base.setVideoAdressUrl("http://cctv.ixtato.cn/v/vod0001");
		MediaPlayerActivity.startVodVideo(caller, "第1集", "vod0001", base, null, null);
		ActivityController<MediaPlayerActivity> controller = open();
		MediaPlayerActivity activity = controller.get();
		// The vod starter must end up playing vod0001 at rate 850, which waitFor awaits.
		waitFor(() -> playing(VARIANT + "vod0001&rate=850"));
		MediaPlayFragment player = (MediaPlayFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout);
		View controls = player.getMediaController().getControllerView();

		controls.findViewById(R.id.player_button_share).performClick();
		// The share button must open a share bar on the player screen.
		assertTrue(Settle.shareBar(activity) != null);

		// a network as the system names it ("WIFI")
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is set by reflection to match what the system reports; the toast is
		// expected to show it lower-cased.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
		// The broadcast carries the same network info, so the screen's receiver sees the change.
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
		ShadowLooper.idleMainLooper();
		assertEquals("当前网络 wifi", ShadowToast.getTextOfLatestToast());

		// turning the phone keeps the screen and its one player, which goes back to landscape
		Configuration port = new Configuration(activity.getResources().getConfiguration());
		port.orientation = Configuration.ORIENTATION_PORTRAIT;
		// configurationChange recreates the activity unless the activity handles the change
		// itself; the same instance afterwards shows it was handled in place.
		controller.configurationChange(port);
		ShadowLooper.idleMainLooper();
		assertTrue(controller.get() == activity);
		// After portrait arrives, the screen asks for landscape again.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// Exactly one created player may be STARTED; a second would mean the rotation started
		// playback again.
		assertEquals(1, players.stream().filter(p -> p.getState() == ShadowMediaPlayer.State.STARTED).count());
	}

	@Test
	public void missingInfoAndBlockedChannelShowTheirDialogs() throws Exception {
		// started without a video: the error dialog, and closing it still goes well
		ActivityController<MediaPlayerActivity> none = Robolectric.buildActivity(MediaPlayerActivity.class).setup();
		// With no extras there is no video, so the error dialog is up once setup returns.
		assertEquals("播放错误!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(none.get().isFinishing());
		// The rest of the lifecycle is run after finishing, to check that teardown with no video
		// goes through.
		none.pause().stop().destroy();

		// a live channel not to be shown now for copyright: the schedule dialog
		MediaPlayerActivity.startLiveVideo(caller, "CCTV-6", "cctv6", "http://cctv.ixtato.cn/live/cctv6", "pa://cctv_p2p_hdcctv6");
		// The live starter gets a p2p address too; the dialog shows later, hence waitFor.
		open();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The schedule message, not the generic error, marks the blocked channel.
		assertEquals("播出安排变更，暂时无法提供该时段内容。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
