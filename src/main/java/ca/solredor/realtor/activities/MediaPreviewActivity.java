/*
 * Shows one media URL in a WebView under a toolbar with an up button. onCreate reads the URL from
 * the "extra_media_url" intent extra before initView loads it. A loading area stays visible until
 * a page finishes, and back steps through the WebView's history before the activity closes.
 */
package ca.solredor.realtor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import ca.solredor.realtor.R;
import ca.solredor.realtor.utils.CREAUtils;

public class MediaPreviewActivity extends AppCompatActivity {
    private WebView webViewMediaViewer;
    /**
     * Starts empty and is replaced by the extra. getStringExtra returns null when the extra is
     * missing, so the field can end up null.
     */
    private String theURL ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_preview);
        // Get the media URL from the Intent
        getIntentDate();
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so returning true only enables an empty options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == android.R.id.home) {
            backPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getIntentDate(){
        Intent intent = getIntent();
        if (null != intent){
            theURL=intent.getStringExtra("extra_media_url");
        }
    }

    private void initView(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.realtor_toolbar);
        if (null != toolbar) {
            setSupportActionBar(toolbar);
        }

        // Assumes an action bar exists, either from the toolbar set above or from the theme.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(CREAUtils.getStringByResourceID(this, "1890"));
        webViewMediaViewer = (WebView)findViewById(R.id.webview_media_viewer);
        WebSettings webViewSettings = webViewMediaViewer.getSettings();
        webViewSettings.setBuiltInZoomControls(true);
        webViewSettings.setJavaScriptEnabled(true);
        showLoading(true);
        // The client is attached before loadUrl so the first page's onPageFinished is seen and can
        // hide the loader.
        webViewMediaViewer.setWebViewClient(new Callback());
        webViewMediaViewer.loadUrl(theURL);
    }

    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps link navigation inside this WebView instead of handing it to
            // another app.
            return (false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished fires for every page, including history steps, so the loader is
            // hidden each time.
            showLoading(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history; only when that is empty does the activity
        // close.
        if(webViewMediaViewer.canGoBack())
            webViewMediaViewer.goBack();
        else{
            super.onBackPressed();
            backPressed();
        }
    }

    private void backPressed(){
        finish();
    }

    /**
     * Shows or hides the loading area.
     * @param isLoading true to show loading, false to hide it.
     */
    private void showLoading(boolean isLoading) {
        // The layout is looked up on each call rather than cached in a field.
        LinearLayout loadingLayout = (LinearLayout)findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

}
