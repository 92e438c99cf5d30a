package com.aldelor.app;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class NetworkTest extends AppTest
{
    /** The engine's request, until the engine hears that it completed. */
    private String request(int id, int type, String url, String platform, String body) throws Exception
    {
        Engine.reset();
        NetworkManager.getInstance().createHttpRequest(id, type, url, platform, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
        String completed = "nativeHttpRequestCompleted(" + id + ",";
        waitForEngine(completed);
        for (String entry : Engine.log())
        {
            if (entry.startsWith(completed))
            {
                return entry;
            }
        }
        throw new AssertionError("no answer: " + Engine.log());
    }

    @Test
    public void requestsEndWithTheCallersIdAndTheBody() throws Exception
    {
        try (LoopbackServer server = new LoopbackServer())
        {
            assertEquals("nativeHttpRequestCompleted(1, true, GET )", request(1, NetworkManager.HTTP_GET, server.url("/scores"), null, null));
            assertEquals("nativeHttpRequestCompleted(2, true, POST level=3)", request(2, NetworkManager.HTTP_POST, server.url("/scores"), null, "level=3"));
            assertEquals("nativeHttpRequestCompleted(3, true, POST \u0001\u0002)", request(3, NetworkManager.HTTP_BINARY, server.url("/blob"), null, "\u0001\u0002"));
            assertEquals("nativeHttpRequestCompleted(4, true, POST ddpub)", request(4, NetworkManager.HTTP_DDPUB, server.url("/pub"), null, "ddpub"));
        }
    }

    @Test
    public void httpsRequestsAskTheEngineForDateAndAuthorizationThenStopAtHiddenHeaderNames() throws Exception
    {
        Engine.httpsAuthorization = "Signed key";
        try (LoopbackServer server = new LoopbackServer())
        {
            String answer = request(5, NetworkManager.HTTPS_PUT, server.url("/save"), null, "save");

            List<String> log = Engine.log();
            assertEquals("nativeHttpsRequestGetDate(5)", log.get(0));
            assertEquals("nativeHttpsRequestGetAuthorization(5)", log.get(1));
            // Both headers, and the platform's, go under a hidden name, which no server takes.
            assertEquals("nativeHttpRequestCompleted(5, false, null)", answer);
            assertEquals("nativeHttpRequestCompleted(8, false, null)", request(8, NetworkManager.HTTP_GET, server.url("/"), "android", null));
        }
    }

    @Test
    public void refusedAndNonOkRequestsFailWithoutABody() throws Exception
    {
        int port;
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        assertEquals("nativeHttpRequestCompleted(6, false, null)", request(6, NetworkManager.HTTP_GET, "http://127.0.0.1:" + port + "/", null, null));
        try (LoopbackServer server = new LoopbackServer())
        {
            assertEquals("nativeHttpRequestCompleted(7, false, null)", request(7, NetworkManager.HTTP_GET, server.url("/missing"), null, null));
        }
    }
}
