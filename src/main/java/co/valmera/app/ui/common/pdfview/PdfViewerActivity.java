/*
 * Shows a document in a WebView under a toolbar whose title comes from the intent. It loads a URL
 * extra directly, or else turns a serializable file extra into a file URI. When neither extra is
 * present it shows an error and closes.
 */
package co.valmera.app.ui.common.pdfview;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.R;
import co.valmera.app.ui.base.BaseActivity;

import java.io.File;

/**
 * Shows a document: one on the web (PARAM_DOC_URL) or a downloaded file (PARAM_DOC_FILE), titled
 * PARAM_DOC_NAME.
 */
public class PdfViewerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("PARAM_DOC_NAME"));
        String url = getIntent().getStringExtra("PARAM_DOC_URL");
        // the file, or its path as the downloads hand it on
        if (url == null && getIntent().getSerializableExtra("PARAM_DOC_FILE") != null) {
            url = Uri.fromFile(new File(getIntent().getSerializableExtra("PARAM_DOC_FILE").toString())).toString();
        }
        // Returning right after finish keeps the WebView from being asked to load null.
        if (url == null) {
            showErrorMessage(R.string.error_loading_document);
            finish();
            return;
        }
        ((WebView) findViewById(R.id.web_view)).loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
