package app.download.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

import com.liulishuo.okdownload.OkDownloadProvider;

import kotlin.Unit;

/** A two-file OkDownload queue from a server on this machine, the zip unpacked beside it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadQueueTest {

    /**
     * Response bodies by request path: 3000 zero bytes and the zip built in setup.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // what Android does at start for the manifest's provider
        Robolectric.setupContentProvider(OkDownloadProvider.class, "com.elmetra.tvsport.com.liulishuo.okdownload");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("icons/run.txt"));
            out.write("跑步".getBytes(StandardCharsets.UTF_8));
        }
        files.put("/a.bin", new byte[3000]);
        files.put("/pack.zip", zip.toByteArray());
        // Port 0 lets the system choose a free port; the tests read the chosen one back from
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only paths present in files are served; the handler has no branch for any other
            // path.
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // Sending the exact length before the body makes the response fixed-length rather than
            // chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // Stops with no delay so every test releases its port.
        server.stop(0);
    }

    @Test
    public void bothFilesArriveAndTheZipIsUnpacked() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        File dir = Files.createTempDirectory("queue").toFile();
        String parent = dir.getPath() + File.separator;
        List<Integer> progress = new ArrayList<>();
        // A one-element array so the lambdas can record the outcome. Null means neither end
        // callback has run yet.
        String[] end = {null};

        new DownloadQueue.Builder(parent, Arrays.asList(base + "/a.bin", base + "/pack.zip"))
                .setNameList(Arrays.asList("a.bin", "pack.zip"))
                .setFileTotalLength(3000 + files.get("/pack.zip").length)
                .build()
                .startTask((p, text) -> { progress.add(p); return Unit.INSTANCE; },
                        () -> { end[0] = "error"; return Unit.INSTANCE; },
                        () -> { end[0] = "success"; return Unit.INSTANCE; });
        // Up to 500 rounds of 20 ms real time. The downloads run on other threads, so the test
        // sleeps while they work and idles the main looper to run anything they posted to it.
        for (int i = 0; i < 500 && end[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("success", end[0]);
        assertEquals(3000, new File(dir, "a.bin").length());
        // The zip is unpacked into a directory named after it without the extension, and the entry
        // keeps its own path inside that directory.
        assertArrayEquals("跑步".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(dir, "pack/icons/run.txt").toPath()));
        assertTrue(progress.contains(100));
    }

    /**
     * Downloads one file through DownloadController with no progress callback. It returns the
     * outcome and either the error message or the success path; both stay null if neither callback
     * fires within the polling rounds.
     */
    private String[] fetch(String name, boolean zip, String md5) throws Exception {
        String[] end = {null, null};
        new DownloadController.Builder("http://127.0.0.1:" + server.getAddress().getPort() + "/" + name,
                Files.createTempDirectory("one").toFile().getPath() + File.separator)
                .setFileName(name).setZip(zip).setFileMD5(md5).build()
                .startTask(null, msg -> { end[0] = "error"; end[1] = msg; return Unit.INSTANCE; },
                        path -> { end[0] = "success"; end[1] = path; return Unit.INSTANCE; });
        for (int i = 0; i < 500 && end[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return end;
    }

    @Test
    public void controllerChecksTheMd5AndTheUnzip() throws Exception {
        // The expected digest does not match the zip's bytes, so the download has to end in the
        // error callback.
        String[] wrongMd5 = fetch("pack.zip", true, app.device.util.DigestUtils.md5String(""));
        assertEquals("error", wrongMd5[0]);

        // With an empty MD5 the download succeeds, and the returned path is the directory the
        // entry was unpacked into.
        String[] unpacked = fetch("pack.zip", true, "");
        assertEquals("success", unpacked[0]);
        assertTrue(new File(unpacked[1], "icons/run.txt").exists());

        // a.bin is 3000 zero bytes rather than a zip, so asking to unzip it fails with the message
        // checked below.
        String[] notZip = fetch("a.bin", true, "");
        assertEquals("error", notZip[0]);
        assertEquals("unzip failed", notZip[1]);
    }
}
