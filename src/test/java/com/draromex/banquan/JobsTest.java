/*
 * Robolectric tests that drive the app's screens end to end against a PortalServer built on a
 * temporary folder: FlushActivity's agreement dialog, MainActivity's tabs, back handling,
 * permission request and version check, and the signing flow through SignActivity. Each test gets
 * a fresh folder holding an apinew directory and a small app.apk, and the server is stopped
 * afterwards. Helpers start activities and idle the main looper, find the dialog fragment, and
 * poll with waitFor where work finishes on other threads.
 */
package com.draromex.banquan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.draromex.banquan.Config.Configure;
import com.draromex.banquan.fragment.HeadFragment;
import com.othershe.nicedialog.BaseNiceDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/**
 * Native graphics makes the signature JPEG really drawn and decoded, which red relies on to read
 * real pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Base address the app's pages are checked against, and the host for which cookies are set and
     * read.
     */
    private static final String PAGE = "https://www.app-portal.example/";
    private Path folder;
    private PortalServer server;

    @Before
    public void startServer() throws Exception {
        folder = Files.createTempDirectory("portal");
        Files.createDirectories(folder.resolve("apinew"));
        // The download test compares the saved update.apk with these bytes, one by one.
        Files.write(folder.resolve("app.apk"), new byte[]{'P', 'K', 3, 4, 42});
        server = new PortalServer(folder);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart (about 10 seconds), and runs queued main-thread work
        // each round so that posted callbacks take effect; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void draw(SignActivity sign) {
        // One down and one move make a straight stroke from (10, 10) to (90, 60); the event times
        // are 0 because TrackView ignores them.
        sign.mTrackView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        sign.mTrackView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 90, 60, 0));
    }

    // a stroke drawn from (10, 10) to (90, 60) passes (50, 35): dark there, white once cleared
    private static int red(Path image) throws Exception {
        byte[] jpeg = Files.readAllBytes(image);
        // Reads only the red channel at the point the stroke crosses; callers compare it against
        // thresholds rather than exact values, because JPEG compression shifts colours.
        return Color.red(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(50, 35));
    }

    private void checkver(String json) throws Exception {
        // Sets the body the app is expected to receive for its version request at apinew/checkver.
        Files.write(folder.resolve("apinew/checkver"), json.getBytes("UTF-8"));
    }

    private static <T extends FragmentActivity> T start(Class<T> cls, Intent intent) {
        // setup runs the activity through create, start, resume and visible; idling afterwards
        // runs work it posted, such as showing a dialog.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static BaseNiceDialog dialog(FragmentActivity activity) {
        // The dialog is a fragment, so it is looked up among the activity's fragments; null means
        // no dialog is shown.
        return (BaseNiceDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(BaseNiceDialog.class::isInstance).findFirst().orElse(null);
    }

    private static void click(FragmentActivity activity, int id) {
        // Clicks a view inside the shown dialog; this throws if no dialog is shown.
        dialog(activity).getDialog().findViewById(id).performClick();
    }

    private static Class<?> next(Activity activity) throws Exception {
        // Takes the next started activity off the queue and returns its class, so each started
        // activity is seen once.
        return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static WebView page(MainActivity main, int tab) {
        // Each tab fragment's root view is expected to be its WebView.
        return (WebView) main.fragments[tab].getView();
    }

    private static ViewGroup tab(MainActivity main, int tab) {
        // The tab buttons are the children of main_daohang in tab order; each holds an icon and
        // then a label.
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_daohang)).getChildAt(tab);
    }

    @Test
    public void agreementIsAskedUntilAgreedThenMainOpens() throws Exception {
        FlushActivity refused = start(FlushActivity.class, null);
        // Refusing finishes the splash screen without opening anything.
        click(refused, R.id.rvRefuse);
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());

        FlushActivity flush = start(FlushActivity.class, null);
        // The dialog must not close on a touch outside it.
        assertFalse(shadowOf(dialog(flush).getDialog()).isCancelableOnTouchOutside());
        click(flush, R.id.tvAgree);
        assertEquals(MainActivity.class, next(flush));
        assertTrue(flush.isFinishing());

        // The agreement is remembered, so the third start shows no dialog; the sleep gives the
        // delayed opening of MainActivity time to happen.
        FlushActivity again = start(FlushActivity.class, null);
        assertNull(dialog(again));
        Thread.sleep(1700);
        assertEquals(MainActivity.class, next(again));
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        FlushActivity flush = start(FlushActivity.class, null);
        TextView content = dialog(flush).getDialog().findViewById(R.id.tvContent);
        Spanned text = (Spanned) content.getText();
        // Each title is searched with its 《》 brackets; the first bracket must carry the accent
        // colour and the click span.
        String[] titles = {"用户协议", "隐私政策"};
        String[] pages = {"agreement", "privacy"};
        for (int i = 0; i < 2; i++) {
            int start = text.toString().indexOf("《" + titles[i] + "》");
            assertEquals(flush.getColor(R.color.colorAccent), text.getSpans(start, start + 1, ForegroundColorSpan.class)[0].getForegroundColor());
            text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(content);
            // Starts the page from the intent the link fired, so its title and loaded URL can be
            // checked.
            WebInstructionsActivity page = start(WebInstructionsActivity.class, shadowOf(flush).getNextStartedActivity());
            assertEquals(titles[i], page.titlebar.getCenterTextView().getText().toString());
            assertEquals(PAGE + "login/" + pages[i] + ".html?ruid=0", shadowOf(page.webView).getLastLoadedUrl());
            // The title bar's first child is expected to be the back button, and clicking it must
            // finish the page.
            page.titlebar.getChildAt(0).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void tabsLoadTheirPagesAndMoveTheHighlight() {
        MainActivity main = start(MainActivity.class, null);
        // The first tab's URL carries the status bar height in pixels, so a height of 24 gives
        // /?header=24.
        int statusHeight = main.getResources().getDimensionPixelSize(main.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertEquals(Configure.MAIN_WEB_URL + "/?header=" + statusHeight, shadowOf(page(main, 0)).getLastLoadedUrl());
        assertTrue(page(main, 0).getSettings().getUserAgentString().endsWith(Configure.USERAGAENT));
        int[] selected = {R.mipmap.shouyelan, R.mipmap.zixunlan, R.mipmap.banquan, R.mipmap.jiaoyilan, R.mipmap.wodelan};
        // Tab 2 uses the same icon whether or not it is selected.
        int[] grey = {R.mipmap.shouyehui, R.mipmap.zixunhui, R.mipmap.banquan, R.mipmap.jiaoyihui, R.mipmap.wodehui};
        // Visits tabs 1 to 4 and then returns to 0, each time checking the tab just left and the
        // new one; the return to tab 0 accounts for its single reload.
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            // dqfrag is read before the click, so it still names the tab being left.
            int last = main.dqfrag;
            tab(main, tab).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(main.urls[tab], shadowOf(page(main, tab)).getLastLoadedUrl());
            assertTrue(main.fragments[last].isHidden() && !main.fragments[tab].isHidden());
            assertEquals(selected[tab], shadowOf(((ImageView) tab(main, tab).getChildAt(0)).getDrawable()).getCreatedFromResId());
            assertEquals(main.getColor(R.color.change), ((TextView) tab(main, tab).getChildAt(1)).getCurrentTextColor());
            assertEquals(grey[last], shadowOf(((ImageView) tab(main, last).getChildAt(0)).getDrawable()).getCreatedFromResId());
            assertEquals(main.getColor(R.color.unchange), ((TextView) tab(main, last).getChildAt(1)).getCurrentTextColor());
        }
        assertEquals(1, shadowOf(page(main, 0)).getReloadInvocations());
    }

    @Test
    public void backWalksTheVisibleTabsHistoryThenAsksBeforeClosing() {
        MainActivity main = start(MainActivity.class, null);
        // Visiting tab 1 and returning creates both pages and makes tab 0 the registered back
        // handler again.
        main.changeFrag(1);
        main.changeFrag(0);
        ShadowLooper.idleMainLooper();
        for (int tab = 0; tab < 2; tab++) {
            // Two history entries per page, so each page can go back exactly once.
            shadowOf(page(main, tab)).pushEntryToHistory(main.urls[tab]);
            shadowOf(page(main, tab)).pushEntryToHistory(PAGE + "next");
        }
        main.onBackPressed();
        assertEquals(main.urls[0], page(main, 0).getUrl());
        // The first press goes back only in the visible tab; tab 1's history is untouched.
        assertEquals(0, shadowOf(page(main, 1)).getGoBackInvocations());
        // With no history left, a press only shows a toast and a second press closes the app.
        main.onBackPressed();
        assertEquals("再点击一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void missingPermissionsAreExplainedThenRequested() {
        MainActivity main = start(MainActivity.class, null);
        // Agreeing to the explanation dialog closes it and requests the permissions, with CAMERA
        // fourth in the list.
        click(main, R.id.tvAgree);
        ShadowLooper.idleMainLooper();
        assertNull(dialog(main));
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[3]);
    }

    @Test
    public void newerVersionIsOfferedWithItsMessageOrTheDefaultAndDownloaded() throws Exception {
        MainActivity main = null;
        for (String message : new String[]{"", "修复了问题"}) {
            // Keeps the previous latest dialog so waitFor can tell when this run's own dialog
            // appears.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            checkver("{\"ver\":15,\"message\":\"" + message + "\",\"url\":\"" + PAGE + "app.apk\"}");
            main = start(MainActivity.class, null);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
            assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            // An empty message falls back to the default two-line text.
            assertEquals(message.isEmpty() ? "1:有新版本了，现在去更新！\n2:修改了部分bug" : message,
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        // A cookie is set before upgrading, and the wait below expects it to be gone once the
        // update starts.
        CookieManager.getInstance().setCookie(PAGE, "session=1");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> CookieManager.getInstance().getCookie(PAGE) == null);
        // main holds the second run's activity, whose dialog was clicked; the saved file must
        // equal app.apk.
        assertArrayEquals(Files.readAllBytes(folder.resolve("app.apk")), Files.readAllBytes(new File(main.getFilesDir(), "update.apk").toPath()));
    }

    @Test
    public void sameVersionOrBadBodyShowsNoDialog() throws Exception {
        // The version callback's console output is captured because, with no dialog to appear, it
        // is the only sign that the reply was handled; finally restores System.out for later
        // tests.
        PrintStream out = System.out;
        // One body with version 14 and one that is not JSON; neither may show a dialog.
        for (String body : new String[]{"{\"ver\":14,\"message\":\"\",\"url\":\"\"}", "not json"}) {
            checkver(body);
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            System.setOut(new PrintStream(printed, true));
            try {
                start(MainActivity.class, null);
                waitFor(() -> printed.toString().contains("onRequestVersionSuccess"));
            } finally {
                System.setOut(out);
            }
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void signatureFromATabIsUploadedSavedAndReloadsTheTab() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        ((HeadFragment) shadowOf(page(main, 0)).getJavascriptInterface("android")).sign("42");
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("42", request.getStringExtra("id"));
        SignActivity sign = start(SignActivity.class, request);
        draw(sign);
        sign.btnOK.performClick();
        // OK uploads in the background, so the test polls until the activity finishes.
        waitFor(sign::isFinishing);
        assertEquals("签名成功", ShadowToast.getTextOfLatestToast());
        assertEquals(101, shadowOf(sign).getResultCode());
        // The server records a stored path for each id; the uploaded image must be dark where the
        // stroke passed.
        assertTrue(red(folder.resolve("." + server.signs.get("42"))) < 100);
        // Returning result 101 to MainActivity routes it to the tab, which must reload once.
        shadowOf(main).receiveResult(request, 101, null);
        assertEquals(1, shadowOf(page(main, 0)).getReloadInvocations());
    }

    @Test
    public void refusedUploadShowsTheServersMessage() throws Exception {
        // An empty id makes the server refuse the upload and send back its message.
        SignActivity sign = start(SignActivity.class, new Intent().putExtra("id", ""));
        draw(sign);
        // Re-sign clears the stroke first, so the saved image is white at (50, 35) and its red
        // value stays above 200.
        sign.btnReSign.performClick();
        sign.btnOK.performClick();
        waitFor(() -> "缺少id或签名图片".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.signs.isEmpty());
        assertTrue(red(new File(sign.getFilesDir(), "signImage.jpg").toPath()) > 200);
    }
}
