/*
 * Runs HttpUtils against the local StubServers and a bare loopback socket. A GET's body is read as
 * a number, or as NaN when it is not one, and the security-init POST returns a session id. Replies
 * outside 2xx surface as an IOException whose message starts with "HTTP" and the status. A POST's
 * timeout bounds the wait on a server that never answers.
 */
package com.pelmetro.inplay.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valravel.us.inplay.stubs.StubServers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import org.junit.Before;
import org.junit.Test;

public class HttpUtilsTest {
    private static final String LICENCE = StubServers.BASE + "license/widevine";

    @Before
    public void setUp() {
        StubServers.start();
    }

    @Test
    public void getAnswersTheServersNumberOrNaN() throws Exception {
        // A delta of 0 demands exactly 4.0.
        assertEquals(4.0, HttpUtils.executeGet(LICENCE + "?q=1"), 0);
        assertTrue(Double.isNaN(HttpUtils.executeGet(StubServers.BASE + "portal/version")));
        assertTrue(HttpUtils.executeSecurityInit(LICENCE + "/init", "[]".getBytes(), null).matches("session-\\d+"));
    }

    @Test
    public void answersOutside2xxThrow() throws Exception {
        // Each entry holds the method and the URL in one string. substring(5) drops "POST " and
        // substring(4) drops "GET ".
        String[] refused = {"POST " + LICENCE, "GET " + StubServers.BASE + "ufs/portal-platform/none"};
        for (String request : refused) {
            try {
                if (request.startsWith("POST")) {
                    HttpUtils.executePost(request.substring(5), new byte[] {1}, null, 1000);
                } else {
                    HttpUtils.executeGet(request.substring(4));
                }
                fail(request);
            } catch (IOException expected) {
                // The message is passed as the assertion text, so a failure shows the status
                // actually received.
                assertTrue(expected.getMessage(), expected.getMessage().startsWith("HTTP 4"));
            }
        }
    }

    @Test
    public void aPostTimesOutWhenTheServerStaysSilent() throws Exception {
        // With a backlog of 1 on loopback, the connection is queued by the OS but never read or
        // answered, so only the timeout can end the call.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            long start = System.currentTimeMillis();
            try {
                HttpUtils.executePost("http://localhost:" + silent.getLocalPort() + "/", new byte[] {1}, null, 300);
                fail();
            } catch (SocketTimeoutException expected) {
                // The timeout is 300 ms. The 5000 ms bound leaves slack while still showing that
                // the given timeout, not a longer default, ended the wait.
                assertTrue(System.currentTimeMillis() - start < 5000);
            }
        }
    }
}
