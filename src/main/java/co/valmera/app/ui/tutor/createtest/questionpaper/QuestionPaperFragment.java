/*
 * Collects a practice test's question paper and marking on one screen and hands them to the host
 * activity. Files are picked through the system document picker and copied into the cache, or a
 * question range is chosen on the CMS question bank page. The total marks field and either files
 * or a range must be present before onNext reports every value to the activity, which must
 * implement QuestionPaperListener. When a test is given, its total marks, attempts and bank range
 * prefill the fields.
 */
package co.valmera.app.ui.tutor.createtest.questionpaper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.data.network.config.AppUrls;
import co.valmera.app.utils.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A practice test's question paper: its files, marks for each right and wrong answer, total
 * marks and attempts.
 */
public class QuestionPaperFragment extends Fragment {
    /**
     * The request code the file picker is started with and that onActivityResult checks.
     */
    public static final int REQUEST_FILE = 2201;

    /**
     * The test giving screen answers the set... names, the test updating screen the on... ones.
     */
    public interface QuestionPaperListener {
        /**
         * Every method has an empty default, so an activity implements only what it needs; onNext
         * and openQuestionBank call the methods of both screens.
         */
        default void setTotalMarks(double totalMarks) {
        }

        default void setPassMarks(double passMarks) {
        }

        default void setNegativeMarks(double negativeMarks) {
        }

        default void setAttempts(int attempts) {
        }

        default void setAttachments(ArrayList<Attachment> attachments) {
        }

        default void onAttachmentsNext() {
        }

        default void openCmsWebview(String webViewUrl, int startValue, int endValue) {
        }

        default void openCmsUrl(String url) {
        }

        default void onQuestionPaperDone() {
        }

        default void onTotalMarksChanged(double totalMarks) {
        }

        default void onCorrectMarksChanged(double correctMarks) {
        }

        default void onIncorrectMarksChanged(double incorrectMarks) {
        }

        default void onAttachmentsChanged(ArrayList<Attachment> attachments) {
        }

        default void onTotalQuestionsChanged(int totalQuestions) {
        }
    }

    private final ArrayList<Attachment> attachments = new ArrayList<>();
    private TestBaseModel test;
    private double correctMarks;
    private double incorrectMarks;
    private int totalQuestions;
    private EditText totalMarks;
    private EditText passMarks;
    private EditText negativeMarks;
    private EditText attempts;
    private TextView files;
    /**
     * True once a bank range is chosen or the test came from the bank; it lets onNext proceed
     * without files.
     */
    private boolean bankRange;

    public static QuestionPaperFragment newInstance(BatchBaseModel batch) {
        return new QuestionPaperFragment();
    }

