/*
 * Shows the topics of the test's chapter as a single-choice list. On done, it writes the chosen
 * topic into the test and passes the test on through
 * TestTypeFragment.TestTypeListener.onTestTypeSelected. Topics come from the caller's
 * chapterTopics when given, otherwise from the data manager by chapter id, and fetched ones go to
 * the activity through setChapterTopics. The test and list are also kept as JSON in the arguments,
 * so a rebuilt fragment can restore them. The host activity must implement both
 * SelectTopicListener and TestTypeListener.
 */
package co.valmera.app.ui.tutor.createtest.selecttopic;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.valmera.app.R;
import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.tests.Topic;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.utils.singleitemselector.PickerFragment;
import co.valmera.app.ui.tutor.createtest.testtype.TestTypeFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Picks the topic of the test's chapter that an online test covers, then goes on to its timings.
 */
public class SelectTopicFragment extends PickerFragment {
    public static final String TAG = "SelectTopicFragment";
    private static final String ARG_TEST = "test";
    private static final String ARG_TOPICS = "topics";

    public interface SelectTopicListener {
        void setTopics(ArrayList<Topic> topics);

        void setChapterTopics(ArrayList<Topic> chapterTopics);

        void setSelectedTopicFilter(Selectable selectedTopicFilter);

        void setSearchText(String searchText);
    }

    private TestBaseModel test;
    private ArrayList<Topic> topics;
    /**
     * The pending topic request; it stays null when the caller supplied the topics, and
     * onDestroyView disposes it otherwise.
     */
    private Disposable load;

    public static SelectTopicFragment newInstance(TestBaseModel test, ArrayList<Topic> topics, ArrayList<Topic> chapterTopics,
                                                  Selectable selectedTopicFilter, String searchText) {
        SelectTopicFragment fragment = new SelectTopicFragment();
        fragment.test = test;
        // The list shown and saved into the arguments is chapterTopics, the topics of the test's
        // own chapter.
        fragment.topics = chapterTopics;
        fragment.setSelectedItem(selectedTopicFilter);
        // A rebuilt fragment has none of these fields, so the test and topics also travel as JSON
        // in the arguments. A null list is left out, so the rebuilt fragment fetches it.
        Bundle args = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
        args.putString(ARG_TEST, new Gson().toJson(test));
        if (chapterTopics != null) {
            args.putString(ARG_TOPICS, new Gson().toJson(chapterTopics));
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A null test means newInstance did not set the fields, as after a rebuild, so the
        // arguments' JSON fills them.
        if (test == null && getArguments() != null) {
            test = new Gson().fromJson(getArguments().getString(ARG_TEST), TestBaseModel.class);
            String topicsJson = getArguments().getString(ARG_TOPICS);
            if (topicsJson != null) {
                topics = new Gson().fromJson(topicsJson, new TypeToken<ArrayList<Topic>>() {}.getType());
            }
        }
        if (topics != null) {
            showItems(topics);
            return;
        }
        // Topics are fetched by the test's chapter id, so the test must already carry its chapter.
        // Results arrive on the main thread, where views and the activity are touched.
        load = ((ValmeraApplication) requireActivity().getApplication()).getApplicationComponent().getDataManager()
                .getTestTopics(test.getChapterId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    topics = response.getData();
                    ((SelectTopicListener) requireActivity()).setChapterTopics(topics);
                    showItems(topics);
                }, error -> {
                    // On failure an empty list is shown with an error toast, and setChapterTopics
                    // is not called.
                    showItems(new ArrayList<Topic>());
                    Toast.makeText(getContext(), R.string.error_loading, Toast.LENGTH_SHORT).show();
                });
    }

    @Override
    protected void onDone() {
        Selectable topic = getSelectedItem();
        if (topic == null) {
            Toast.makeText(getContext(), R.string.please_select_topic, Toast.LENGTH_SHORT).show();
            return;
        }
        // The fragment's own test object is changed in place rather than copied. The item id
        // string is parsed to the integer topic id.
        test.setTopicId(Integer.parseInt(topic.getItemId()));
        // The lines after this cast the activity to two different listener types. A host lacking
        // either throws ClassCastException.
        test.setTopicName(topic.getItemName());
        ((SelectTopicListener) requireActivity()).setSelectedTopicFilter(topic);
        ((TestTypeFragment.TestTypeListener) requireActivity()).onTestTypeSelected(test);
    }

    @Override
    public void onDestroyView() {
        // Disposing keeps the callbacks from reaching a view or activity that is gone.
        if (load != null) {
            load.dispose();
        }
        super.onDestroyView();
    }
}
