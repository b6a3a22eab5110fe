/*
 * Drives the OpenInBrowser plug-in's three ways of showing a page: an external browser through
 * ACTION_VIEW, the DialogWindow activity, and the NewWebViewWindow activity with a toolbar.
 * Windows are built from the intent the plug-in started for a result. They are closed by a button,
 * a back press, a navigation or a close action, and their result is handed back to MainActivity so
 * the original call is answered. navigate simulates the page following a link.
 */
package com.cyroro.plugin.openinbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyroro.Colonya.App;
import com.cyroro.Colonya.R;

import java.util.Collections;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OpenInBrowserTest {
    private App app;

    @Before
    public void start() {
        app = new App();
    }

    /** The page in the window's WebView goes to url. */
    static void navigate(WebView webView, String url) {
        // A main-frame GET with a gesture and no headers, as a tapped link produces.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // Calls the client set on the WebView directly, so the plug-in's URL handling runs without
        // any page loading.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
    }

    @Test
    public void openbrowser() {
        App.Answers answers = app.exec("OpenInBrowser", "openbrowser", "[\"https://example.com/a\"]");
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals("https://example.com/a", started.intent.getDataString());
        // The browser's result comes back as cancelled with no data, and the call still answers
        // OK.
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("OK", answers.last());
    }

    @Test
    public void openDialogAnswersTheCallbackValue() {
        App.Answers answers = app.exec("OpenInBrowser", "openDialog", "[\"https://example.com/login\"]");
        DialogWindow dialog = app.startedForResult(DialogWindow.class);
        WebView webView = dialog.findViewById(R.id.webViewDialog);
        assertEquals("https://example.com/login", shadowOf(webView).getLastLoadedUrl());
        // A URL other than the callback leaves the dialog open.
        navigate(webView, "https://example.com/next");
        assertFalse(dialog.isFinishing());
        // The callback-aggregation URL finishes the dialog, and its code query parameter becomes
        // the answer, abc here.
        navigate(webView, "https://example.com/callback-aggregation?code=abc");
        app.returnResult(dialog);
        assertEquals("abc", answers.last());
        // openDialog's first answer keeps its callback, so the call stays open for further
        // answers.
        assertTrue(answers.results.get(0).getKeepCallback());
        // A callback URL without a code answers an empty string.
        assertEquals("", answerWhenClosed("openDialog", "[\"https://example.com\"]", DialogWindow.class,
                window -> navigate(window.findViewById(R.id.webViewDialog), "https://example.com/callback-aggregation")));
    }

    /** Opens a window with the call, closes it with close, and gives what the call answers. */
    private <T extends Activity> String answerWhenClosed(String action, String args, Class<T> window, Consumer<T> close) {
        App.Answers answers = app.exec("OpenInBrowser", action, args);
        T opened = app.startedForResult(window);
        close.accept(opened);
        // Every closing path must finish the window before its result is handed back.
        assertTrue(opened.isFinishing());
        app.returnResult(opened);
        return answers.last();
    }

    @Test
    public void dialogClosesWithItsButtonOrCloseDialog() {
        String url = "[\"https://example.com\"]";
        // The floating button and the closeDialog action both answer close.
        assertEquals("close", answerWhenClosed("openDialog", url, DialogWindow.class,
                dialog -> dialog.findViewById(R.id.fab).performClick()));
        assertEquals("close", answerWhenClosed("openDialog", url, DialogWindow.class,
                dialog -> app.exec("OpenInBrowser", "closeDialog", "[]")));
    }

    @Test
    public void openHeaderWebview() {
        // The title and URL are the first and second arguments, and a back press closes the window
        // with close.
        assertEquals("close", answerWhenClosed("openHeaderWebview", "[\"Ayuda\",\"https://example.com/help\"]", NewWebViewWindow.class,
                window -> {
                    assertEquals("Ayuda", ((TextView) window.findViewById(R.id.toolbar_title)).getText().toString());
                    assertEquals("https://example.com/help", shadowOf((WebView) window.findViewById(R.id.newWebViewWindow)).getLastLoadedUrl());
                    window.onBackPressed();
                }));
    }

    @Test
    public void headerWebviewClosesByItsNavigationOrCloseHeaderWebview() {
        String args = "[\"t\",\"https://example.com\"]";
        assertEquals("close", answerWhenClosed("openHeaderWebview", args, NewWebViewWindow.class, window -> {
            androidx.appcompat.widget.Toolbar toolbar = window.findViewById(R.id.my_toolbar);
            // Each toolbar child is scanned and every ImageButton clicked, which reaches the
            // navigation icon.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
            }
        }));
        // Unlike closeDialog, closing a header window through closeHeaderWebview answers an empty
        // string, not close.
        assertEquals("", answerWhenClosed("openHeaderWebview", args, NewWebViewWindow.class,
                window -> app.exec("OpenInBrowser", "closeHeaderWebview", "[]")));

        // a later window still answers its own result
        assertEquals("xyz", answerWhenClosed("openDialog", "[\"https://example.com\"]", DialogWindow.class,
                dialog -> navigate(dialog.findViewById(R.id.webViewDialog), "https://example.com/callback-aggregation?code=xyz")));
    }

    @Test
    public void unknownAction() {
        // Any action the plug-in does not know answers the 692 error text.
        assertEquals(ErrorCode.OPENINBROWSER_GENERIC_NO_FUNCTION.toString(), app.exec("OpenInBrowser", "nope", "[]").last());
    }
}
