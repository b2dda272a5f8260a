/*
 * Inflates activity_change_langauge without a parent and holds its root and the rv_langauge
 * RecyclerView, found once in the constructor.
 */
package co.valmera.app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;

/**
 * The views of activity_change_langauge.
 */
public final class ChangeLanguageBinding {
    private final View root;
    public final RecyclerView rvLangauge;

    private ChangeLanguageBinding(View root) {
        this.root = root;
        // A view with this id but of another class throws ClassCastException here.
        this.rvLangauge = root.findViewById(R.id.rv_langauge);
    }

    public static ChangeLanguageBinding inflate(LayoutInflater inflater) {
        return new ChangeLanguageBinding(inflater.inflate(R.layout.activity_change_langauge, null, false));
    }

    public View getRoot() {
        return root;
    }
}
