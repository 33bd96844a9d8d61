/*
 * Each test opens MediaPlayerActivity from a plain Activity through one of its static starters,
 * builds the screen from the intent that starter sent, and finds MediaPlayFragment in R.id.layout.
 * setUp registers a media info provider and a create listener on ShadowMediaPlayer, so every
 * player the code creates is appended to players and player() is always the newest. Tests wait
 * with waitFor on the player's data source and state, drive views from the controller's layout,
 * and move time with the main looper. The P2P tests work through CBoxP2P and the static flags in
 * CBoxStaticParam; those flags outlive a call, so tests that need a fresh init set them to false
 * first.
 */
package cn.ixtato.player;

import static cn.ixtato.icctv.Settle.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.entity.BaseVideoInfo;
import cn.ixtato.icctv.view.activity.MediaPlayerActivity;
import cn.ixtato.player.entity.VideoInfo;
import cn.ixtato.player.fragment.MediaPlayFragment;
import cn.ixtato.player.util.PlayModeUtil;
import cn.ixtato.player.view.KooMediaController;

import cntv.player.core.CBoxP2P;
import cntv.player.core.CBoxStaticParam;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The player as the app starts it: MediaPlayerActivity's starters hand a video to MediaPlayFragment,
 * which plays it through KooVideoView (ShadowMediaPlayer, 60 s for every stream) under
 * KooMediaController; live P2P channels go through CBoxP2P and the stand-in core. Also the player
 * module's own screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * VARIANT is the prefix of a variant-playlist URL; a vid and a rate follow it, as in VARIANT +
	 * "vod0001&rate=850".
	 */
	private static final String VARIANT = "http://vdn.apps.mediaportal.example/hls/variant.m3u8?vid=";

	/**
	 * Players are kept in creation order, so the last one is the current one.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private MediaPlayerActivity activity;
	private MediaPlayFragment fragment;

	@Before
	public void setUp() {
		// every stream lasts 60 s and shows its first frame as it starts, as a real player says
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// The info gives a 60000 ms duration and no preparation delay, and the rendering-start
			// event fires 40 ms into playback.
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
			info.scheduleInfoAtOffset(40, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
			return info;
		});
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	/** Opens the player screen the way a screen of the app does, through one of its starters. */
	private void open(Consumer<Activity> starter) {
		// A bare Activity is the caller; the intent the starter sends is read from the
		// application's shadow.
		starter.accept(Robolectric.buildActivity(Activity.class).setup().get());
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		activity = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
		// The container id comes from the app's R class, not from this module's R.
		fragment = (MediaPlayFragment) activity.getSupportFragmentManager().findFragmentById(cn.ixtato.icctv.R.id.layout);
	}

	private void openVod(String vid, ArrayList<VideoInfo> episodes) {
		// The title is "VOD " + vid with an empty BaseVideoInfo; episodes may be null when there
		// is no episode list.
		open(from -> MediaPlayerActivity.startVodVideo(from, "VOD " + vid, vid, new BaseVideoInfo(), episodes, null));
	}

	private void openLive(String p2pUrl) {
		open(from -> MediaPlayerActivity.startLiveVideo(from, "live", "cctv1", "http://cctv.ixtato.cn/live", p2pUrl));
	}

	private ShadowMediaPlayer player() {
		// With no player this would throw, so callers check isEmpty first wherever a player may
		// not exist yet.
		return players.get(players.size() - 1);
	}

	private boolean playing(String url) {
		// A URL counts as playing only when the newest player's data source equals it and that
		// player is STARTED; an older player playing the same URL does not count.
		return !players.isEmpty() && player().getDataSource().equals(DataSource.toDataSource(url))
				&& player().getState() == ShadowMediaPlayer.State.STARTED;
	}

	private View control(int id) {
		return fragment.getMediaController().getControllerView().findViewById(id);
	}

	@Test
	public void vodPlaysTheRateChosenFromTheMasterPlaylistAndSwitchesRate() throws Exception {
		openVod("vod0001", null);
		// The first rate played is 850, and the rate label must show the matching name.
		waitFor(() -> playing(VARIANT + "vod0001&rate=850"));
		ListView modes = (ListView) control(R.id.lv_play_mode);
		// all five rates of the master playlist, ascending (UHD too, though PD came before it)
		assertEquals(5, modes.getAdapter().getCount());
		assertEquals("超清", modes.getAdapter().getItem(4));
		assertEquals("标清", ((TextView) control(R.id.tv_bite_change)).getText().toString());

		// Twelve seconds of playback come before the switch, so the check at >= 12000 ms below can
		// tell resuming apart from restarting at 0.
		ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
		control(R.id.tv_bite_change).performClick();
		assertEquals(View.VISIBLE, control(R.id.ll_play_mode).getVisibility());
		// Position 4 is the last and highest entry, whose variant is rate 2000.
		modes.performItemClick(null, 4, 4);
		waitFor(() -> playing(VARIANT + "vod0001&rate=2000"));
		// the new rate plays on from where the old one was
		assertTrue(player().getCurrentPositionRaw() >= 12000);
		assertEquals("超清", ((TextView) control(R.id.tv_bite_change)).getText().toString());
		assertEquals(View.GONE, control(R.id.ll_play_mode).getVisibility());
	}

	@Test
	public void rateOfAStreamWhoseBandwidthComesFirst() {
		String master = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=850000,RESOLUTION=640x360\nv850.m3u8\n";
		assertEquals("http://h.example/hls/v850.m3u8", PlayModeUtil.getVodPlayModeSparse(RuntimeEnvironment.getApplication(), "http://h.example/hls/m.m3u8", master).get(850).getPlayUrl());
	}

	@Test
	public void onePlayPauseKeyPressPausesAndAReleasedSeekLetsTheControlsHide() throws Exception {
		openVod("vod0001", null);
		waitFor(() -> !players.isEmpty() && player().getState() == ShadowMediaPlayer.State.STARTED);
		KooMediaController controller = fragment.getMediaController();
		controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		// The DOWN and UP events form one key press. Ending in PAUSED shows that the pair toggles
		// playback once, not twice.
		controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());

		SeekBar seekBar = (SeekBar) control(R.id.sb_player_seekbar);
		SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
		// Progress 500 is the bar's midpoint, as the next test shows by reading 00:30 of 60 s.
		seek.onStartTrackingTouch(seekBar);
		seek.onProgressChanged(seekBar, 500, true);
		seek.onStopTrackingTouch(seekBar);
		waitFor(() -> player().getState() == ShadowMediaPlayer.State.STARTED);
		// Six seconds after the seek, the shown time must have moved past 00:30 and the controller
		// must have hidden itself.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		// the time shown went on with the video, and the controls hid themselves
		assertFalse("00:30".equals(((TextView) control(R.id.tv_current_time)).getText().toString()));
		assertFalse(controller.isShowing());
	}

	@Test
	public void pauseAndSeekThroughTheControllerThenTheScreenClosesAtTheEnd() throws Exception {
		openVod("vod0002", null);
		waitFor(() -> !players.isEmpty() && player().getState() == ShadowMediaPlayer.State.STARTED);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		control(R.id.ibtn_play_pause).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
		assertFalse(fragment.getMediaController().isAdPlaying());

		SeekBar seekBar = (SeekBar) control(R.id.sb_player_seekbar);
		SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
		seek.onStartTrackingTouch(seekBar);
		seek.onProgressChanged(seekBar, 500, true);
		// While the bar is still held, the time label already shows the target: 500 of 1000 × 60 s
		// = 30 s.
		assertEquals("00:30", ((TextView) control(R.id.tv_current_time)).getText().toString());
		seek.onStopTrackingTouch(seekBar);
		// the seek lands at half the duration and the video plays on from there
		waitFor(() -> player().getState() == ShadowMediaPlayer.State.STARTED);
		// The position must land at no less than 30000 ms and under 31000 ms, so the seek reached
		// the half of the duration.
		assertTrue(player().getCurrentPositionRaw() >= 30000 && player().getCurrentPositionRaw() < 31000);
		assertFalse(activity.isFinishing());
		// From 30 s, 31 more seconds pass the 60 s end, and the screen must then finish.
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void episodeListPlaysTheEpisodeTapped() throws Exception {
		ArrayList<VideoInfo> episodes = new ArrayList<VideoInfo>();
		for (String vid : new String[] { "vod0001", "vod0002" }) {
			VideoInfo episode = new VideoInfo();
			// Both episodes get flag 100 so the list treats them alike; position 1 below is
			// vod0002.
			episode.setFlag(100);
			episode.setVid(vid);
			episode.setTitle("episode " + vid);
			episodes.add(episode);
		}
		openVod("vod0001", episodes);
		waitFor(() -> !players.isEmpty() && player().getState() == ShadowMediaPlayer.State.STARTED);
		control(R.id.tv_top_epi_select).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, control(R.id.ll_right).getVisibility());
		ListView list = (ListView) control(cn.ixtato.icctv.R.id.lv_select);
		list.performItemClick(null, 1, 1);
		// Either the 850 or the 450 variant is accepted for the tapped episode.
		waitFor(() -> playing(VARIANT + "vod0002&rate=850") || playing(VARIANT + "vod0002&rate=450"));
		assertEquals("vod0002", fragment.getVideoInfo().getVid());
	}

	@Test
	public void unknownVideoClosesTheScreenWithItsError() throws Exception {
		openVod("nosuchvid", null);
		// An unknown vid must finish the screen and show the error toast asserted below.
		waitFor(() -> activity.isFinishing());
		assertEquals("视频异常，播放错误 ！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void liveChannelPlaysThroughP2pAndTheCoresLocalPlaylist() throws Exception {
		openLive("pa://cctv_p2p_hdcctv1");
		assertLivePlaysFromTheCore();
		// after a re-initialisation (as on a network change) the core listens anew, and the URL follows it
		CBoxStaticParam.P2P_INIT_SUCCESS_STATE = false;
		// Playing the same VideoInfo again, with the flag cleared, makes the fragment go through
		// init once more.
		fragment.playVideo(fragment.getVideoInfo());
		assertLivePlaysFromTheCore();
	}

	private void assertLivePlaysFromTheCore() throws Exception {
		// The count taken before the wait makes it wait for a new player, not the one from an
		// earlier play.
		int before = players.size();
		waitFor(() -> players.size() > before && player().getState() == ShadowMediaPlayer.State.STARTED);
		String local = CBoxP2P.getInstance(RuntimeEnvironment.getApplication()).createPlayUrl();
		assertTrue(local, playing(local));
		// The local URL must be on loopback at any port and must carry the app's client id and the
		// channel.
		assertTrue(local, local.matches("http://127\\.0\\.0\\.1:\\d+/plug_in/M3u8Mod/LiveStream\\.m3u8\\?ClientID=cn\\.ixtato\\.icctv&ChannelID=pa://cctv_p2p_hdcctv1"));
		// Fetching the local playlist must return a live HLS list with a media sequence and
		// segment URLs for the channel.
		String m3u8 = Settle.http(local, null, null);
		assertTrue(m3u8, m3u8.contains("#EXT-X-MEDIA-SEQUENCE:"));
		assertTrue(m3u8, m3u8.contains("\nhttp://vdn.live.mediaportal.example/live/segment.ts?channel=cctv1&n="));
	}

	@Test
	public void unknownLiveChannelStopsThePlayerWithANetworkToast() throws Exception {
		openLive("pa://cctv_p2p_hdnosuch");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络异常，请检查网络状况 ！", ShadowToast.getTextOfLatestToast());
		// An unknown channel creates no player, and the screen stays open.
		assertTrue(players.isEmpty());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void p2pAnswersTheLatestPlayOnceAndNothingAfterAStop() throws Exception {
		// Both flags are cleared so that play starts a fresh init.
		CBoxStaticParam.P2P_INIT_SUCCESS_STATE = false;
		CBoxStaticParam.P2P_INIT_START_STATE = false;
		CBoxP2P p2p = CBoxP2P.getInstance(RuntimeEnvironment.getApplication());
		// An array is used because the anonymous listener can only capture an effectively final
		// variable, yet the count must still grow.
		int[] inits = new int[1];
		List<String> urls = new ArrayList<String>();
		p2p.setOnP2PInitListener(new CBoxP2P.OnP2PInitListener() {
			public void p2pInitSuccess() { inits[0]++; }
			public void p2pInitFailed() { }
			public void p2pInitUpdate(String stat) { }
		});
		p2p.setOnP2PBufferListener(new CBoxP2P.OnP2PBufferListener() {
			public void p2pBufferSuccess(String playUrl) { urls.add(playUrl); }
			public void p2pBufferFailed(int errNum, String errInfo) { urls.add("failed " + errNum); }
		});
		p2p.play("pa://cctv_p2p_hdcctv5");
		waitFor(() -> CBoxStaticParam.P2P_INIT_START_STATE);
		// The 200 ms pause puts the second play inside the first one's init polling.
		Thread.sleep(200);
		// a second play while the first one's init still polls: one chain answers, once
		p2p.play("pa://cctv_p2p_hdcctv5");
		waitFor(() -> !urls.isEmpty());
		long end = System.currentTimeMillis() + 1500;
		// Waiting 1.5 s more after the first answer shows that no second answer, whether success
		// or failure, follows.
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(1, inits[0]);
		assertEquals(1, urls.size());
		// buffering stopped while its poll runs answers nothing
		p2p.play("pa://cctv_p2p_hdcctv5");
		// The stop comes right after play, while its poll runs; 1.5 s later the list must still
		// hold only the earlier answer.
		p2p.stopBuffering();
		long end2 = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end2);
		assertEquals(1, urls.size());
	}

	@Test
	public void playerScreenFollowsTheP2pInit() throws Exception {
		CBoxStaticParam.P2P_INIT_SUCCESS_STATE = false;
		// MainActivity here is this package's screen, not the app's. Clearing the flag makes it
		// start the P2P init and show its progress dialog.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// the dialog shows the core's first progress text
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("local server on port "));
		// The dialog closes when init completes, which also sets the success flag.
		waitFor(() -> !dialog.isShowing());
		assertTrue(CBoxStaticParam.P2P_INIT_SUCCESS_STATE);
	}
}
