package cn.ixtato.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ixtato.player.entity.AdInfo;
import cn.ixtato.player.entity.VideoInfo;
import cn.ixtato.player.fragment.MediaPlayFragment;

import cntv.player.core.CBoxP2P;
import cntv.player.core.CBoxStaticParam;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The player engine as MediaPlayerActivity joins it: a VideoInfo handed to MediaPlayFragment plays
 * through KooVideoView (ShadowMediaPlayer, 60 s for every stream), driven by KooMediaController;
 * live P2P channels through CBoxP2P and the stand-in core; the player module's own screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private static final String VARIANT = "http://vdn.apps.mediaportal.example/hls/variant.m3u8?vid=vod0001&rate=";

	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private final List<String> events = new ArrayList<String>();
	private MediaPlayFragment fragment;

	@Before
	public void setUp() {
		// every stream lasts 60 s and shows its first frame as it starts, as a real player says
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
			info.scheduleInfoAtOffset(40, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
			return info;
		});
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	private void open(VideoInfo info) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		fragment = MediaPlayFragment.newInstance(info);
		fragment.setOnPlayerListener(new MediaPlayFragment.OnPlayerListener() {
			public void onPlayStart() {
				events.add("start");
			}

			public void onPlayError(int errorCode, String errorMsg) {
				events.add("error " + errorCode);
			}

			public void onPlayComplete() {
				events.add("complete");
			}

			public void onPlayPauseChanged(boolean paused) {
				events.add("paused " + paused);
			}
		});
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
	}

	private static VideoInfo vod(String vid) {
		VideoInfo info = new VideoInfo();
		info.setFlag(100);
		info.setTitle("VOD " + vid);
		info.setVid(vid);
		AdInfo adInfo = new AdInfo();
		adInfo.setAdMode("ad_mode_over");
		adInfo.setAdProject("cntv_yangshiyuedong");
		info.setAdInfo(adInfo);
		return info;
	}

	private static VideoInfo live(String p2pUrl) {
		VideoInfo info = new VideoInfo();
		info.setFlag(101);
		info.setTitle("live");
		info.setChannelId("cctv1");
		info.setP2pUrl(p2pUrl);
		return info;
	}

	/** Runs the main looper (and the fake clock) until the condition holds, 20 s at most. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	private ShadowMediaPlayer player() {
		return players.get(players.size() - 1);
	}

	private boolean playing(String url) {
		return !players.isEmpty() && player().getDataSource().equals(DataSource.toDataSource(url))
				&& player().getState() == ShadowMediaPlayer.State.STARTED;
	}

	private View control(int id) {
		return fragment.getMediaController().getControllerView().findViewById(id);
	}

	@Test
	public void vodPlaysTheRateChosenFromTheMasterPlaylistAndSwitchesRate() throws Exception {
		open(vod("vod0001"));
		waitFor(() -> playing(VARIANT + "850"));
		assertEquals("[start]", events.toString());
		ListView modes = (ListView) control(R.id.lv_play_mode);
		// all five rates of the master playlist, ascending (UHD too, though PD came before it)
		assertEquals(5, modes.getAdapter().getCount());
		assertEquals("超清", modes.getAdapter().getItem(4));
		assertEquals("标清", ((TextView) control(R.id.tv_bite_change)).getText().toString());

		ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
		control(R.id.tv_bite_change).performClick();
		assertEquals(View.VISIBLE, control(R.id.ll_play_mode).getVisibility());
		modes.performItemClick(null, 4, 4);
		waitFor(() -> playing(VARIANT + "2000"));
		// the new rate plays on from where the old one was
		assertTrue(player().getCurrentPositionRaw() >= 12000);
		assertEquals("超清", ((TextView) control(R.id.tv_bite_change)).getText().toString());
		assertEquals(View.GONE, control(R.id.ll_play_mode).getVisibility());
	}

	@Test
	public void pauseAndSeekThroughTheController() throws Exception {
		open(vod("vod0002"));
		waitFor(() -> !players.isEmpty() && player().getState() == ShadowMediaPlayer.State.STARTED);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		control(R.id.ibtn_play_pause).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
		assertFalse(fragment.getMediaController().isAdPlaying());
		assertEquals("[start, paused true]", events.toString());

		SeekBar seekBar = (SeekBar) control(R.id.sb_player_seekbar);
		SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
		seek.onStartTrackingTouch(seekBar);
		seek.onProgressChanged(seekBar, 500, true);
		assertEquals("00:30", ((TextView) control(R.id.tv_current_time)).getText().toString());
		seek.onStopTrackingTouch(seekBar);
		// the seek lands at half the duration and the video plays on from there
		waitFor(() -> player().getState() == ShadowMediaPlayer.State.STARTED);
		assertTrue(player().getCurrentPositionRaw() >= 30000 && player().getCurrentPositionRaw() < 31000);
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
		assertEquals("[start, paused true, complete]", events.toString());
	}

	@Test
	public void episodeListOpensInTheRightPanel() throws Exception {
		Fragment episodes = new Fragment();
		open(vod("vod0002"));
		fragment.addRightInfo(4, episodes);
		waitFor(() -> !players.isEmpty() && player().getState() == ShadowMediaPlayer.State.STARTED);
		control(R.id.tv_top_epi_select).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, control(R.id.ll_right).getVisibility());
		assertTrue(episodes.isAdded());
		assertEquals(R.id.ll_right, episodes.getId());
	}

	@Test
	public void unknownVideoIsAPlayError() throws Exception {
		open(vod("nosuchvid"));
		waitFor(() -> !events.isEmpty());
		assertEquals("[error 407]", events.toString());
	}

	@Test
	public void liveChannelPlaysThroughP2pAndTheCoresLocalPlaylist() throws Exception {
		open(live("pa://cctv_p2p_hdcctv1"));
		assertLivePlaysFromTheCore();
		assertEquals("[start]", events.toString());
		// after a re-initialisation (as on a network change) the core listens anew, and the URL follows it
		CBoxStaticParam.P2P_INIT_SUCCESS_STATE = false;
		fragment.playVideo(live("pa://cctv_p2p_hdcctv1"));
		assertLivePlaysFromTheCore();
	}

	private void assertLivePlaysFromTheCore() throws Exception {
		int before = players.size();
		waitFor(() -> players.size() > before && player().getState() == ShadowMediaPlayer.State.STARTED);
		String local = CBoxP2P.getInstance(RuntimeEnvironment.getApplication()).createPlayUrl();
		assertTrue(local, playing(local));
		assertTrue(local, local.matches("http://127\\.0\\.0\\.1:\\d+/plug_in/M3u8Mod/LiveStream\\.m3u8\\?ClientID=cn\\.ixtato\\.icctv&ChannelID=pa://cctv_p2p_hdcctv1"));
		String m3u8;
		try (InputStream in = new URL(local).openStream()) {
			m3u8 = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(m3u8, m3u8.contains("#EXT-X-MEDIA-SEQUENCE:"));
		assertTrue(m3u8, m3u8.contains("\nhttp://vdn.live.mediaportal.example/live/segment.ts?channel=cctv1&n="));
	}

	@Test
	public void unknownLiveChannelIsTheCoresError() throws Exception {
		open(live("pa://cctv_p2p_hdnosuch"));
		waitFor(() -> !events.isEmpty());
		assertEquals("[error 502]", events.toString());
	}

	@Test
	public void playerScreenFollowsTheP2pInit() throws Exception {
		CBoxStaticParam.P2P_INIT_SUCCESS_STATE = false;
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(dialog.getContext().getString(R.string.p2p_ing), shadowOf(dialog).getMessage().toString());
		waitFor(() -> !dialog.isShowing());
		assertTrue(CBoxStaticParam.P2P_INIT_SUCCESS_STATE);
	}
}
