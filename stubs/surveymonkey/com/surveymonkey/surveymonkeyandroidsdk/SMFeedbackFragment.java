// Stand-in for the SurveyMonkey Android SDK's SMFeedbackFragment (the SDK is not served): the
// called members only. It shows the survey page's HTML, fetched beforehand, in a WebView.
package com.surveymonkey.surveymonkeyandroidsdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

public class SMFeedbackFragment extends Fragment {
    private static final String URL = "url";
    private static final String HTML = "html";

    public static SMFeedbackFragment newInstance(String url, String html, boolean loaded) {
        SMFeedbackFragment fragment = new SMFeedbackFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(HTML, html);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView web = new WebView(inflater.getContext());
        Bundle args = getArguments();
        if (args != null) {
            web.loadDataWithBaseURL(args.getString(URL), args.getString(HTML, ""), "text/html", "UTF-8", null);
        }
        return web;
    }
}
