package com.nortarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aldelor.app.LoopbackServer;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class HTTPRequestTest
{
    private static final int INIT = 1, IN_PROGRESS = 2, COMPLETE = 3, FAILED = 4;

    private static HTTPRequest request(String method, String url, String body)
    {
        HTTPRequest request = new HTTPRequest();
        request.SetConnectionMethod(method);
        request.SetURL(url);
        if (body != null)
        {
            request.SetBodyData(body.getBytes(StandardCharsets.UTF_8));
        }
        return request;
    }

    private static String received(HTTPRequest request)
    {
        assertEquals(request.GetReceivedData().length, request.GetReceivedDataSize());
        return new String(request.GetReceivedData(), StandardCharsets.UTF_8);
    }

    @Test
    public void eachMethodSendsItsHeadersAndBodyAndCompletes() throws Exception
    {
        try (LoopbackServer server = new LoopbackServer())
        {
            HTTPRequest get = request("GET", server.url("/scores"), null);
            assertEquals(INIT, get.GetState());
            get.AddHeader("abc", "X-Token");
            get.PreSend();
            assertEquals(IN_PROGRESS, get.GetState());
            get.run();
            assertEquals(COMPLETE, get.GetState());
            assertEquals(200, get.GetResponseCode());
            assertEquals("GET ", received(get));
            assertEquals("abc", server.lastHeaders.getFirst("X-Token"));

            String[][] methods = {{"POST", "level=3"}, {"PUT", "save"}, {"DELETE", null}};
            for (String[] method : methods)
            {
                HTTPRequest request = request(method[0], server.url("/scores"), method[1]);
                request.run();
                assertEquals(COMPLETE, request.GetState());
                assertEquals(method[0] + " " + (method[1] == null ? "" : method[1]), received(request));
            }
        }
    }

    @Test
    public void aNonOkAnswerCompletesWithTheErrorBodyOrNone() throws Exception
    {
        try (LoopbackServer server = new LoopbackServer())
        {
            HTTPRequest request = request("GET", server.url("/missing"), null);
            request.run();

            assertEquals(COMPLETE, request.GetState());
            assertEquals(404, request.GetResponseCode());
            assertEquals("not here", received(request));

            HTTPRequest empty = request("GET", server.url("/empty"), null);
            empty.run();
            assertEquals(COMPLETE, empty.GetState());
            assertEquals(404, empty.GetResponseCode());
            assertEquals("", received(empty));
        }
    }

    @Test
    public void emptyUrlTimeoutAndUnknownMethod() throws Exception
    {
        HTTPRequest empty = request("GET", "", null);
        empty.run();
        assertEquals(FAILED, empty.GetState());

        try (LoopbackServer server = new LoopbackServer())
        {
            HTTPRequest slow = request("GET", server.url("/slow"), null);
            slow.SetTimeOut(0.2f);
            slow.run();
            assertEquals(FAILED, slow.GetState());

            // Methods are matched case-sensitively: this one is never sent.
            HTTPRequest lower = request("get", server.url("/"), null);
            lower.run();
            assertEquals(IN_PROGRESS, lower.GetState());
            assertEquals(-1, lower.GetResponseCode());
        }
    }

    @Test
    public void reserveFreeAndReset() throws Exception
    {
        try (LoopbackServer server = new LoopbackServer())
        {
            HTTPRequest request = request("GET", server.url("/"), null);
            request.Reserve();
            assertFalse(request.IsAvailable());
            request.run();

            request.Reset();
            assertNull(request.GetReceivedData());
            assertEquals(0, request.GetReceivedDataSize());
            assertEquals(COMPLETE, request.GetState());
            assertEquals(200, request.GetResponseCode());

            request.Free();
            assertTrue(request.IsAvailable());
            assertEquals(INIT, request.GetState());
            assertEquals(-1, request.GetResponseCode());
        }
    }
}
