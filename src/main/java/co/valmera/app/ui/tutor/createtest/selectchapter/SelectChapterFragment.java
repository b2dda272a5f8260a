/*
 * Shows the chapters of the test's subject as a single-choice list and, on done, reports a copy of
 * the test with the chosen chapter set. The list comes from the caller when it has one. Otherwise
 * it is fetched by subject id and also handed to the activity through setChapters. The test and
 * any list are also stored as JSON in the arguments, so a fragment the system rebuilds restores
 * them in onViewCreated before it shows or loads anything.
 */
package co.valmera.app.ui.tutor.createtest.selectchapter;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.utils.singleitemselector.PickerFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Picks the chapter of the test's subject that an online test covers.
 */
public class SelectChapterFragment extends PickerFragment {
    public static final String TAG = "SelectChapterFragment";
    private static final String ARG_TEST = "test";
    private static final String ARG_CHAPTERS = "chapters";

    public interface SelectChapterListener {
        void onChapterSelected(TestBaseModel test);

        void setChapters(ArrayList<NameId> chapters);

        void setSelectedChapter(Selectable selectedChapter);
    }

    private TestBaseModel test;
    private ArrayList<NameId> chapters;
    /**
     * The pending chapter request, kept so onDestroyView can dispose it; it stays null when the
     * caller supplied the list.
     */
    private Disposable load;

    /**
     * A fragment the system rebuilds gets none of these fields, so the test and list are also
     * serialised into the arguments. A null list is left out, which makes a rebuilt fragment fetch
     * it instead.
     */
    public static SelectChapterFragment newInstance(TestBaseModel test, ArrayList<NameId> chapters, Selectable selectedChapter) {
        SelectChapterFragment fragment = new SelectChapterFragment();
        fragment.test = test;
        fragment.chapters = chapters;
        fragment.setSelectedItem(selectedChapter);
        Bundle args = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
        args.putString(ARG_TEST, new Gson().toJson(test));
        if (chapters != null) {
            args.putString(ARG_CHAPTERS, new Gson().toJson(chapters));
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A null test means the fields were not set by newInstance, as after a rebuild, so the
        // arguments' JSON fills them.
        if (test == null && getArguments() != null) {
            test = new Gson().fromJson(getArguments().getString(ARG_TEST), TestBaseModel.class);
            String chaptersJson = getArguments().getString(ARG_CHAPTERS);
            if (chaptersJson != null) {
                chapters = new Gson().fromJson(chaptersJson, new TypeToken<ArrayList<NameId>>() {}.getType());
            }
        }
        if (chapters != null) {
            showItems(chapters);
            return;
        }
        // With no list yet, chapters are fetched for the test's subject off the main thread and
        // delivered on it, since both callbacks touch the list and the activity.
        load = ((ValmeraApplication) requireActivity().getApplication()).getApplicationComponent().getDataManager()
                .getTestChapters(test.getSubjectId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    chapters = response.getData();
                    ((SelectChapterListener) requireActivity()).setChapters(chapters);
                    showItems(chapters);
                }, error -> {
                    // On failure an empty list is shown with an error toast, and setChapters is
                    // not called.
                    showItems(new ArrayList<NameId>());
                    android.widget.Toast.makeText(getContext(), R.string.error_loading, android.widget.Toast.LENGTH_SHORT).show();
                });
    }

    @Override
    protected void onDone() {
        Selectable chapter = getSelectedItem();
        if (chapter == null) {
            android.widget.Toast.makeText(getContext(), R.string.please_select_chapter, android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        // A copy, so the screen can tell the chapter the test had before from the one picked.
        TestBaseModel picked = new Gson().fromJson(new Gson().toJson(test), TestBaseModel.class);
        // getItemId gives the chapter id as a string, so it is parsed into the integer the test
        // holds.
        picked.setChapterId(Integer.parseInt(chapter.getItemId()));
        picked.setChapterName(chapter.getItemName());
        SelectChapterListener listener = (SelectChapterListener) requireActivity();
        listener.setSelectedChapter(chapter);
        listener.onChapterSelected(picked);
    }

    @Override
    public void onDestroyView() {
        // Disposing stops the callbacks from running once the view is gone, since they touch the
        // list and the activity.
        if (load != null) {
            load.dispose();
        }
        super.onDestroyView();
    }
}
