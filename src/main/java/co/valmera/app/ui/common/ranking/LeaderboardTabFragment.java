/*
 * Shows one tab of a leaderboard screen. It reads its mode and ids from the fragment arguments,
 * asks LeaderboardPresenter for the ranks, and fills a RecyclerView plus a summary line with the
 * user's own rank. The result is kept in leaderboard and ranks, and loaded stops repeat requests
 * unless refreshData is forced. reportShareState tells a host that implements OnShareStateListener
 * whether sharing applies, and getShareContent turns the visible view and the user's rank into
 * content to share. refreshData does nothing until setupViews has injected and attached the
 * presenter.
 */
package co.valmera.app.ui.common.ranking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.leaderboard.Leaderboard;
import co.valmera.app.data.model.leaderboard.WhatsAppSharingContent;
import co.valmera.app.ui.base.BaseFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.inject.Inject;

/**
 * One leaderboard tab: the ranks of a test in the batch (BATCH) or across the institute
 * (INSTITUTE), or of a course's subjective test (COURSE), with the signed-in student's own rank,
 * which can be shared.
 */
public class LeaderboardTabFragment extends BaseFragment implements LeaderboardView {

    private static final String ARG_SOURCE = "ARG_SOURCE";
    private static final String ARG_TEST_ID = "ARG_TEST_ID";
    private static final String ARG_BATCH_TEST_ID = "ARG_BATCH_TEST_ID";
    private static final String ARG_LIMIT = "ARG_LIMIT";
    private static final String ARG_CONTENT_ID = "ARG_CONTENT_ID";
    private static final String ARG_COURSE_ID = "ARG_COURSE_ID";
    /**
     * Shows up to two decimals and drops trailing zeros: 45.0 shows as "45", 45.5 as "45.5", and
     * 45.678 as "45.68".
     */
    private static final DecimalFormat MARKS = new DecimalFormat("0.##");

    @Inject
    public LeaderboardPresenter<LeaderboardView> presenter;

    private TextView tvMyRank;
    private TextView tvEmpty;
    private RecyclerView rvRanks;
    /**
     * Backs RankAdapter. onLeaderboardLoaded refills this same list in place, so the adapter never
     * needs a new reference.
     */
    private final ArrayList<Leaderboard.Rank> ranks = new ArrayList<>();
    private Leaderboard leaderboard;
    /**
     * Becomes true after the first successful load, and setupViews resets it when the view is
     * rebuilt.
     */
    private boolean loaded;
    /**
     * Turns true once refreshData runs while the fragment is resumed and never goes back to false.
     * It gates share reports from INSTITUTE tabs.
     */
    private boolean selected;

    /**
     * Tells the screen whether this tab has something to share.
     */
    public interface OnShareStateListener {
        /**
         * The second flag is false only from INSTITUTE tabs, which report only after being
         * selected. Every other source passes true.
         */
        void onShareVisibilityChanged(boolean visible, boolean checkCurrentTab);
    }

