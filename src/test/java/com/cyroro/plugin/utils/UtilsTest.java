/*
 * Robolectric tests of the Utils plugin through App.exec. They cover downloading a URL or a Base64
 * blob into the app's external Downloads folder and opening it through the FileProvider, and the
 * storage-permission request. They also cover mapping extensions to MIME types, the network-type
 * and foreground listeners, and FileDownloader on its own. Each test gets a local HttpServer on a
 * free loopback port that serves a fixed body, or no body when the path contains empty.
 * downloadFile answers after the test's call returns, so awaitOpened runs the main looper until a
 * view intent starts or the call answers.
 */
package com.cyroro.plugin.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.cyroro.Colonya.App;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * The body the local server sends and the blob tests send; saved files are compared byte for
     * byte with it.
     */
    private static final byte[] PDF = "%PDF-1.4 hola".getBytes(StandardCharsets.UTF_8);
    private App app;
    private HttpServer server;

    @Before
    public void start() throws Exception {
        // FileProvider keeps each authority's roots in a static cache; each test has new folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        app = new App();
        // Port 0 lets the system choose a free port, which url() reads back; a backlog of 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().contains("empty") ? new byte[0] : PDF;
            // A length of -1 tells HttpServer there is no body; 0 would instead mean a chunked
            // body of unknown length.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static File downloads() {
        // The folder where the tests read downloaded files back.
        return RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    private void grantStorage() {
        // With the permission granted up front, downloads proceed without the request that
        // permissionResult answers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Idles until the download's file is opened or the call is answered; a collection may come meanwhile. */
    private Intent awaitOpened(App.Answers answers) throws InterruptedException {
        // Up to 500 rounds of 10 ms, five seconds in all. The result is the started intent, or
        // null when the call answered without opening anything, as for an empty download, or when
        // time runs out.
        for (int i = 0; i < 500; i++) {
            System.gc();
            App.idle();
            Intent opened = shadowOf(app.activity).getNextStartedActivity();
            if (opened != null || !answers.results.isEmpty()) return opened;
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void downloadFile() throws Exception {
        grantStorage();
        // The path's last segment, extracto.pdf, becomes the saved file name. It is opened with
        // ACTION_VIEW and type application/pdf through a content URI of the
        // com.cyroro.Colonya.provider authority.
        Intent opened = awaitOpened(app.exec("Utils", "downloadFile", "[\"" + url("/docs/extracto.pdf") + "\",\"pdf\"]"));
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        assertEquals("com.cyroro.Colonya.provider", opened.getData().getAuthority());
        assertTrue(opened.getData().getPath().endsWith("/extracto.pdf"));
        assertArrayEquals(PDF, Files.readAllBytes(new File(downloads(), "extracto.pdf").toPath()));
    }

    /** The user answers the permission request that MainActivity made. */
    private void permissionResult(int grant) {
        Intent request = shadowOf(app.activity).getNextStartedActivity();
        // Builds the result the permission dialog would give, under the extra names the platform
        // uses, so the request's callback sees the grant or denial.
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {grant});
        shadowOf(app.activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    @Test
    public void downloadFileAsksForThePermission() throws Exception {
        // Without the permission granted, each download first asks for it. A grant lets the
        // download open, and a denial answers UTILS_DOWNLOAD_FILE_NO_PERMISSION.
        App.Answers answers = app.exec("Utils", "downloadFile", "[\"" + url("/a.pdf") + "\",\"pdf\"]");
        permissionResult(PackageManager.PERMISSION_GRANTED);
        assertEquals("application/pdf", awaitOpened(answers).getType());

        answers = app.exec("Utils", "downloadFile", "[\"" + url("/b.pdf") + "\",\"pdf\"]");
        permissionResult(PackageManager.PERMISSION_DENIED);
        assertEquals(ErrorCode.UTILS_DOWNLOAD_FILE_NO_PERMISSION.toString(), answers.last());
    }

    @Test
    public void emptyDownloadIsAnError() throws Exception {
        grantStorage();
        // The path contains empty, so the server sends no body; nothing opens and the call answers
        // UTILS_DOWNLOAD_FILE_EMPTY.
        App.Answers answers = app.exec("Utils", "downloadFile", "[\"" + url("/empty.pdf") + "\",\"pdf\"]");
        awaitOpened(answers);
        assertEquals(ErrorCode.UTILS_DOWNLOAD_FILE_EMPTY.toString(), answers.last());
    }

    @Test
    public void downloadBlob() throws Exception {
        grantStorage();
        // NO_WRAP keeps the Base64 on one line, so it fits as a single JSON string argument.
        String base64 = Base64.encodeToString(PDF, Base64.NO_WRAP);
        // The arguments are data, name and extension: the file is saved as foto.jpg and opened as
        // image/jpeg before exec returns, with no waiting.
        app.exec("Utils", "downloadBlob", "[\"" + base64 + "\",\"foto\",\"jpg\"]");
        Intent opened = shadowOf(app.activity).getNextStartedActivity();
        assertEquals("image/jpeg", opened.getType());
        assertArrayEquals(PDF, Files.readAllBytes(new File(downloads(), "foto.jpg").toPath()));

        // With only data and extension given, the file is named downloaded_file_ followed by 14
        // digits.
        app.exec("Utils", "downloadBlob", "[\"" + base64 + "\",\"jpg\"]");
        String path = shadowOf(app.activity).getNextStartedActivity().getData().getPath();
        assertTrue(path, path.matches(".*/downloaded_file_\\d{14}\\.jpg"));

        // a is not valid Base64, so the call answers UTILS_DOWNLOAD_BLOB_DECODE.
        assertEquals(ErrorCode.UTILS_DOWNLOAD_BLOB_DECODE.toString(), app.exec("Utils", "downloadBlob", "[\"a\",\"x\",\"jpg\"]").last());
    }

    @Test
    public void mimeTypeByExtension() {
        grantStorage();
        String[][] types = {{"pdf", "application/pdf"}, {"DOC", "application/msword"},
                {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
                {"xls", "application/vnd.ms-excel"}, {"jpg", "image/jpeg"}, {"txt", "application/*"}};
        for (String[] type : types) {
            app.exec("Utils", "downloadBlob", "[\"aG9sYQ==\",\"f\",\"" + type[0] + "\"]");
            assertEquals(type[1], shadowOf(app.activity).getNextStartedActivity().getType());
        }
    }

    /** Connectivity changes to the given network; null is no network. */
    private String networkChangesTo(App.Answers answers, NetworkInfo network) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The shadow's active network is swapped, then the connectivity broadcast is sent and the
        // looper idled so the listener answers with the new network.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        App.idle();
        return answers.last();
    }

    private static NetworkInfo network(int type, int subType) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void listenNetwork() {
        App.Answers answers = app.exec("Utils", "listenNetwork", "[]");
        // Wi-Fi answers Wifi, and no network answers none. The second result still keeps the
        // callback, so the listener stays open for more changes.
        assertEquals("Wifi", networkChangesTo(answers, network(ConnectivityManager.TYPE_WIFI, 0)));
        assertEquals("none", networkChangesTo(answers, null));
        assertTrue(answers.results.get(1).getKeepCallback());
    }

    @Test
    public void networkTypeMapping() {
        App.Answers answers = app.exec("Utils", "listenNetwork", "[]");
        int mobile = ConnectivityManager.TYPE_MOBILE;
        // Mobile subtypes map by generation: LTE to 4G, HSPA to 3G, EDGE to 2G, NR to 5G. An
        // unknown subtype, or a type such as Ethernet, answers Unavailable.
        assertEquals("4G", networkChangesTo(answers, network(mobile, TelephonyManager.NETWORK_TYPE_LTE)));
        assertEquals("3G", networkChangesTo(answers, network(mobile, TelephonyManager.NETWORK_TYPE_HSPA)));
        assertEquals("2G", networkChangesTo(answers, network(mobile, TelephonyManager.NETWORK_TYPE_EDGE)));
        assertEquals("5G", networkChangesTo(answers, network(mobile, TelephonyManager.NETWORK_TYPE_NR)));
        assertEquals("Unavailable", networkChangesTo(answers, network(mobile, TelephonyManager.NETWORK_TYPE_UNKNOWN)));
        assertEquals("Unavailable", networkChangesTo(answers, network(ConnectivityManager.TYPE_ETHERNET, 0)));
        // A disconnected network answers none even though its type is Wi-Fi.
        assertEquals("none", networkChangesTo(answers, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)));
    }

    @Test
    public void listenForeground() {
        // Sets up the ProcessLifecycleOwner initializer provider, so the process lifecycle the
        // listener follows exists in the test.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        App app = new App();
        App.Answers answers = app.exec("Utils", "listenForeground", "[]");
        assertEquals("foreground", answers.last());
        app.controller.pause().stop();
        // ProcessLifecycleOwner reports a stop only after a short delay, so the looper is advanced
        // a second before background is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("background", answers.last());
        app.controller.start();
        App.idle();
        assertEquals("foreground", answers.last());
    }

    @Test
    public void fileDownloaderSavesTheBody() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.pdf");
        // Downloads into the given file synchronously; a URL without a scheme makes it throw
        // IOException.
        FileDownloader.downloadFile(url("/x.pdf"), file);
        assertArrayEquals(PDF, Files.readAllBytes(file.toPath()));
        assertThrows(IOException.class, () -> FileDownloader.downloadFile("x.pdf", file));
    }

    @Test
    public void unknownAction() {
        // An action the plugin doesn't know answers UTILS_GENERIC_NO_FUNCTION.
        assertEquals(ErrorCode.UTILS_GENERIC_NO_FUNCTION.toString(), app.exec("Utils", "nope", "[]").last());
    }
}
