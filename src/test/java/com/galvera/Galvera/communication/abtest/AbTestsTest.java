/*
 * Checks AbTests against a ServerStandIn built fresh for each test, with Config pointed at its
 * URL. load sets an identity and waits on a listener, which is how each test reaches the loaded
 * state. awaitRequest and assertNoRequest read the server's request log, and the former polls
 * because posts arrive from other threads. The tests cover the tests request for an identity,
 * recovery after a failed load, selection posts for undecided tests and conversion posts.
 */
package com.galvera.Galvera.communication.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galvera.Galvera.config.Config;
import com.galvera.server.ServerStandIn;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbTestsTest {
    private ServerStandIn server;

    @Before
    public void startServer() throws IOException {
        server = new ServerStandIn(new File("stubs/server-data"), 0);
        Config.set("kGalveraAppAPIURLKey", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void load(String identity) throws InterruptedException {
        final CountDownLatch loaded = new CountDownLatch(1);
        AbTests.addListener(new AbTestListener() {
            public void onTestsLoaded() {
                loaded.countDown();
            }
        });
        AbTests.setIdentity(identity);
        // Loading must already be marked when setIdentity returns, before any response has
        // arrived.
        assertTrue(AbTests.isLoading());
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
    }

    /** The first request the server got that contains part, waiting for it up to 10 s. */
    private String awaitRequest(String part) throws InterruptedException {
        // 200 rounds of 50 ms, each over a fresh copy of the log so the server can keep appending
        // while it is scanned.
        for (int i = 0; i < 200; i++) {
            for (String request : new ArrayList<String>(server.requests)) {
                if (request.contains(part)) {
                    return request;
                }
            }
            Thread.sleep(50);
        }
        fail("no request with " + part + " in " + server.requests);
        // Not reached, since fail throws; it only satisfies the return type.
        return null;
    }

    /**
     * Sees only the requests received so far, so a post still in flight is not caught.
     */
    private void assertNoRequest(String part) {
        for (String request : new ArrayList<String>(server.requests)) {
            assertFalse(request, request.contains(part));
        }
    }

    @Test
    public void setIdentityLoadsTheTestsOfThatIdentity() throws Exception {
        load("player-1");
        assertFalse(AbTests.isLoading());
        assertEquals("short", AbTests.getSelections().get("welcome-text"));
        // In the server data welcome-text is decided and button-color is not; the other tests rely
        // on this split.
        assertEquals(Boolean.TRUE, AbTests.decided.get("welcome-text"));
        assertEquals(Boolean.FALSE, AbTests.decided.get("button-color"));
        String request = awaitRequest("GET /abtest/tests?");
        // The query must carry both the identity and platform=android.
        assertTrue(request, request.contains("identity=player-1") && request.contains("platform=android"));
        // The load is also tracked as an event with the identity.
        awaitRequest("{\"eventType\":\"loadTests\",\"identity\":\"player-1\"}");
    }

    @Test
    public void failedLoadEndsLoadingSoTheNextIdentityLoads() throws Exception {
        // Stopping the server first makes the load fail; the loop waits up to 10 s for that
        // failure to clear the loading flag.
        server.stop();
        AbTests.setIdentity("offline");
        for (int i = 0; i < 200 && AbTests.isLoading(); i++) {
            Thread.sleep(50);
        }
        assertFalse(AbTests.isLoading());
        // Restarting also points Config at the new server; the next load must then succeed,
        // showing the failed one left nothing stuck.
        startServer();
        load("back-online");
    }

    @Test
    public void selectionOfAnUndecidedTestIsPostedAndTracked() throws Exception {
        load("player-2");
        assertEquals("short", AbTests.getSelection("welcome-text"));
        // An unknown test id returns control.
        assertEquals("control", AbTests.getSelection("unknown-test"));
        // The undecided test's value is whatever the load assigned, so it is read back rather than
        // fixed in the test.
        String selection = (String) AbTests.getSelections().get("button-color");
        assertEquals(selection, AbTests.getSelection("button-color"));
        // Reading the undecided selection posts it with the identity and the value returned.
        awaitRequest("POST /abtest/tests/button-color/selections {\"identity\":\"player-2\",\"selection\":\"" + selection + "\"}");
        awaitRequest("\"eventType\":\"selection\"");
        // The decided and unknown tests must send nothing.
        assertNoRequest("welcome-text");
        assertNoRequest("unknown-test");
    }

    @Test
    public void conversionIsRecordedForALoadedUndecidedTestOnly() throws Exception {
        // Of the three conversions, only button-color is both loaded and undecided, so only it may
        // be posted and tracked.
        load("player-3");
        AbTests.recordConversion("welcome-text");
        AbTests.recordConversion("unknown-test");
        AbTests.recordConversion("button-color");
        awaitRequest("POST /abtest/tests/button-color/conversions {\"identity\":\"player-3\"}");
        awaitRequest("{\"eventType\":\"conversion\",\"identity\":\"player-3\",\"testId\":\"button-color\"}");
        assertNoRequest("welcome-text");
        assertNoRequest("unknown-test");
    }
}