    private static LeaderboardTabFragment withArgs(Bundle args) {
        LeaderboardTabFragment fragment = new LeaderboardTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * -1 marks an id or limit that does not apply, and it is sent to the server unchanged.
     */
    private static Bundle args(String source, int testId, int batchTestId, int limit) {
        Bundle args = new Bundle();
        args.putString(ARG_SOURCE, source);
        args.putInt(ARG_TEST_ID, testId);
        args.putInt(ARG_BATCH_TEST_ID, batchTestId);
        args.putInt(ARG_LIMIT, limit);
        return args;
    }

    /**
     * These factories are instance methods, so calling one needs an existing fragment. Each
     * returns a new fragment and leaves the one it was called on untouched.
     */
    public LeaderboardTabFragment newBatchTab(String source, int testId, int batchTestId) {
        return withArgs(args(source, testId, batchTestId, -1));
    }

    public LeaderboardTabFragment newInstituteTab(String source, int testId) {
        return withArgs(args(source, testId, -1, -1));
    }

    public LeaderboardTabFragment newBatchOnly(int limit, String source, int testId, int batchTestId) {
        return withArgs(args(source, testId, batchTestId, limit));
    }

    /**
     * The presence of ARG_CONTENT_ID is what later makes refreshData send the course request.
     * testId and batchTestId stay -1.
     */
    public LeaderboardTabFragment newCourseFragment(int limit, int contentId, int courseId, String source) {
        Bundle args = args(source, -1, -1, limit);
        args.putInt(ARG_CONTENT_ID, contentId);
        args.putInt(ARG_COURSE_ID, courseId);
        return withArgs(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leaderboard_tab, container, false);
    }

    @Override
    protected void setupViews(View view) {
        getActivityComponent().inject(this);
        // Must come before refreshData, which returns early while the view is not attached.
        presenter.attachView(this);
        tvMyRank = view.findViewById(R.id.tv_my_rank);
        tvEmpty = view.findViewById(R.id.tv_empty);
        rvRanks = view.findViewById(R.id.rv_leaderboard);
        rvRanks.setLayoutManager(new LinearLayoutManager(getContext()));
        rvRanks.setAdapter(new RankAdapter());
        // A rebuilt view starts with an empty adapter, so the refreshData call below must fetch
        // again.
        loaded = false;
        refreshData(false);
    }

    /**
     * Loads the ranks the first time, or again when forced.
     */
    public void refreshData(boolean force) {
        // This is the only place selected is set. A tab refreshed before it is resumed stays
        // unselected.
        if (isResumed()) {
            selected = true;
        }
        // Calls before setupViews, when the presenter is still null, or after onDestroyView has
        // detached it, are ignored.
        if (presenter == null || !presenter.isViewAttached()) {
            return;
        }
        // Once loaded, a refresh that is not forced sends no request and only reports the share
        // state again.
        if (loaded && !force) {
            reportShareState();
            return;
        }
        Bundle args = requireArguments();
        // Course tabs are told apart by ARG_CONTENT_ID alone. Test tabs send ARG_SOURCE as the
        // type and may send -1 for batchTestId and limit.
        if (args.containsKey(ARG_CONTENT_ID)) {
            presenter.fetchCourseLeaderboard(args.getInt(ARG_COURSE_ID), args.getInt(ARG_CONTENT_ID), args.getInt(ARG_LIMIT));
        } else {
            presenter.fetchLeaderboard(args.getInt(ARG_TEST_ID), getShareSource(), args.getInt(ARG_BATCH_TEST_ID),
                    args.getInt(ARG_LIMIT));
        }
    }

    @Override
    public void onLeaderboardLoaded(Leaderboard leaderboard) {
        loaded = true;
        this.leaderboard = leaderboard;
        ranks.clear();
        // The leaderboard and its ranks must be non-null here.
        ranks.addAll(leaderboard.getRanks());
        rvRanks.getAdapter().notifyDataSetChanged();
        // The empty message shows only when there are no rows. The my-rank line below is set
        // either way.
        tvEmpty.setVisibility(ranks.isEmpty() ? View.VISIBLE : View.GONE);
        Leaderboard.Rank mine = leaderboard.getMyRank();
        // Without a rank for the user, the line shows only the total number of students.
        if (mine != null) {
            tvMyRank.setText(getString(R.string.your_rank_x_of_y, mine.getRank(), leaderboard.getTotalStudents()));
        } else {
            tvMyRank.setText(getString(R.string.students_ranked_x, leaderboard.getTotalStudents()));
        }
        reportShareState();
    }

    private void reportShareState() {
        // Nothing is reported before the first load, or when the host does not implement the
        // listener.
        if (getActivity() instanceof OnShareStateListener && leaderboard != null) {
            // Sharing is offered only when the user has a rank.
            boolean visible = leaderboard.getMyRank() != null;
            // An INSTITUTE tab reports only once it has been selected. Every other source reports
            // on each load and each unforced refresh.
            if ("INSTITUTE".equals(getShareSource())) {
                if (selected) {
                    ((OnShareStateListener) getActivity()).onShareVisibilityChanged(visible, false);
                }
            } else {
                ((OnShareStateListener) getActivity()).onShareVisibilityChanged(visible, true);
            }
        }
    }

    public String getShareSource() {
        return requireArguments().getString(ARG_SOURCE);
    }

    /**
     * A picture of the tab and a line with the student's rank.
     */
    public WhatsAppSharingContent getShareContent() {
        // Draws the current view over a white fill into an ARGB_8888 bitmap. Before layout, when
        // the width or height is 0, the bitmap stays null.
        View view = getView();
        Bitmap bitmap = null;
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
        }
        // The text stays empty when there is no leaderboard or no rank for the user, so the caller
        // gets only the bitmap.
        String text = "";
        if (leaderboard != null && leaderboard.getMyRank() != null) {
            // The arguments fill share_rank_text in this order: rank, total students, test name,
            // scored marks and maximum marks, with both marks formatted by MARKS.
            text = getString(R.string.share_rank_text, leaderboard.getMyRank().getRank(), leaderboard.getTotalStudents(),
                    leaderboard.getTestName(), MARKS.format(leaderboard.getMyRank().getScoredMarks()),
                    MARKS.format(leaderboard.getMaxMarks()));
        }
        return new WhatsAppSharingContent(bitmap, text);
    }

    @Override
    public void onDestroyView() {
        // After detaching, refreshData does nothing until setupViews attaches the presenter again.
        presenter.detachView();
        super.onDestroyView();
    }

    private class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewHolder is abstract, so an empty anonymous subclass is used, and the row's views
            // are looked up at bind time.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_leaderboard_rank, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // leaderboard is set before the adapter is notified, so getMaxMarks is available for
            // every row.
            Leaderboard.Rank rank = ranks.get(position);
            Context context = holder.itemView.getContext();
            ((TextView) holder.itemView.findViewById(R.id.tv_rank)).setText(String.valueOf(rank.getRank()));
            ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(rank.isSelf()
                    ? context.getString(R.string.name_you, rank.getName()) : rank.getName());
            ((TextView) holder.itemView.findViewById(R.id.tv_marks)).setText(context.getString(R.string.marks_x_of_y,
                    MARKS.format(rank.getScoredMarks()), MARKS.format(leaderboard.getMaxMarks())));
            // The background is set in both cases because a recycled row would otherwise keep the
            // highlight from the user's own row.
            holder.itemView.setBackgroundResource(rank.isSelf() ? R.color.rank_self : android.R.color.transparent);
        }

        @Override
        public int getItemCount() {
            return ranks.size();
        }
    }
}
