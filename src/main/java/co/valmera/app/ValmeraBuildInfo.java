package co.valmera.app;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.valmera.app.data.network.config.AppUrls;

/**
 * Shows which build this is and which backend it talks to (opened from the version in settings
 * on builds whose environment may be seen).
 */
public class ValmeraBuildInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView info = new TextView(this);
        info.setText(String.format(getString(R.string.version_name), "1.4.63.5") + "\n" + AppUrls.getApiBaseUrl());
        setContentView(info);
    }
}
