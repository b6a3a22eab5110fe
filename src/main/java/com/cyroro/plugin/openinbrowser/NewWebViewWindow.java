/*
 * Shows a URL in a WebView beneath a toolbar whose text view displays a title, both read from the
 * launching intent's extras. onCreate stores the instance statically so OpenInBrowser can close
 * it. The toolbar's navigation arrow, the back key and onClosePressed all destroy the WebView and
 * end the activity with RESULT_CANCELED.
 */
package com.cyroro.plugin.openinbrowser;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cyroro.Colonya.R;

public class NewWebViewWindow extends AppCompatActivity {
    private static final String TAG = "TMV-NewWebViewWindow";
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";
    private static NewWebViewWindow newWebViewWindow;
    private WebView webViewWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_web_view_window);
        newWebViewWindow = this;
        // Clears the fullscreen flag so the window is not shown fullscreen above the toolbar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        Toolbar topToolBar = findViewById(R.id.my_toolbar);
        setSupportActionBar(topToolBar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is set here because the toolbar was just installed; the arrow this
        // enables is wired to onClosePressed below.
        actionBar.setDisplayHomeAsUpEnabled(true);


        Bundle dataUrl = getIntent().getExtras();
        String url = dataUrl.getString(KEY_URL);
        String title = dataUrl.getString(KEY_TITLE);
        //Colocando el título en la barra
        actionBar.setTitle("");
        // The action bar's own title is blanked just above, so only this text view shows the
        // passed title.
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(title);


        topToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClosePressed();
            }
        });



        //Bloqueando el cerrar por click afuera de la ventana
        this.setFinishOnTouchOutside(false);


        webViewWindow = findViewById(R.id.newWebViewWindow);

        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webViewWindow.setWebViewClient(new WebViewClient());

        WebSettings webSettings = webViewWindow.getSettings();
        //Active JavaScript Settings
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);


        webViewWindow.loadUrl(url);
        // Replaces the plain client; the shared client logs page events and, on a
        // callback-aggregation URL, acts on DialogWindow's stored instance rather than this
        // activity.
        webViewWindow.setWebViewClient(new DialogWindow.WebViewClientDialog());




    }

    public static NewWebViewWindow getInstance(){
        return newWebViewWindow;
    }


    @Override
    public void onBackPressed() {
        // Unlike DialogWindow, back closes this window, giving RESULT_CANCELED.
        onClosePressed();
    }

    public void onClosePressed(){
        getInstance().setResult(RESULT_CANCELED);
        webViewWindow.destroy();
        getInstance().finishAndRemoveTask();
    }


}
