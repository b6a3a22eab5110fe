/*
 * Shows a URL in a full-screen WebView activity and reports how it ended as an activity result.
 * onCreate reads the URL from the launching intent's extras, stores the instance in a static field
 * and loads the page. The nested client watches navigations; on one containing
 * "callback-aggregation" it returns the query value as the "response" extra with RESULT_OK.
 * onClosePressed instead returns RESULT_CANCELED with no data, and both paths destroy the WebView
 * before finishing the task.
 */
package com.cyroro.plugin.openinbrowser;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyroro.Colonya.R;

public class DialogWindow extends AppCompatActivity {
    private static final String TAG = "openinbrowser-DWind";
    public static final String KEY_URL = "url";
    /**
     * Set in onCreate to the newest instance and null until then; getInstance, the nested client
     * and OpenInBrowser reach the open window through it.
     */
    private static DialogWindow dialogWindow;
    private WebView webViewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_window);
        Log.d(TAG, "onCreate: ");

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClosePressed();
            }
        });

        dialogWindow = this;

        //Bloqueando el cerrar por click afuera de la ventana
        this.setFinishOnTouchOutside(false);


        webViewDialog = findViewById(R.id.webViewDialog);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        //Obteniendo el URL
        Bundle dataUrl = getIntent().getExtras();
        // The launching intent must carry extras holding KEY_URL; with no extras, getExtras
        // returns null and this line throws.
        String url = dataUrl.getString(KEY_URL);


        // Remote WebView debugging follows the app's debuggable flag, so it is on only in
        // debuggable builds.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webViewDialog.setWebViewClient(new WebViewClient());

        WebSettings webSettings = webViewDialog.getSettings();
        //Active JavaScript Settings
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);


        webViewDialog.loadUrl(url);
        // Replaces the plain client set above, so navigation callbacks from here on reach
        // WebViewClientDialog.
        webViewDialog.setWebViewClient(new WebViewClientDialog());



    }

    public static DialogWindow getInstance(){
        return dialogWindow;
    }


    @Override
    public void onBackPressed() {
        // Back is swallowed, and touches outside are ignored too, so the window ends only through
        // the floating button, a callback URL or closeDialog.
        Log.d(TAG, "onBackPressed: not allow");
    }

    public void onClosePressed(){
        getInstance().setResult(RESULT_CANCELED);
        webViewDialog.destroy();
        getInstance().finishAndRemoveTask();
    }


    /**
     * Static, so it holds no activity reference; NewWebViewWindow reuses it, and its callback
     * handling acts on DialogWindow.getInstance().
     */
    static class WebViewClientDialog extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "onPageStarted: " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished: " + url);


        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            Log.d(TAG, "shouldOverrideUrlLoading: " + request.getUrl());
            String str = request.getUrl().toString();
            // Example: ".../callback-aggregation?code=abc" splits into the path and "code=abc", so
            // "abc" becomes the response. With "a=b=c" only "b" is taken; with no query or no
            // value the response is "".
            String[] urlCompleta = str.split("\\?");
            if (urlCompleta[0].contains("callback-aggregation")){
                String[] parametros = (urlCompleta.length > 1 ? urlCompleta[1] : "").split("=");
                Intent data = new Intent();
                data.putExtra("response", parametros.length > 1 ? parametros[1] : "");
                getInstance().setResult(RESULT_OK, data);
                getInstance().webViewDialog.destroy();
                getInstance().finishAndRemoveTask();
            }

            // The base class returns false, so the WebView goes on to load the URL itself.
            return super.shouldOverrideUrlLoading(view, request);
        }

    }
}