    public static QuestionPaperFragment newInstance(BatchBaseModel batch, TestBaseModel test, boolean isUpdate, int editable,
                                                    ArrayList<Attachment> attachments, double correctMarks,
                                                    double incorrectMarks, int totalQuestions) {
        QuestionPaperFragment fragment = new QuestionPaperFragment();
        if (attachments != null) {
            // The list is copied into the fragment's own, so later changes to the caller's list do
            // not reach it; null leaves it empty.
            fragment.attachments.addAll(attachments);
        }
        fragment.test = test;
        fragment.correctMarks = correctMarks;
        fragment.incorrectMarks = incorrectMarks;
        fragment.totalQuestions = totalQuestions;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_paper, container, false);
        totalMarks = view.findViewById(R.id.et_total_marks);
        passMarks = view.findViewById(R.id.et_pass_marks);
        negativeMarks = view.findViewById(R.id.et_negative_marks);
        attempts = view.findViewById(R.id.et_attempts);
        files = view.findViewById(R.id.tv_files);
        view.findViewById(R.id.btn_add_file).setOnClickListener(v -> requireActivity().startActivityForResult(
                new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), REQUEST_FILE));
        view.findViewById(R.id.btn_next).setOnClickListener(v -> onNext());
        view.findViewById(R.id.btn_question_bank).setOnClickListener(v -> openQuestionBank(view));
        // A test is made from the bank's questions; one made so is edited on the bank's page for its range
        boolean fromBank = test != null && test.getCmsStart() != null && test.getCmsEnd() != null;
        // Shown for a new test or one made from the bank; hidden for a file-based test.
        view.findViewById(R.id.ll_question_bank).setVisibility(test == null || fromBank ? View.VISIBLE : View.GONE);
        if (fromBank) {
            bankRange = true;
            ((EditText) view.findViewById(R.id.et_cms_start)).setText(String.valueOf(test.getCmsStart()));
            ((EditText) view.findViewById(R.id.et_cms_end)).setText(String.valueOf(test.getCmsEnd()));
        }
        if (test != null) {
            totalMarks.setText(String.valueOf(test.getMaxMarks()));
            // The negative marks field shows the incorrectMarks given to newInstance, not a value
            // from the test.
            negativeMarks.setText(String.valueOf(incorrectMarks));
            attempts.setText(String.valueOf(test.getNumberOfAttempts()));
        }
        // Run here because showFiles does nothing until the files view exists.
        showFiles();
        return view;
    }

    /**
     * A file picked for the paper is copied here, to be uploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode != REQUEST_FILE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // Only the part after the last slash is kept: a segment a/b/paper.pdf gives paper.pdf, and
        // a null segment becomes the name null. Two picks with the same name share one cache file,
        // and the later copy overwrites the earlier.
        String name = new File(String.valueOf(uri.getLastPathSegment())).getName();
        File file = new File(requireContext().getCacheDir(), "question-papers/" + name);
        // Creates the question-papers folder under the cache directory on first use.
        file.getParentFile().mkdirs();
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the copy.
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            attachments.add(new Attachment(file.getPath(), "", 0));
            showFiles();
        } catch (Exception e) {
            ErrorLogger.logException(e);
            Toast.makeText(getContext(), R.string.file_could_not_be_read, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An uploaded file takes the place of the local one it came from.
     */
    public void updateAttachment(Attachment attachment) {
        // Matches on local path and replaces every entry that has it; no match leaves the list as
        // it was. The incoming attachment's local path must be non-null, since equals is called on
        // it.
        for (int i = 0; i < attachments.size(); i++) {
            if (attachment.getLocalPath().equals(attachments.get(i).getLocalPath())) {
                attachments.set(i, attachment);
            }
        }
        showFiles();
    }

    private void showFiles() {
        // Null before onCreateView, when newInstance has filled attachments but no view exists
        // yet.
        if (files == null) {
            return;
        }
        StringBuilder names = new StringBuilder();
        for (Attachment attachment : attachments) {
            // A file the server already holds has no local path: it shows by its address
            names.append(TextUtils.isEmpty(attachment.getLocalPath()) ? attachment.getUrl()
                    : new File(attachment.getLocalPath()).getName()).append('\n');
        }
        // Names are newline-joined and the trailing newline trimmed; an empty list shows the
        // no-files text.
        files.setText(names.length() == 0 ? getString(R.string.no_files_yet) : names.toString().trim());
    }

    /**
     * Blank or unparsable text counts as 0: 12.5 gives 12.5, abc gives 0.
     */
    private static double number(EditText field) {
        String text = field.getText().toString().trim();
        try {
            return TextUtils.isEmpty(text) ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The CMS's question bank page shows the questions numbered start to end, which the test then
     * takes.
     */
    private void openQuestionBank(View view) {
        // Casting truncates, so 2.9 is question 2.
        int start = (int) number(view.findViewById(R.id.et_cms_start));
        int end = (int) number(view.findViewById(R.id.et_cms_end));
        // Needs start at least 1 and end not below it: 3 to 3 passes, 5 to 3 is refused.
        if (start < 1 || end < start) {
            Toast.makeText(getContext(), R.string.enter_question_range, Toast.LENGTH_SHORT).show();
            return;
        }
        String url = AppUrls.getBaseUrl() + "cms/question-bank?start=" + start + "&end=" + end;
        bankRange = true;
        // A test being edited records the new range on itself too.
        if (test != null) {
            test.setCmsRange(start, end);
        }
        QuestionPaperListener listener = (QuestionPaperListener) requireActivity();
        // Both calls go out; each host activity answers the one it overrides.
        listener.openCmsWebview(url, start, end);
        listener.openCmsUrl(url);
    }

    /**
     * The paper needs a file, or the bank's range, and its total marks. The bank page's return to
     * the listing comes here too.
     */
    public void onNext() {
        double total = number(totalMarks);
        // Blank, zero, negative or unparsable total marks all read as at most 0 and stop here.
        if (total <= 0) {
            Toast.makeText(getContext(), R.string.enter_total_marks, Toast.LENGTH_SHORT).show();
            return;
        }
        if (attachments.isEmpty() && !bankRange) {
            Toast.makeText(getContext(), R.string.add_question_paper, Toast.LENGTH_SHORT).show();
            return;
        }
        // At least 1 attempt: blank gives 1, and 2.7 gives 2 after the cast.
        int attemptCount = (int) Math.max(1, number(attempts));
        QuestionPaperListener listener = (QuestionPaperListener) requireActivity();
        // Each value goes to the methods of both screens, so either host activity gets the full
        // set.
        listener.setTotalMarks(total);
        listener.onTotalMarksChanged(total);
        listener.setPassMarks(number(passMarks));
        listener.setNegativeMarks(number(negativeMarks));
        listener.onCorrectMarksChanged(correctMarks);
        listener.onIncorrectMarksChanged(number(negativeMarks));
        listener.onTotalQuestionsChanged(totalQuestions);
        listener.setAttempts(attemptCount);
        // Each listener call gets its own copy of the list, so later picks here do not change what
        // was handed over.
        listener.setAttachments(new ArrayList<>(attachments));
        listener.onAttachmentsChanged(new ArrayList<>(attachments));
        listener.onAttachmentsNext();
        listener.onQuestionPaperDone();
    }
}
