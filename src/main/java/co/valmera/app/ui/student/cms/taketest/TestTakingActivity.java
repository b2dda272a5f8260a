/*
 * Loads a test paper through the presenter, flattens its sections into one question list with a
 * parallel list of section indices, and shows one question at a time beside a tappable strip of
 * question numbers. The chosen option indices are kept in answers by question id, so moving
 * between questions keeps each selection. When the paper has a duration, a countdown submits
 * automatically at zero; a manual submit asks for confirmation first. The submitting flag blocks a
 * second submission while one is running, and a server error clears it so the student can try
 * again.
 */
package co.valmera.app.ui.student.cms.taketest;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import co.valmera.app.R;
import co.valmera.app.data.model.tests.TestPaper;
import co.valmera.app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Takes a native test: its questions one at a time, section by section, with a countdown when
 * the test has a duration, then submits the answers. Started with PARAM_TEST_ID and the test
 * session's PARAM_CMS_ACT.
 */
public class TestTakingActivity extends BaseActivity implements TestTakingView {

    @Inject
    public TestTakingPresenter<TestTakingView> presenter;

    public Toolbar toolbar;
    public View ll_timer;
    public TextView tv_timer;
    public View ll_section;
    public TextView tv_section;
    public RecyclerView rv_questions;
    public FrameLayout frame_ques_container;
    public View ll_prev;
    public ImageView iv_prev;
    public TextView tv_prev;
    public View ll_next;
    public TextView tv_submit;

