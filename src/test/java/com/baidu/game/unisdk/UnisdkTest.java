/*
 * Robolectric tests for the rate dialog, FileDownloader, FloatWindow and ExitHelper. The
 * rate-dialog cases serve the icon from a local JDK HttpServer. They check the texts, icon loading
 * with its cache and placeholder, and what committing or cancelling a rating does. The exit case
 * runs ExitHelper in a separate JVM so that ending the process does not stop the test run.
 */
package com.baidu.game.unisdk;

import static com.baidu.game.publish.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.game.publish.core.R;
import com.sun.net.httpserver.HttpServer;
import com.zenbevio.sb.ExitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UnisdkTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Starts RateDialog with the rateLimit and iconUrl extras and runs it through setup.
     */
    private static RateDialog rate(int limit, String iconUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RateDialog.class)
                .putExtra("rateLimit", limit).putExtra("iconUrl", iconUrl);
        return Robolectric.buildActivity(RateDialog.class, intent).setup().get();
    }

    private static Drawable awaitIcon(RateDialog dialog) {
        ImageView icon = dialog.findViewById(R.id.bd_iv_icon);
        // The icon is set asynchronously, so this waits until the ImageView has a drawable.
        await(() -> icon.getDrawable() != null);
        return icon.getDrawable();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rateDialogShowsCachesIconAndOpensStore() throws Exception {
        // Serves the app's own launcher PNG, so the downloaded icon decodes into a bitmap.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", exchange -> {
            // The declared length equals the body size, and the body is written before the
            // exchange is closed.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";

        RateDialog dialog = rate(4, url);
        assertEquals("Rate us", text(dialog, R.id.tv_rate_title));
        assertEquals("Enjoying the game? Please give us a rating.", text(dialog, R.id.tv_rate_content));
        assertEquals("Later", text(dialog, R.id.btn_cancel));
        assertEquals("Rate", text(dialog, R.id.btn_commit));
        assertTrue(awaitIcon(dialog) instanceof BitmapDrawable);
        // Showing the dialog saves show_time in the bdp_rate preferences, the same file
        // RateCache.saveShowTime writes.
        assertTrue(context.getSharedPreferences("bdp_rate", 0).contains("show_time"));
        // The single file expected in the cache directory is the icon cached for this URL.
        await(() -> context.getCacheDir().list().length == 1);

        server.stop(0);
        // The server is stopped, so the bitmap in the new dialog can only come from the cached
        // file.
        assertTrue(awaitIcon(rate(4, url)) instanceof BitmapDrawable);

        // Makes the market details intent for this package, aimed at com.android.vending,
        // resolvable so the commit click can open it.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))
                .setPackage("com.android.vending");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(market, store);
        ((RatingBar) dialog.findViewById(R.id.bdp_ratingBar)).setRating(4);
        dialog.findViewById(R.id.btn_commit).performClick();
        assertEquals(market.getData(), shadowOf(dialog).getNextStartedActivity().getData());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void rateDialogPlaceholderAndLowRatings() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        String missing = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.png";
        // Both a 404 path and, after the server stops, an unreachable host are expected to end
        // with the ic_launcher resource as a placeholder.
        RateDialog notFound = rate(4, missing);
        assertEquals(R.drawable.ic_launcher, shadowOf(awaitIcon(notFound)).getCreatedFromResId());
        server.stop(0);
        RateDialog unreachable = rate(4, missing);
        assertEquals(R.drawable.ic_launcher, shadowOf(awaitIcon(unreachable)).getCreatedFromResId());

        ((RatingBar) notFound.findViewById(R.id.bdp_ratingBar)).setRating(3);
        notFound.findViewById(R.id.btn_commit).performClick();
        assertTrue(notFound.isFinishing());
        assertNull(shadowOf(notFound).getNextStartedActivity());

        // Cancel finishes the dialog as well.
        unreachable.findViewById(R.id.btn_cancel).performClick();
        assertTrue(unreachable.isFinishing());
    }

    @Test
    public void fileDownloaderEnqueuesAndNamesFiles() throws Exception {
        FileDownloader downloader = new FileDownloader();
        // download enqueues a DownloadManager request, whose id is kept in the static
        // FileDownloader.downloadId.
        downloader.download(context, "http://localhost/files/game.apk", "game.apk");
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse("http://localhost/files/game.apk"),
                shadowOf(shadowOf(manager).getRequest(FileDownloader.downloadId)).getUri());

        // The file name is the last path segment without its extension; a segment with no
        // extension gives null.
        assertEquals("game", downloader.getFileNameWithoutExt("http://localhost/files/game.apk"));
        assertNull(downloader.getFileNameWithoutExt("http://localhost/files/game"));
        // fileExists follows the real file: true after it is created, false after it is deleted.
        File file = File.createTempFile("game", ".apk");
        assertTrue(downloader.fileExists(file.getPath()));
        assertTrue(file.delete());
        assertFalse(downloader.fileExists(file.getPath()));
    }

    @Test
    public void floatWindowShowsAndDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        FloatWindow window = new FloatWindow();
        // The arguments 10, 20, 100 and 50 are expected back as x, y, width and height in the
        // view's WindowManager layout params.
        window.show(activity, view, 10, 20, 100, 50);
        // Attaching may be posted, so the test waits instead of checking at once.
        await(view::isAttachedToWindow);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals(10, params.x);
        assertEquals(20, params.y);
        assertEquals(100, params.width);
        assertEquals(50, params.height);
        window.dismiss();
        await(() -> !view.isAttachedToWindow());
    }

    /**
     * Entry point for the child JVM; System.exit(3) runs only if ExitHelper.exit returns.
     */
    public static class Exit {
        public static void main(String[] args) {
            ExitHelper.exit(null);
            System.exit(3);
        }
    }

    @Test
    public void exitHelperEndsTheProcess() throws Exception {
        // Starts a child JVM with the same java binary and class path. An exit code of 0 shows
        // that ExitHelper ended the process before System.exit(3) could run.
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Exit.class.getName()).inheritIO().start();
        assertEquals(0, process.waitFor());
    }
}
