/*
 * Runs the app's two recognition routes to an answer under Robolectric and checks that answer. The
 * first route is a LorvoVexClient set up from the app's string resources. The second is
 * TVIdentify, fed by a shadowed AudioRecord. Sound comes either from Microphone, which writes a
 * synthetic tone into each read, or from ShadowNoMicrophone, which makes the recorder fail at
 * setup. Each route hands its answer to a listener that stores it in an AtomicReference, and await
 * polls that reference while running the main looper. The client or TVIdentify is released only
 * after its answer has arrived.
 */
package com.ralrebex.identify.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;

import cn.ixtato.icctv.R;

import com.lorvovex.rec.sdk.IACRCloudListener;
import com.lorvovex.rec.sdk.LorvoVexClient;
import com.lorvovex.rec.sdk.LorvoVexConfig;
import com.ralrebex.identify.model.EPGIdentify;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The recognition paths that the screens' tests (ShakeTVActivityTest, SoundActivityTest) do not take,
 * against the stub server's recognition services: shake-to-recognise (LorvoVexClient through
 * LorvoVexRecord, J15) with no microphone, and listen-to-identify (TVIdentify, J41) with a tone on a
 * device without Wi-Fi and with no microphone. Microphone is also the screens' tests' sound source.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {

    /** A microphone that hears a sine tone (0 Hz: silence), delivered at the real 8 kHz 16-bit rate. */
    public static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final double frequency;
        /**
         * Index of the next sample to write. It carries on across reads, so the tone's phase
         * continues from one buffer to the next instead of restarting at zero.
         */
        private long sample;

        public Microphone(double frequency) {
            this.frequency = frequency;
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            // Writes one 16-bit sample per byte pair, low byte first. The condition stops before a
            // final odd byte, which is left as it was. An amplitude of 8000 is about a quarter of
            // the 16-bit range.
            for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                // At 1000 Hz the sine repeats every 8 samples (8000 / 1000). Sample 2 gives
                // 2π·1000·2/8000 = π/2, so its value is 8000.
                short value = (short) (8000 * Math.sin(2 * Math.PI * frequency * sample / 8000));
                data[i] = (byte) value;
                data[i + 1] = (byte) (value >> 8);
            }
            try {
                // 8000 two-byte samples a second is 16 bytes a millisecond. Sleeping size / 16 ms
                // therefore delivers data no faster than a real recorder: a 3200-byte read takes
                // 200 ms.
                Thread.sleep(size / 16);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the thread reading the recorder can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
            // Reports the whole requested size as read, including an untouched odd last byte.
            return size;
        }
    }

    /** No microphone: the recorder does not initialise. */
    @Implements(AudioRecord.class)
    public static class ShadowNoMicrophone {
        @Implementation
        protected int native_setup(Object recorder, Object attributes, int[] sampleRate, int channelMask,
                int channelIndexMask, int audioFormat, int buffSizeInBytes, int[] session, Parcel source,
                long nativeRecord, int maxSharedAudioHistoryMs, int halInputFlags) {
            // A non-zero setup status leaves the AudioRecord uninitialised, so recording cannot
            // start. Robolectric applies this method only if its parameter list matches the
            // native_setup of the SDK the test runs on.
            return -1;
        }
    }

    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // Waits at most 30 s and returns null if nothing was stored by then. Idling the main
        // looper on each pass runs callbacks posted to the main thread, which would not run while
        // the test thread only sleeps.
        long end = System.currentTimeMillis() + 30000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return result.get();
    }

    private static JSONObject shake() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final AtomicReference<String> result = new AtomicReference<String>();
        LorvoVexConfig config = new LorvoVexConfig();
        config.lorvovexListener = new IACRCloudListener() {
            @Override
            public void onResult(String json) {
                result.set(json);
            }

            @Override
            public void onVolumeChanged(double volume) {
            }
        };
        // Host and keys are read from the app's own resources, so the test reaches the recognition
        // service the build is configured with.
        config.host = context.getString(R.string.arc_host);
        config.accessKey = context.getString(R.string.arc_accessKey);
        config.accessSecret = context.getString(R.string.arc_accessSecret);
        config.reqMode = LorvoVexConfig.LorvoVexRecMode.REC_MODE_REMOTE;
        LorvoVexClient client = new LorvoVexClient();
        client.initWithConfig(config);
        client.startRecognize();
        // If await times out it returns null, and building a JSONObject from null throws. A
        // missing answer therefore ends the test with an exception rather than a wrong status
        // code.
        JSONObject answer = new JSONObject(await(result));
        client.stop();
        client.release();
        return answer;
    }

    @Test
    @Config(shadows = ShadowNoMicrophone.class)
    public void shakeWithoutMicrophoneStillAnswers() throws Exception {
        // Passes only if an answer still arrives and carries status code 2000, even though the
        // recorder cannot initialise.
        assertEquals(2000, shake().getJSONObject("status").getInt("code"));
    }

    private static Object identify() throws Exception {
        return identify(new TVIdentify(RuntimeEnvironment.getApplication()));
    }

    /** Runs one identification; the answer is an EPGIdentify or the failure reason. */
    private static Object identify(TVIdentify identify) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        identify.startIdentify();
        identify.setIdentifyListener(new IdentifyListener() {
            @Override
            public void onSuccess(EPGIdentify data) {
                result.set(data);
            }

            @Override
            public void onFailure(int reason) {
                result.set(reason);
            }
        });
        Object answer = await(result);
        // the report to identifyResult follows the answer
        shadowOf(Looper.getMainLooper()).idle();
        identify.release();
        return answer;
    }

    @Test
    public void identifyFindsTheProgrammeOfATone() throws Exception {
        // Every recording started in this test hears a 1000 Hz tone.
        ShadowAudioRecord.setSource(new Microphone(1000));
        // a device without Wi-Fi: the report's NetState must still be worked out
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the Wi-Fi entry makes the connectivity manager report no network info for
        // TYPE_WIFI.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        EPGIdentify data = (EPGIdentify) identify();
        assertEquals("16", data.list.get(0).id);
        assertEquals("名段欣赏", data.list.get(0).columns.columns.get(0).name);
    }

    /** Started again while the first identification uploads silence: the new recording answers. */
    @Test
    public void restartedIdentifyAnswersForTheNewRecording() throws Exception {
        ShadowAudioRecord.setSource(new Microphone(0));
        TVIdentify identify = new TVIdentify(RuntimeEnvironment.getApplication());
        // The first run records 2.2 s of silence. The source is then swapped to the tone, and 300
        // ms later identify(identify) calls startIdentify again on this same instance. The
        // assertion expects the id that the tone gives in identifyFindsTheProgrammeOfATone.
        identify.startIdentify();
        Thread.sleep(2200);
        ShadowAudioRecord.setSource(new Microphone(1000));
        Thread.sleep(300);
        assertEquals("16", ((EPGIdentify) identify(identify)).list.get(0).id);
    }

    @Test
    @Config(shadows = ShadowNoMicrophone.class)
    public void identifyWithoutMicrophoneFailsOnTheRecorder() throws Exception {
        // identify() returns the failure reason boxed as an Integer, so assertEquals compares
        // objects. The int constant is boxed to match.
        assertEquals(IdentifyListener.FAILURE_REASON_AUDIO_RECORD, identify());
    }
}
