/*
 * Runs the SDK's A/B test and prefetch flows against a ServerStandIn and prints their results,
 * then the requests the server logged. Both flows read the API base URL from Config, so it is
 * pointed at the server first. Each flow finishes on other threads, so a latch released by its
 * listener is awaited before its results are read.
 */
package examples;

import android.webkit.WebResourceResponse;

import com.galvera.Galvera.communication.abtest.AbTestListener;
import com.galvera.Galvera.communication.abtest.AbTests;
import com.galvera.Galvera.communication.prefetch.PrefetchListener;
import com.galvera.Galvera.communication.prefetch.PrefetchManager;
import com.galvera.Galvera.config.Config;
import com.galvera.server.ServerStandIn;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the SDK's A/B tests and prefetch against the server stand-in. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        ServerStandIn server = new ServerStandIn(new File("stubs/server-data"), 0);
        // Must come before any SDK call so requests go to this server rather than to the URL read
        // from galvera.properties.
        Config.set("kGalveraAppAPIURLKey", server.url());

        final CountDownLatch loaded = new CountDownLatch(1);
        AbTests.addListener(new AbTestListener() {
            public void onTestsLoaded() {
                loaded.countDown();
            }
        });
        AbTests.setIdentity("player-42");
        // await returns false after 10 s instead of throwing, so the prints still run if the load
        // never finishes.
        loaded.await(10, TimeUnit.SECONDS);
        System.out.println("Loaded: " + AbTests.getSelections());
        // Per AbTestsTest, welcome-text is decided and button-color is not; reading the undecided
        // one posts its selection, and an unknown test gives control.
        System.out.println("welcome-text (decided): " + AbTests.getSelection("welcome-text"));
        System.out.println("button-color (undecided): " + AbTests.getSelection("button-color"));
        System.out.println("unknown-test: " + AbTests.getSelection("unknown-test"));
        // AbTestsTest expects only button-color, loaded and undecided, to be posted; the
        // welcome-text conversion sends nothing.
        AbTests.recordConversion("welcome-text");
        AbTests.recordConversion("button-color");

        final CountDownLatch prefetched = new CountDownLatch(1);
        PrefetchManager.startPrefetchWithListener(new PrefetchListener() {
            public void onPrefetchFinished() {
                prefetched.countDown();
            }
        });
        prefetched.await(10, TimeUnit.SECONDS);
        // epkey names the manifest file to serve; a URL without it gives null, as the next print
        // shows.
        WebResourceResponse page = PrefetchManager.interceptRequest("https://www.galvera.com/play?epkey=index.html");
        System.out.println("epkey=index.html: " + page.getMimeType() + "\n" + new String(page.getData().readAllBytes(), "UTF-8"));
        System.out.println("No key: " + PrefetchManager.interceptRequest("https://www.galvera.com/play"));

        // Tracking and selection posts run on threads of their own, so this pause gives them time
        // to reach the server before its log is printed.
        Thread.sleep(500);
        System.out.println("The server recorded:");
        for (String request : server.requests) {
            System.out.println("  " + request);
        }
        server.stop();
    }
}
