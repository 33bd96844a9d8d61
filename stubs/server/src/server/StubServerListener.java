/*
 * Starts the backend stand-in (StubServer) once per test JVM, outside Robolectric's sandbox.
 */
package server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServer.start();
    }
}
