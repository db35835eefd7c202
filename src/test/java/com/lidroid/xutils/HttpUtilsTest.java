/*
 * Runs a local HTTP server on a free port, points the ahnw.host system property at it and sends a
 * multipart POST with a text field and a file through HttpUtils. The handler records the path,
 * Content-Type and raw body and answers with fixed JSON, while the test idles the Robolectric main
 * looper until the callback sets reply. It asserts the reply, that the URL's path arrived on the
 * local server though the URL names another host, and that both fields arrived byte for byte.
 */
package com.lidroid.xutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** The question upload (AddExpertQuestionFM) rests on this: the form reaches the host setting's server whole. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUtilsTest {

    /**
     * ISO-8859-1 maps each byte to one char and back, so binary parts survive string splitting
     * unchanged.
     */
    private static final Charset BYTES = Charset.forName("ISO-8859-1");

    private HttpServer server;
    private String path;
    private String contentType;
    private byte[] body;
    private String reply;

    @After
    public void tearDown() {
        // Cleared so later tests do not send to a stopped server.
        System.clearProperty("ahnw.host");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void postsTextAndFileToTheHostSettingAndAnswersOnTheMainThread() throws Exception {
        // Port 0 lets the system pick a free port, read back for the host setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                path = exchange.getRequestURI().getPath();
                contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                body = readAll(exchange.getRequestBody());
                byte[] answer = "{\"action\":\"askQuestion\",\"data\":{\"id\":\"7\"}}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        System.setProperty("ahnw.host", "http://127.0.0.1:" + server.getAddress().getPort());

        byte[] image = new byte[3000];
        for (int i = 0; i < image.length; i++) {
            // A position-based pattern: byte 9 is 279 - 256 = 23, so a shifted or truncated file
            // fails the array comparison.
            image[i] = (byte) (i * 31);
        }
        File file = File.createTempFile("image1", ".temp");
        file.deleteOnExit();
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(image);
        fos.close();

        RequestParams params = new RequestParams();
        params.addBodyParameter("inputStr", "%7B%22action%22%3A%22askQuestion%22%7D 水稻");
        params.addBodyParameter("img1File", file);
        new HttpUtils().send(HttpRequest.HttpMethod.POST,
                "http://www.farm-service.example/dataSrv/addQuestion.aspx", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        assertEquals(Looper.getMainLooper(), Looper.myLooper());
                        reply = responseInfo.result;
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failure also sets reply, which ends the wait and shows the message in
                        // the assertion.
                        reply = "failure: " + msg;
                    }
                });
        // The callback is posted to the main looper, which runs only when idled here, so the test
        // polls for up to 10 s.
        for (long end = System.currentTimeMillis() + 10000; reply == null && System.currentTimeMillis() < end;) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("{\"action\":\"askQuestion\",\"data\":{\"id\":\"7\"}}", reply);
        assertEquals("/dataSrv/addQuestion.aspx", path);
        Map<String, byte[]> parts = parts(contentType, body);
        assertEquals("%7B%22action%22%3A%22askQuestion%22%7D 水稻", new String(parts.get("inputStr"), "UTF-8"));
        assertArrayEquals(image, parts.get("img1File"));
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Splits a multipart/form-data body into its parts by field name. */
    private static Map<String, byte[]> parts(String contentType, byte[] body) {
        // Takes the boundary as everything after boundary=, so it must be the header's last
        // parameter, and prefixes the -- that starts each delimiter.
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, BYTES);
        // The closing delimiter must end the body, showing it was sent whole.
        assertTrue(text.endsWith(boundary + "--\r\n"));
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        for (String part : text.split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            // The empty text before the first delimiter and the final -- piece hold no blank line
            // and are skipped.
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            // Takes the first name=" in the head, which is the field name as long as it comes
            // before filename=.
            String name = head.substring(head.indexOf("name=\"") + 6);
            name = name.substring(0, name.indexOf('"'));
            // The data runs from after the blank line to before the CRLF that precedes the next
            // delimiter.
            parts.put(name, part.substring(split + 4, part.length() - 2).getBytes(BYTES));
        }
        return parts;
    }
}