    private int testId;
    private String accessToken;
    private TestPaper paper;
    /** Every question of the paper in order, with the index of its section beside it. */
    private final ArrayList<TestPaper.Question> questions = new ArrayList<>();
    private final ArrayList<Integer> sectionOfQuestion = new ArrayList<>();
    /**
     * Maps question id to the chosen option index, keeping insertion order; its size is the
     * answered count shown in the submit prompt.
     */
    private final LinkedHashMap<Integer, Integer> answers = new LinkedHashMap<>();
    /**
     * The index in questions of the question on screen; the number strip highlights it.
     */
    private int current;
    /**
     * Taken from elapsedRealtime when the paper arrives, so the time taken does not move with
     * wall-clock changes.
     */
    private long startedAt;
    private CountDownTimer timer;
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_taking);
        setUnBinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.attachView(this);
        setSupportActionBar(toolbar);
        testId = getIntent().getIntExtra("PARAM_TEST_ID", -1);
        accessToken = getIntent().getStringExtra("PARAM_CMS_ACT");
        rv_questions.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_questions.setAdapter(new QuestionNumberAdapter());
        presenter.fetchPaper(testId, accessToken);
    }

    @Override
    public void onPaperLoaded(TestPaper paper) {
        this.paper = paper;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(paper.getTestName());
        }
        // Questions from section 0 come first, then section 1, and so on; sectionOfQuestion gets
        // the section index at the same position, so sections of 2 and 3 questions give 0,0,1,1,1.
        for (int section = 0; section < paper.getSections().size(); section++) {
            for (TestPaper.Question question : paper.getSections().get(section).getQuestions()) {
                questions.add(question);
                sectionOfQuestion.add(section);
            }
        }
        rv_questions.getAdapter().notifyDataSetChanged();
        // The section label shows only when there is more than one section.
        ll_section.setVisibility(paper.getSections().size() > 1 ? View.VISIBLE : View.GONE);
        startedAt = SystemClock.elapsedRealtime();
        if (paper.getDuration() > 0) {
            ll_timer.setVisibility(View.VISIBLE);
            // The duration is in seconds, and 1000L keeps the product a long; a 90-second test
            // starts at 01:30 and ticks every second.
            timer = new CountDownTimer(paper.getDuration() * 1000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long seconds = millisUntilFinished / 1000;
                    // For example, 754 seconds left shows 754/60 = 12 and 754%60 = 34, that is,
                    // 12:34.
                    tv_timer.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
                }

                @Override
                public void onFinish() {
                    tv_timer.setText(R.string.time_up);
                    // When time runs out, the answers are submitted without asking.
                    submit();
                }
            }.start();
        } else {
            ll_timer.setVisibility(View.GONE);
        }
        // A paper with no questions shows no question view.
        if (!questions.isEmpty()) {
            showQuestion(0);
        }
    }

    private void showQuestion(int index) {
        current = index;
        TestPaper.Question question = questions.get(index);
        // The question view is rebuilt each time, so no option or listener from the previous
        // question remains.
        frame_ques_container.removeAllViews();
        View view = LayoutInflater.from(this).inflate(R.layout.item_test_question, frame_ques_container, true);
        ((TextView) view.findViewById(R.id.tv_question_number)).setText(getString(R.string.question_x_of_y, index + 1, questions.size()));
        ((TextView) view.findViewById(R.id.tv_question)).setText(question.getText());
        RadioGroup options = view.findViewById(R.id.rg_options);
        for (int i = 0; i < question.getOptions().size(); i++) {
            RadioButton option = new RadioButton(this);
            option.setId(View.generateViewId());
            option.setText(question.getOptions().get(i));
            // The tag holds the option's index, which is the value stored as the answer.
            option.setTag(i);
            options.addView(option);
            // A stored answer checks its option again; this happens before the listener is set, so
            // restoring a selection does not store it a second time.
            Integer answer = answers.get(question.getId());
            if (answer != null && answer == i) {
                option.setChecked(true);
            }
        }
        options.setOnCheckedChangeListener((group, checkedId) -> {
            // Finds the checked button by its generated id and stores its index tag.
            answers.put(question.getId(), (Integer) group.findViewById(checkedId).getTag());
            rv_questions.getAdapter().notifyItemChanged(index);
        });
        tv_section.setText(paper.getSections().get(sectionOfQuestion.get(index)).getName());
        boolean hasPrev = index > 0;
        ll_prev.setEnabled(hasPrev);
        iv_prev.setAlpha(hasPrev ? 1f : 0.4f);
        tv_prev.setAlpha(hasPrev ? 1f : 0.4f);
        // INVISIBLE rather than GONE keeps the next control's space in the layout on the last
        // question.
        ll_next.setVisibility(index < questions.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        // The whole strip is redrawn so that the old and the new current numbers both update.
        rv_questions.getAdapter().notifyDataSetChanged();
        rv_questions.scrollToPosition(index);
    }

    public void onSectionsClicked() {
        if (paper == null) {
            return;
        }
        String[] names = new String[paper.getSections().size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = paper.getSections().get(i).getName();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_section)
                .setItems(names, (dialog, which) -> {
                    // indexOf gives the first question of the chosen section; a section with no
                    // questions never appears in the list, so it returns -1 and nothing happens.
                    int first = sectionOfQuestion.indexOf(which);
                    if (first >= 0) {
                        showQuestion(first);
                    }
                })
                .show();
    }

    public void onPrevClicked() {
        if (current > 0) {
            showQuestion(current - 1);
        }
    }

    public void onNextClicked() {
        if (current < questions.size() - 1) {
            showQuestion(current + 1);
        }
    }

    public void onSubmitClicked() {
        if (paper == null) {
            return;
        }
        // The prompt shows the answered count against the total, for example 7 of 10.
        new AlertDialog.Builder(this)
                .setTitle(R.string.submit_test)
                .setMessage(getString(R.string.x_of_y_answered_submit, answers.size(), questions.size()))
                .setPositiveButton(R.string.submit, (dialog, which) -> submit())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void submit() {
        // Keeps a timer finish and a confirmed submit from both sending the answers.
        if (submitting) {
            return;
        }
        submitting = true;
        if (timer != null) {
            timer.cancel();
        }
        // Whole seconds since the paper loaded, rounded down.
        int timeTaken = (int) ((SystemClock.elapsedRealtime() - startedAt) / 1000);
        presenter.submit(testId, accessToken, answers, timeTaken);
    }

    @Override
    public void onTestSubmitted(String message) {
        showToast(message);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showServerError(String message) {
        // Clears the flag so that submit can run again after a failed call.
        submitting = false;
        super.showServerError(message);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it cannot submit after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        presenter.detachView();
        super.onDestroy();
    }

    /**
     * One number a question; the current one and those answered are marked, and a tap opens it.
     */
    private class QuestionNumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_number, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView number = (TextView) holder.itemView;
            number.setText(String.valueOf(position + 1));
            // The background picks current first, then answered, then unanswered.
            boolean answered = answers.containsKey(questions.get(position).getId());
            number.setBackgroundResource(position == current ? R.drawable.bg_question_current
                    : answered ? R.drawable.bg_question_answered : R.drawable.bg_question_unanswered);
            // The position is read from the holder when the tap happens, not when the row is
            // bound.
            number.setOnClickListener(v -> showQuestion(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            // One number for each question across all sections.
            return questions.size();
        }
    }
}
