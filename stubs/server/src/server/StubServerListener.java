/*
 * Starts the backend stand-in (StubServer) once per test JVM, in a process of its own, and waits
 * until it answers; the server ends with this JVM.
 */
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "-Dstub.ip=" + System.getProperty("stub.ip", "127.0.0.1"),
                StubServer.class.getName())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.contains("stub server ready")) {
            System.out.println(line);
        }
        Thread echo = new Thread(() -> out.lines().forEach(System.out::println));
        echo.setDaemon(true);
        echo.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
    }
}
