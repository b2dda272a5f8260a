/*
 * Shows one student's result for one batch test: the test details, marks, grades, time taken and
 * ranks for the first and last attempt, peer-challenge cards and a shareable score card. onCreate
 * reads the test, the batch and an "ongoing" flag from the intent, binds views and asks the
 * presenter for stats. The presenter answers through onTestStatsFetched, which builds either the
 * ongoing layout or the completed layout and then the share card. The test and batch fields are
 * set once in onCreate and read by every later step, and the reattempt flow writes an attempt
 * count into test. Click handlers open solutions, the leaderboard, deeplinks, the peer-challenge
 * web view (whose return triggers a stats refetch) or a reattempt through the presenter, and
 * onTestLinkFetched picks the screen that runs the test.
 */
package co.valmera.app.ui.student.testdetails;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import co.valmera.app.R;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.analytics.AnalyticsHelper;
import co.valmera.app.data.analytics.events.Analytics;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.leaderboard.WhatsAppSharingContent;
import co.valmera.app.data.model.peerchallenge.FooterCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.student.StudentTestStats;
import co.valmera.app.data.model.tests.student.StudentTestStatsv2;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.app.ui.common.appSharability.data.TemplateData;
import co.valmera.app.ui.common.leaderboard.LeaderBoardActivity;
import co.valmera.app.ui.common.utils.ViewUtils;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.student.peerchallenge.PeerChallengeWebViewActivity;
import co.valmera.app.ui.student.testdetails.givetest.WebTestActivity;
import co.valmera.app.ui.student.tests.StudentSectionAdapter;
import co.valmera.app.ui.student.tests.stats.TestStatsPresenter;
import co.valmera.app.ui.student.tests.stats.TestStatsView;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.DateUtils3;
import co.valmera.app.utils.DeeplinkNavigator;
import co.valmera.app.utils.DownloadHelper2;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.ImageLoader;

import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Acts as the presenter's TestStatsView and as the listener passed to every StudentSectionAdapter
 * it creates. Most fields are views that ButterKnife binds in injectDependencies. The card
 * sub-views below are looked up by hand in bindViews, because each done and ongoing card reuses
 * the same child ids.
 */
public class StudentTestPerformanceActivity extends BaseActivity implements TestStatsView, StudentSectionAdapter.Listener {

    /**
     * Injected in injectDependencies and attached to this view there. Every stats fetch, time
     * format, attempt rule and user or organisation lookup goes through it.
     */
    @Inject
    public TestStatsPresenter<TestStatsView> presenter;

    /**
     * Used only to read the user hash that replaces the {hash} placeholder in the
     * challenge-a-friend URL.
     */
    @Inject
    public DataManager dataManager;

    @BindView(R.id.ll_offline_label)
    public LinearLayout ll_offline_label;

    @BindView(R.id.cv_first_attempt_ongoing)
    public View cv_first_attempt_ongoing;

    @BindView(R.id.cv_last_attempt_ongoing)
    public View cv_last_attempt_ongoing;

    @BindView(R.id.cv_first_attempt_done)
    public View cv_first_attempt_done;

    @BindView(R.id.cv_last_attempt_done)
    public View cv_last_attempt_done;

    @BindView(R.id.btn_reattempt_test)
    public Button btnReattemptTest;

    @BindView(R.id.ll_online_label)
    public LinearLayout ll_online_label;

    @BindView(R.id.ll_done_test)
    public LinearLayout ll_done_test;

    @BindView(R.id.ll_ongoing_test)
    public LinearLayout ll_ongoing_test;

    @BindView(R.id.ll_practice_label)
    public LinearLayout ll_practice_label;

    @BindView(R.id.tv_rank)
    public TextView tvRank;

    @BindView(R.id.iv_rank)
    public ImageView ivRank;

    @BindView(R.id.ll_rank)
    public LinearLayout llRank;

    @BindView(R.id.tv_points)
    public TextView tvPoints;

    @BindView(R.id.iv_points)
    public ImageView ivPoints;

    @BindView(R.id.ll_points)
    public LinearLayout llPoints;

    @BindView(R.id.text_rank)
    public TextView textRank;

    @BindView(R.id.text_points)
    public TextView textPoints;

    @BindView(R.id.rl_win_points)
    public RelativeLayout rlWinPoints;

    @BindView(R.id.ll_absent_1)
    public LinearLayout llAbsent1;

    @BindView(R.id.ll_absent_2)
    public LinearLayout llAbsent2;

    @BindView(R.id.ll_absent_3)
    public LinearLayout llAbsent3;

    @BindView(R.id.tv_absent_title_1)
    public TextView tvAbsentTitle1;

    @BindView(R.id.tv_absent_title_2)
    public TextView tvAbsentTitle2;

    @BindView(R.id.tv_absent_title_3)
    public TextView tvAbsentTitle3;

    @BindView(R.id.rv_sections_done_last_attempt)
    public RecyclerView rv_sections_done_last_attempt;

    @BindView(R.id.rv_sections_done_first_attempt)
    public RecyclerView rv_sections_done_first_attempt;

    @BindView(R.id.rv_sections_ongoing_last_attempt)
    public RecyclerView rv_sections_ongoing_last_attempt;

    @BindView(R.id.ll_attempts_left)
    public LinearLayout llAttemptsLeft;

    @BindView(R.id.rv_sections_ongoing_first_attempt)
    public RecyclerView rv_sections_ongoing_first_attempt;

    @BindView(R.id.ll_challenges_card)
    public CardView ll_challenges_card;

    @BindView(R.id.iv_win_points)
    public ImageView ivWinPoints;

    @BindView(R.id.tv_button_points_text)
    public TextView tvButtonPointsText;

    @BindView(R.id.rl_button_text)
    public RelativeLayout rl_button_text;

    @BindView(R.id.tv_how)
    public TextView tvHow;

    @BindView(R.id.rl_background_image)
    public RelativeLayout rlBackgroundImage;

    @BindView(R.id.iv_bottom_points)
    public ImageView ivBottomPoints;

    @BindView(R.id.iv_next)
    public ImageView ivNext;

    @BindView(R.id.tv_scoreboard)
    public TextView tvScoreboard;

    @BindView(R.id.tv_missing_out)
    public TextView tvMissingOut;

    @BindView(R.id.button_container)
    public RelativeLayout button_container;

    @BindView(R.id.tv_label_result)
    public TextView tv_label_result;

    @BindView(R.id.button)
    public Button button;

    @BindView(R.id.empty_done_test)
    public CardView cvEmptyDone;

    @BindView(R.id.tv_challenges)
    public TextView tv_challenges;

    @BindView(R.id.tv_label_first_ongoing)
    public TextView tv_label_first_ongoing;

    @BindView(R.id.tv_label_last_ongoing)
    public TextView tv_label_last_ongoing;

    @BindView(R.id.tv_label_first_done)
    public TextView tv_label_first_done;

    @BindView(R.id.tv_label_last_done)
    public TextView tv_label_last_done;

    @BindView(R.id.cl_share_whatsapp)
    public ConstraintLayout clShareWhatsapp;

    @BindView(R.id.tv_share_whatsapp)
    public TextView tv_share_whatsapp;

    @BindView(R.id.ll_share_whatsapp_button)
    public LinearLayout llShareWhatsAppButton;

    @BindView(R.id.tv_org_name)
    public TextView tvOrgName;

    @BindView(R.id.tv_footer_subtitle)
    public TextView tvFooterSubtitle;

    @BindView(R.id.tv_title_1)
    public TextView tvTitle1;

    @BindView(R.id.iv_logo)
    public ImageView ivLogo;

    @BindView(R.id.tv_title_2)
    public TextView tvTitle2;

    @BindView(R.id.tv_title_3)
    public TextView tvTitle3;

    @BindView(R.id.tv_title_4)
    public TextView tvTitle4;



    @BindView(R.id.tv_max_marks)
    public TextView tvMaxMarks;



    @BindView(R.id.cv_share_content)
    public CardView cvShareContent;

    @BindView(R.id.tv_label_absent)
    public TextView tvAbsentLabel;


    @BindView(R.id.iv_share)
    public ImageView ivShare;

    @BindView(R.id.tv_title_5)
    public TextView tvTitle5;

    @BindView(R.id.tv_title_6)
    public TextView tvTitle6;

    @BindView(R.id.iv_bg)
    public ImageView bgImage;

    @BindView(R.id.cv_sections_done_first_attempt)
    public View cv_sections_done_first_attempt;

    @BindView(R.id.cv_sections_done_last_attempt)
    public View cv_sections_done_last_attempt;

    @BindView(R.id.cv_sections_ongoing_first_attempt)
    public View cv_sections_ongoing_first_attempt;

    @BindView(R.id.cv_sections_ongoing_last_attempt)
    public View cv_sections_ongoing_last_attempt;

    @BindView(R.id.tv_win_points)
    public TextView tvWinPoints;

    @BindView(R.id.tv_assignee_name)
    public TextView tv_assignee_name;

    @BindView(R.id.tv_test_date)
    public TextView tv_test_date;

    @BindView(R.id.tv_test_name)
    public TextView tv_test_name;

    @BindView(R.id.tv_test_time)
    public TextView tv_test_time;




    /**
     * Children of the four attempt cards, filled by bindViews. Because the first and last cards
     * share child ids, each lookup must start from its own card view, never from the activity.
     */
    public TextView lastObtainedMarks, lastMaxMarks, lastTimeTaken, lastObtainedGrade, lastAvgGrade, lastObtainedRank, projectedRank, rankLabel,
            ongoingFirstMarks, ongoingFirstMaxMarks, ongoingFirstTimeTaken, ongoingFirstGrade,
            ongoingLastMarks, ongoingLastMaxMarks, ongoingLastTimeTaken, ongoingLastGrade;
    public TextView firstAvgGrade, obtainedMarks, timeTaken, avgTimeTaken;
    public TextView maxMarks, firstObtainedRankText;
    public TextView firstOngoingObtainedGrade, highestMaxMarks, highestObtainedMarks;
    public Button viewSolFirst, viewSolLast, viewSolFirstOngoing, viewSolLastOngoing;
    public LinearLayout llDoneRankFirst, llDoneRankLast;
    public RelativeLayout rlStudentTestTime;

    /**
     * Parcelables from the intent, always non-null once onCreate passes its check. Every later
     * method dereferences them without checking.
     */
    public TestBaseModel test;
    public BatchBaseModel batch;
    /**
     * True only when the caller set the extra. It is one of the conditions in onTestStatsFetched
     * that chooses the ongoing layout over the completed one.
     */
    public boolean isOngoing = false;

    @BindView(R.id.tv_reattempts_left)
    public TextView tvReattemptsLeft;
    /**
     * Intent extra key for isOngoing. Callers must use this key, because onCreate reads the flag
     * with a default of false.
     */
    public static String PARAM_IS_ONGOING_KEY = "PARAM_IS_ONGOING";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_test_performance);

        // The screen cannot work without both parcelables, so it shows an error and closes before
        // any injection or view binding. No later code runs for that instance.
        if (getIntent() == null || getIntent().getParcelableExtra("param_test") == null || getIntent().getParcelableExtra("param_batch_details") == null) {
            showMessage(R.string.error_showing_stats_exclamation_try_again);
            finish();
        } else {
            test = getIntent().getParcelableExtra("param_test");

            // Each of the three timestamps goes through formatDate, which passes the same ISO
            // pattern as both arguments. This happens before setupTestInfo formats the start and
            // end times for display.
            test.setStartTime(formatDate(test.getStartTime()));
            test.setEndTime(formatDate(test.getEndTime()));
            test.setResultTime(formatDate(test.getResultTime()));

            batch = getIntent().getParcelableExtra("param_batch_details");
            isOngoing = getIntent().getBooleanExtra(PARAM_IS_ONGOING_KEY, false);

            // Injection must come first: it sets presenter and binds the ButterKnife views that
            // setupViews and every later callback use.
            injectDependencies();
            setupViews();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow, enabled in setupToolbar, is handled here. It closes the
        // screen instead of navigating to a parent.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public final void injectDependencies() {
        getActivityComponent().inject(this);
        setUnbinder(ButterKnife.bind(this));
        presenter.attachView(this);
    }

    /**
     * The toolbar id comes from the co.valmera.kconcept R class, and the title is the fixed
     * test-details string, not the test name.
     */
    public final void setupToolbar() {
        Toolbar toolbar = findViewById(co.valmera.kconcept.R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.test_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * rlStudentTestTime is found inside the first done card by bindViews, so this must run after
     * bindViews. Offline tests hide that time row.
     */
    public final void setupTestInfo() {
        if (test.getTestType() == AppConstants.TestType.Offline.getValue()) {
            rlStudentTestTime.setVisibility(View.GONE);
        } else {
            rlStudentTestTime.setVisibility(View.VISIBLE);
        }
        tv_test_name.setText(test.getTestName());
        tv_assignee_name.setText(getString(R.string.by_person, test.getTutorName()));
        tv_test_date.setVisibility(View.GONE);
        // At most one of the three type labels is visible, the one whose TestType matches the
        // test. A type outside these three leaves all labels hidden.
        ll_online_label.setVisibility(ViewUtils.visibilityOf(test.getTestType() == AppConstants.TestType.Online.getValue()));
        ll_offline_label.setVisibility(ViewUtils.visibilityOf(test.getTestType() == AppConstants.TestType.Offline.getValue()));
        ll_practice_label.setVisibility(ViewUtils.visibilityOf(test.getTestType() == AppConstants.TestType.Practice.getValue()));

        // The time line depends on the type. A CLP_CMS online or practice test shows "start to
        // end", any other online or practice test shows only the end, and every other type,
        // offline included, shows only the start.
        if (test.getTestType() == AppConstants.TestType.Online.getValue() || test.getTestType() == AppConstants.TestType.Practice.getValue()) {
            if(test.getOnlineTestType() == AppConstants.OnlineTestType.CLP_CMS.getValue()) {
                tv_test_time.setText(getString(R.string.label_xs_to_xs, presenter.formatTime(test.getStartTime()), presenter.formatTime(test.getEndTime())));
            } else {
                tv_test_time.setText(getString(R.string.label_ends_at_xs, presenter.formatTime(test.getEndTime())));
            }
        } else {
            tv_test_time.setText(getString(R.string.label_starts_at_xs, presenter.formatTime(test.getStartTime())));
        }
    }

    /**
     * Fills the hand-held card fields. In each done card the field named maxMarks (or
     * lastObtainedMarks) holds the tv_obtained_marks view and gets the scored marks, while
     * obtainedMarks (or lastMaxMarks) holds tv_max_marks and gets the " /max" text.
     */
    @SuppressLint("CutPasteId")
    public final void bindViews() {
        obtainedMarks = cv_first_attempt_done.findViewById(co.valmera.kconcept.R.id.tv_max_marks);
        maxMarks = this.cv_first_attempt_done.findViewById(R.id.tv_obtained_marks);
        highestObtainedMarks = this.cv_first_attempt_done.findViewById(R.id.tv_highest_obtained_marks);
        highestMaxMarks = this.cv_first_attempt_done.findViewById(R.id.tv_highest_max_marks);
        timeTaken = this.cv_first_attempt_done.findViewById(co.valmera.kconcept.R.id.tv_time_taken);
        this.avgTimeTaken = this.cv_first_attempt_done.findViewById(co.valmera.kconcept.R.id.tv_avg_time_taken);
        this.firstOngoingObtainedGrade = this.cv_first_attempt_done.findViewById(co.valmera.kconcept.R.id.tv_obtained_grade);
        this.firstAvgGrade = this.cv_first_attempt_done.findViewById(R.id.tv_avg_grade);
        this.viewSolFirst = this.cv_first_attempt_done.findViewById(co.valmera.kconcept.R.id.btn_view_sol);
        // Looked up inside the first done card, not the activity root. setupTestInfo toggles this
        // view directly.
        rlStudentTestTime = cv_first_attempt_done.findViewById(R.id.rl_student_test_time);
        llDoneRankFirst = cv_first_attempt_done.findViewById(R.id.ll_done_rank);
        firstObtainedRankText = this.cv_first_attempt_done.findViewById(co.valmera.kconcept.R.id.tv_obtained_rank);

        lastMaxMarks = this.cv_last_attempt_done.findViewById(co.valmera.kconcept.R.id.tv_max_marks);
        lastTimeTaken = this.cv_last_attempt_done.findViewById(co.valmera.kconcept.R.id.tv_time_taken);
        lastObtainedGrade = this.cv_last_attempt_done.findViewById(co.valmera.kconcept.R.id.tv_obtained_grade);
        lastAvgGrade = this.cv_last_attempt_done.findViewById(R.id.tv_avg_grade);
        this.viewSolLast = this.cv_last_attempt_done.findViewById(co.valmera.kconcept.R.id.btn_view_sol);

        lastObtainedMarks = this.cv_last_attempt_done.findViewById(R.id.tv_obtained_marks);
        // Only the last done card's projected-rank and rank-label views are kept.
        // onTestStatsFetched fills them when both attempts have a rank.
        projectedRank = this.cv_last_attempt_done.findViewById(co.valmera.kconcept.R.id.tv_obtained_rank_projected);
        rankLabel = this.cv_last_attempt_done.findViewById(R.id.tv_rank_label);

        llDoneRankLast = cv_last_attempt_done.findViewById(R.id.ll_done_rank);
        lastObtainedRank = this.cv_last_attempt_done.findViewById(co.valmera.kconcept.R.id.tv_obtained_rank);


        // The ongoing cards use their own "_ongoing" ids. The same id is searched in the first and
        // the last card to get separate views.
        ongoingFirstMarks = this.cv_first_attempt_ongoing.findViewById(R.id.tv_obtained_marks_ongoing);
        ongoingFirstMaxMarks = this.cv_first_attempt_ongoing.findViewById(R.id.tv_max_marks_ongoing);

        ongoingFirstTimeTaken = this.cv_first_attempt_ongoing.findViewById(R.id.tv_time_taken_ongoing);
        ongoingFirstGrade = this.cv_first_attempt_ongoing.findViewById(R.id.tv_obtained_grade_ongoing);
        this.viewSolFirstOngoing = this.cv_first_attempt_ongoing.findViewById(R.id.btn_view_sol_ongoing);

        ongoingLastMarks = this.cv_last_attempt_ongoing.findViewById(R.id.tv_obtained_marks_ongoing);
        ongoingLastMaxMarks = this.cv_last_attempt_ongoing.findViewById(R.id.tv_max_marks_ongoing);

        ongoingLastTimeTaken = this.cv_last_attempt_ongoing.findViewById(R.id.tv_time_taken_ongoing);
        ongoingLastGrade = this.cv_last_attempt_ongoing.findViewById(R.id.tv_obtained_grade_ongoing);
        this.viewSolLastOngoing = this.cv_last_attempt_ongoing.findViewById(R.id.btn_view_sol_ongoing);
    }

    /**
     * The call order is required: views are bound, then the toolbar and the static test info are
     * drawn, and then stats are requested. The result comes back later through onTestStatsFetched
     * or showEmptyStats.
     */
    public final void setupViews() {
        bindViews();
        setupToolbar();
        setupTestInfo();
        presenter.fetchTestStats(test.getBatchTestId(), batch.getBatchCode());
    }

    /**
     * Each of the three server cards is optional, and a null card hides its views. The scoreboard
     * card has two modes: with neither info block it shows a "missing out" heading and a
     * scoreboard link, and otherwise it shows rank and points blocks plus an optional footer link.
     */
    public final void setupChallenges(ScoreBoardSummary challengesCard, FooterCard canWinCard, FooterCard challengeFriendCTA) {
        if (challengesCard !=null) {
            tv_challenges.setVisibility(View.VISIBLE);
            ll_challenges_card.setVisibility(View.VISIBLE);
            tv_challenges.setText(challengesCard.getTitle());
            ScoreBoardCard scoreBoardCard = challengesCard.getScoreboardCard();
            if (scoreBoardCard != null) {
                // Both info blocks absent selects the "missing out" mode. This branch reads
                // getCta() and its text and colour, and uses the fixed hex colour as the default
                // next to the server colour.
                if (scoreBoardCard.getInfo() == null && scoreBoardCard.getInfo2() ==null) {
                    rlWinPoints.setVisibility(View.GONE);
                    tvScoreboard.setVisibility(View.VISIBLE);
                    llRank.setVisibility(View.GONE);
                    llPoints.setVisibility(View.GONE);
                    tvMissingOut.setVisibility(View.VISIBLE);
                    tvMissingOut.setText(scoreBoardCard.getHeading());
                    ImageLoader.setTextColor(tvMissingOut, scoreBoardCard.getHeadingColor(), "#009AE0");
                    ImageLoader.loadBackground(rlBackgroundImage, scoreBoardCard.getBackgroundUrl());
                    tvScoreboard.setText(scoreBoardCard.getCta().getText() );
                    ImageLoader.setTextColor(tvScoreboard, scoreBoardCard.getCta().getTextColor(), "#009AE0");
                    tvScoreboard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Analytics is logged before navigation. trackEvent swallows its own
                            // errors, so a tracking failure never blocks the deeplink.
                            trackEvent("Scoreboard click", batch);
                            if (scoreBoardCard.getCta().getDeeplink() != null) {
                                DeeplinkModel deeplinkData = scoreBoardCard.getCta().getDeeplink();
                                DeeplinkNavigator.INSTANCE.openDeeplink(StudentTestPerformanceActivity.this, deeplinkData, null);
                            }
                        }
                    });
                } else {
                    // Rank and points are shown independently. For example, a card with only info2
                    // shows the points block and hides the rank block.
                    tvScoreboard.setVisibility(View.GONE);
                    if (scoreBoardCard.getInfo() != null) {
                        llRank.setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(ivRank, scoreBoardCard.getInfo().getIcon(), ContextCompat.getDrawable(this, R.drawable.ic_rank));
                        tvRank.setText(scoreBoardCard.getInfo().getSubHeading());
                        textRank.setText(scoreBoardCard.getInfo().getHeading());
                    } else {
                        llRank.setVisibility(View.GONE);
                    }
                    if (scoreBoardCard.getInfo2() != null) {
                        llPoints.setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(ivPoints, scoreBoardCard.getInfo2().getIcon(), ContextCompat.getDrawable(this, R.drawable.ic_price_cut));
                        tvPoints.setText(scoreBoardCard.getInfo2().getSubHeading());
                        textPoints.setText(scoreBoardCard.getInfo2().getHeading());
                    } else {
                        llPoints.setVisibility(View.GONE);
                    }
                    // The footer row is the "view all challenges" link. Its click listener reads
                    // the footer again when clicked and opens its deeplink only if one is present.
                    if (scoreBoardCard.getFooter() != null) {
                        rlWinPoints.setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(ivBottomPoints, scoreBoardCard.getFooter().getLeftIcon(), ContextCompat.getDrawable(this, R.drawable.ic_flag_circle));
                        ImageLoader.loadImage(ivNext, scoreBoardCard.getFooter().getRightIcon(), ContextCompat.getDrawable(this, R.drawable.ic_navigate_next_black));
                        tvWinPoints.setText(scoreBoardCard.getFooter().getText());
                        ImageLoader.setTextColor(tvWinPoints, scoreBoardCard.getFooter().getTextColor(), "#000000" );
                        rlWinPoints.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                trackEvent("View all challenges click", batch);
                                if (scoreBoardCard.getFooter().getDeeplink() != null) {
                                    DeeplinkModel deeplinkData = scoreBoardCard.getFooter().getDeeplink();
                                    DeeplinkNavigator.INSTANCE.openDeeplink(StudentTestPerformanceActivity.this, deeplinkData, null);
                                }
                            }
                        });
                    } else {
                        rlWinPoints.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            tv_challenges.setVisibility(View.GONE);
            ll_challenges_card.setVisibility(View.GONE);
        }

        // The challenge-a-friend button opens the peer-challenge web view only when the CTA
        // carries a deeplink. The URL comes from the deeplink's first parameter.
        if (challengeFriendCTA != null) {
            button_container.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            button.setText(challengeFriendCTA.getText());
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    trackEvent("Challenge more friends click", batch);
                    if (challengeFriendCTA.getDeeplink() != null) {
                        String url = challengeFriendCTA.getDeeplink().getParamOne();
                        // Substitute the user's hash placeholder in the challenge URL
                        if (url != null && url.contains("{hash}")) {
                            // String.replace swaps every occurrence of {hash}, not only the first
                            // one.
                            url = url.replace( "{hash}", dataManager.getHash());
                        }
                        Intent peerChallengeIntent = new Intent(StudentTestPerformanceActivity.this, PeerChallengeWebViewActivity.class);
                        peerChallengeIntent.putExtra("PARAM_URL", url);
                        peerChallengeIntent.putExtra("PARAM_TEST_NAME", test.getTestName());
                        peerChallengeIntent.putExtra("PARAM_TITLE", batch.getName());
                        // Request code 1231 is the one onActivityResult checks to refetch stats,
                        // so the challenge cards reflect any challenge made in the web view.
                        startActivityForResult(peerChallengeIntent, 1231);
                    }
                }
            });
        } else {
            button_container.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        }
        // The can-win row shows an icon and a text. The "how" link appears only when the card
        // carries the won, lost and not-attempted counts that showChallengeResult displays.
        if (canWinCard != null) {
            rl_button_text.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(ivWinPoints, canWinCard.getLeftIcon(), ContextCompat.getDrawable(this, R.drawable.ic_win_points));
            tvButtonPointsText.setText(canWinCard.getText());
            ImageLoader.setTextColor(tvButtonPointsText, canWinCard.getTextColor(), "#000000");
            if (canWinCard.getHow() != null) {
                tvHow.setVisibility(View.VISIBLE);
                tvHow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackEvent("How challenge works click", batch);
                        showChallengeResult(canWinCard.getHow().getIfWon(), canWinCard.getHow().getIfLost(), canWinCard.getHow().getWhenNotAttempted());
                    }
                });
            } else {
                tvHow.setVisibility(View.GONE);
            }
        } else {
            rl_button_text.setVisibility(View.GONE);
        }

    }

    @Override
    public void onSectionsUpdated() {

    }

    @Override
    public void refreshStats() {

    }

    @Override
    public void onTestStatsFetched(StudentTestStatsv2 studentTestStats) {
        setupChallenges(studentTestStats.getChallengesCard(), studentTestStats.getCanWinCard(), studentTestStats.getChallengeFriendCTA());
        StudentTestStats statsFirst = studentTestStats.getFirstAttempt();
        StudentTestStats statsLast = studentTestStats.getLastAttempt();
        // The result label is shown only when the server sends a non-empty text.
        if (DateUtils2.isNotEmpty(studentTestStats.getResultLabel())) {
            tv_label_result.setText(studentTestStats.getResultLabel());
            tv_label_result.setVisibility(View.VISIBLE);
        } else {
            tv_label_result.setVisibility(View.GONE);
        }
        // The ongoing layout needs all of these: the caller's ongoing flag, an attempted test, and
        // an online or practice type. Every other case, offline tests included, falls through to
        // the completed layout.
        if (isOngoing && test != null && test.getIsAttempted() == AppConstants.YesNoFlag.YES.getValue() && (test.getTestType() == AppConstants.TestType.Online.getValue() || test.getTestType() == AppConstants.TestType.Practice.getValue())) {
            // Ongoing view for an attempted online or practice test
            ll_ongoing_test.setVisibility(View.VISIBLE);
            ll_done_test.setVisibility(View.GONE);
            tv_label_first_done.setVisibility(View.GONE);
            tv_label_last_done.setVisibility(View.GONE);

            // A null first attempt hides both the card and its section list instead of leaving
            // stale values in them.
            if (statsFirst != null) {
                cv_first_attempt_ongoing.setVisibility(View.VISIBLE);
                // A null score means the student was absent: the marks text becomes the absent
                // string, the max-marks view is hidden and the grade is "-".
                if (statsFirst.getScoredMarks() == null) {
                    ongoingFirstMarks.setText(R.string.absent);
                    ongoingFirstMaxMarks.setVisibility(View.GONE);
                    ongoingFirstGrade.setText("-");
                } else {
                    // Marks use two decimals in the device locale. For example, 45.5 out of 60
                    // shows "45.50" and " /60.00", with a comma as separator in locales that use
                    // one.
                    ongoingFirstMarks.setText(String.format(Locale.getDefault(), "%.2f", statsFirst.getScoredMarks()));
                    if (statsFirst.getMaxMarks() != null) {
                        ongoingFirstMaxMarks.setText(String.format(Locale.getDefault(), " /%.2f", statsFirst.getMaxMarks()));
                    } else {
                        ongoingFirstMaxMarks.setText(" / -");
                    }
                    if (DateUtils2.isNotEmpty(statsFirst.getStudentObtainedGrade())) {
                        ongoingFirstGrade.setText(statsFirst.getStudentObtainedGrade().toUpperCase());
                    } else {
                        ongoingFirstGrade.setText("-");
                    }
                }

                if (DateUtils2.isNotEmpty(statsFirst.getStudentTimeTaken()))  {
                    ongoingFirstTimeTaken.setText(String.valueOf(DateUtils2.formatTimeTaken(statsFirst.getStudentTimeTaken(), this)));
                } else {
                    ongoingFirstTimeTaken.setText("-");
                }

                if (TextUtils.isEmpty(statsFirst.getSolutionUrl())) {
                    viewSolFirstOngoing.setVisibility(View.GONE);
                } else {
                    viewSolFirstOngoing.setVisibility(View.VISIBLE);
                }
                // The listener is attached even when the button is hidden, and the lambda keeps
                // this statsFirst for when it is clicked.
                viewSolFirstOngoing.setOnClickListener(view ->
                        openFirstOngoingSolution(statsFirst, view));
                // An adapter is created only for a non-empty list. An empty or null list hides the
                // whole sections card.
                if (statsFirst.getSectionsList() != null && statsFirst.getSectionsList().size() > 0) {
                    cv_sections_ongoing_first_attempt.setVisibility(View.VISIBLE);
                    StudentSectionAdapter testAdapter = new StudentSectionAdapter(this, statsFirst.getSectionsList(), false, true, this);
                    rv_sections_ongoing_first_attempt.setAdapter(testAdapter);
                } else {
                    cv_sections_ongoing_first_attempt.setVisibility(View.GONE);
                }

            } else {
                cv_first_attempt_ongoing.setVisibility(View.GONE);
                cv_sections_ongoing_first_attempt.setVisibility(View.GONE);
            }

            // The first/last labels appear only when a last attempt exists, because with one
            // attempt there is nothing to tell apart.
            if (statsLast != null) {
                tv_label_first_ongoing.setVisibility(View.VISIBLE);
                tv_label_last_ongoing.setVisibility(View.VISIBLE);
                cv_last_attempt_ongoing.setVisibility(View.VISIBLE);

                if (statsLast.getScoredMarks() == null) {
                    ongoingLastMarks.setText(R.string.absent);
                    ongoingLastMaxMarks.setVisibility(View.GONE);
                    ongoingLastGrade.setText("-");
                } else {
                    ongoingLastMarks.setText(String.format(Locale.getDefault(), "%.2f", statsLast.getScoredMarks()));
                    if (statsLast.getMaxMarks() != null) {
                        ongoingLastMaxMarks.setText(String.format(Locale.getDefault(), " /%.2f", statsLast.getMaxMarks()));
                    } else {
                        ongoingLastMaxMarks.setText(" / -");
                    }
                    if (DateUtils2.isNotEmpty(statsLast.getStudentObtainedGrade())) {
                        ongoingLastGrade.setText(statsLast.getStudentObtainedGrade().toUpperCase());
                    } else {
                        ongoingLastGrade.setText("-");
                    }
                }

                if (DateUtils2.isNotEmpty(statsLast.getStudentTimeTaken()))  {
                    ongoingLastTimeTaken.setText(String.valueOf(DateUtils2.formatTimeTaken(statsLast.getStudentTimeTaken(), this)));
                } else {
                    ongoingLastTimeTaken.setText("-");
                }

                if (TextUtils.isEmpty(statsLast.getSolutionUrl())) {
                    viewSolLastOngoing.setVisibility(View.GONE);
                } else {
                    viewSolLastOngoing.setVisibility(View.VISIBLE);
                }
                viewSolLastOngoing.setOnClickListener(view ->
                        openLastOngoingSolution(statsLast, view));

                if (statsLast.getSectionsList() != null && statsLast.getSectionsList().size() > 0) {
                    cv_sections_ongoing_last_attempt.setVisibility(View.VISIBLE);
                    StudentSectionAdapter testAdapter = new StudentSectionAdapter(this, statsLast.getSectionsList(), false, true, this);
                    rv_sections_ongoing_last_attempt.setAdapter(testAdapter);
                } else {
                    cv_sections_ongoing_last_attempt.setVisibility(View.GONE);
                }
            } else {
                cv_last_attempt_ongoing.setVisibility(View.GONE);
                cv_sections_ongoing_last_attempt.setVisibility(View.GONE);
                tv_label_first_ongoing.setVisibility(View.GONE);
                tv_label_last_ongoing.setVisibility(View.GONE);
            }
            // The button starts invisible, keeping its space, and the attempt rule below decides
            // whether it shows.
            this.btnReattemptTest.setVisibility(View.INVISIBLE);
            // With unlimited attempts the count is forced to -1, which the branch below treats as
            // "reattempt without a count". The mutation stays on test, so onReattemptClick later
            // reports the same value.
            if (presenter.isUnlimitedAttempts()) {
                test.setNumberOfAttempts(-1L);
            }
            // The count is read after the unlimited override, so the three cases are: -1 gives a
            // button with no counter, 0 gives neither, and any other value, e.g. 2, shows the
            // counter text with 2 and the button.
            if (test.getNumberOfAttempts() == -1) {
                llAttemptsLeft.setVisibility(View.GONE);
                this.btnReattemptTest.setVisibility(View.VISIBLE);
                this.btnReattemptTest.setText(R.string.label_reattempt_test);
            } else if (test.getNumberOfAttempts() == 0) {
                // No more reattempt for this test
                this.btnReattemptTest.setVisibility(View.GONE);
                llAttemptsLeft.setVisibility(View.GONE);
            } else {
                // Show how many attempts are left
                llAttemptsLeft.setVisibility(View.VISIBLE);
                tvReattemptsLeft.setVisibility(View.VISIBLE);
                tvReattemptsLeft.setText(getString(R.string.label_msg_you_have_x_attempt_before_deadline, test.getNumberOfAttempts()));
                this.btnReattemptTest.setVisibility(View.VISIBLE);
                this.btnReattemptTest.setText(R.string.label_reattempt_test);
            }

            // Bound even when the button is hidden. A visible button always leads to
            // onReattemptClick.
            this.btnReattemptTest.setOnClickListener(this::onReattemptClick);

        } else {
            // The completed layout always hides the ongoing labels and the attempts-left row,
            // because reattempting is not offered here.
            ll_ongoing_test.setVisibility(View.GONE);
            ll_done_test.setVisibility(View.VISIBLE);
            tv_label_first_ongoing.setVisibility(View.GONE);
            tv_label_last_ongoing.setVisibility(View.GONE);
            llAttemptsLeft.setVisibility(View.GONE);

            // Completed view
            if (statsFirst != null) {
                cv_first_attempt_done.setVisibility(View.VISIBLE);
                if (statsFirst.getScoredMarks() == null) {
                    maxMarks.setText(R.string.absent);
                    obtainedMarks.setVisibility(View.GONE);
                    firstOngoingObtainedGrade.setText("-");
                } else {
                    // The scored marks go into the maxMarks field and the " /max" text into
                    // obtainedMarks, which match the tv_obtained_marks and tv_max_marks views
                    // bound in bindViews.
                    maxMarks.setText(String.format(Locale.getDefault(), "%.2f", statsFirst.getScoredMarks()));
                    if (statsFirst.getMaxMarks() != null) {
                        obtainedMarks.setText(String.format(Locale.getDefault(), " /%.2f", statsFirst.getMaxMarks()));
                    } else {
                        obtainedMarks.setText(" / -");
                    }
                    if (DateUtils2.isNotEmpty(statsFirst.getStudentObtainedGrade())) {
                        firstOngoingObtainedGrade.setText(statsFirst.getStudentObtainedGrade().toUpperCase());
                    } else {
                        firstOngoingObtainedGrade.setText("-");
                    }
                }

                // A rank of 0 means no rank, so the rank row is hidden and its text set to "-".
                if (statsFirst.getRank() != 0) {
                    llDoneRankFirst.setVisibility(View.VISIBLE);
                    firstObtainedRankText.setText(String.valueOf(statsFirst.getRank()));
                } else {
                    llDoneRankFirst.setVisibility(View.GONE);
                    firstObtainedRankText.setText("-");
                }
                // The highest-score row pairs the best marks in the batch with the same attempt's
                // max marks. For example, 58.0 and 60.0 show "58.00" and " /60.00".
                if (statsFirst.getMaxScoredMarks() != null) {
                    highestObtainedMarks.setText(String.format(Locale.getDefault(), "%.2f", statsFirst.getMaxScoredMarks()));
                } else {
                    highestObtainedMarks.setText("-");
                }
                if (statsFirst.getMaxMarks() != null) {
                    highestMaxMarks.setText(String.format(Locale.getDefault(), " /%.2f", statsFirst.getMaxMarks()));
                } else {
                    highestMaxMarks.setText(" /-");
                }

                if (DateUtils2.isNotEmpty(statsFirst.getStudentTimeTaken())) {
                    timeTaken.setText(String.valueOf(DateUtils2.formatTimeTaken(statsFirst.getStudentTimeTaken(), this)));
                } else {
                    timeTaken.setText("-");
                }
                if (DateUtils2.isNotEmpty(statsFirst.getAvgTimeTaken()))  {
                    avgTimeTaken.setText(String.valueOf(DateUtils2.formatTimeTaken(statsFirst.getAvgTimeTaken(), this)));
                } else {
                    avgTimeTaken.setText("-");
                }
                if (DateUtils2.isNotEmpty(statsFirst.getAvgGrade())) {
                    firstAvgGrade.setText(statsFirst.getAvgGrade().toUpperCase());
                } else {
                    firstAvgGrade.setText("-");
                }


                // Offline tests have no solution page, so the first card's button becomes a
                // leaderboard link. It is shown only when the student has a rank.
                if (test.getTestType() == AppConstants.TestType.Offline.getValue()) {
                    if (statsFirst.getRank() == 0) {
                        viewSolFirst.setVisibility(View.GONE);
                    } else {
                        viewSolFirst.setVisibility(View.VISIBLE);
                    }
                    viewSolFirst.setText(R.string.label_view_leaderboard);
                    // A test id of -1 leaves the button without a click listener, so a visible
                    // leaderboard button does nothing until a valid id arrives.
                    if (studentTestStats.getTestId() != -1) {
                        viewSolFirst.setOnClickListener(view ->
                                openLeaderboard(studentTestStats, view));
                    }
                } else {
                    // For online and practice tests the button opens the solution page, and only
                    // when a solution URL exists.
                    if (TextUtils.isEmpty(statsFirst.getSolutionUrl())) {
                        viewSolFirst.setVisibility(View.GONE);
                    } else {
                        viewSolFirst.setVisibility(View.VISIBLE);
                        viewSolFirst.setOnClickListener(view ->
                                openFirstSolution(statsFirst, view));
                    }
                }

                if (statsFirst.getSectionsList() != null && statsFirst.getSectionsList().size() > 0) {
                    cv_sections_done_first_attempt.setVisibility(View.VISIBLE);
                    StudentSectionAdapter testAdapter = new StudentSectionAdapter(this, statsFirst.getSectionsList(), false, true, this);
                    rv_sections_done_first_attempt.setAdapter(testAdapter);
                } else {
                    cv_sections_done_first_attempt.setVisibility(View.GONE);
                }
            } else {
                cv_first_attempt_done.setVisibility(View.GONE);
                cv_sections_done_first_attempt.setVisibility(View.GONE);
            }

            if (statsLast != null) {
                cv_last_attempt_done.setVisibility(View.VISIBLE);
                tv_label_first_done.setVisibility(View.VISIBLE);
                tv_label_last_done.setVisibility(View.VISIBLE);

                if (statsLast.getScoredMarks() == null) {
                    lastObtainedMarks.setText(R.string.absent);
                    lastMaxMarks.setVisibility(View.GONE);
                    lastObtainedGrade.setText("-");
                } else {
                    lastObtainedMarks.setText(String.format(Locale.getDefault(), "%.2f", statsLast.getScoredMarks()));
                    if (statsLast.getMaxMarks() != null) {
                        lastMaxMarks.setText(String.format(Locale.getDefault(), " /%.2f", statsLast.getMaxMarks()));
                    } else {
                        lastMaxMarks.setText(" / -");
                    }
                    if (DateUtils2.isNotEmpty(statsLast.getStudentObtainedGrade())) {
                        lastObtainedGrade.setText(statsLast.getStudentObtainedGrade().toUpperCase());
                    } else {
                        lastObtainedGrade.setText("-");
                    }
                }

                if (DateUtils2.isNotEmpty(statsLast.getStudentTimeTaken()))  {
                    lastTimeTaken.setText(String.valueOf(DateUtils2.formatTimeTaken(statsLast.getStudentTimeTaken(), this)));
                } else {
                    lastTimeTaken.setText("-");
                }

                if (DateUtils2.isNotEmpty(statsLast.getAvgGrade())) {
                    lastAvgGrade.setText(statsLast.getAvgGrade().toUpperCase());
                } else {
                    lastAvgGrade.setText("-");
                }

                if (TextUtils.isEmpty(statsLast.getSolutionUrl())) {
                    viewSolLast.setVisibility(View.GONE);
                } else {
                    viewSolLast.setVisibility(View.VISIBLE);
                }

                // Same rank rule as the first card: 0 hides the rank row.
                if (statsLast.getRank() != 0) {
                    llDoneRankLast.setVisibility(View.VISIBLE);
                    lastObtainedRank.setText(String.valueOf(statsLast.getRank()));
                } else {
                    llDoneRankLast.setVisibility(View.GONE);
                    lastObtainedRank.setText("-");
                }

                viewSolLast.setOnClickListener(view ->
                        openLastSolution(statsLast, view));

                if (statsLast.getSectionsList() != null && statsLast.getSectionsList().size() > 0) {
                    cv_sections_done_last_attempt.setVisibility(View.VISIBLE);
                    StudentSectionAdapter testAdapter = new StudentSectionAdapter(this, statsLast.getSectionsList(), false, true, this);
                    rv_sections_done_last_attempt.setAdapter(testAdapter);
                } else {
                    cv_sections_done_last_attempt.setVisibility(View.GONE);
                }
            } else {
                cv_last_attempt_done.setVisibility(View.GONE);
                cv_sections_done_last_attempt.setVisibility(View.GONE);
                tv_label_first_done.setVisibility(View.GONE);
                tv_label_last_done.setVisibility(View.GONE);
            }

            // The projected rank compares the two attempts' ranks and sits in the last card's rank
            // area. It needs both attempts and both ranks non-zero.
            if (statsFirst != null && statsLast != null) {
                try {
                    rankLabel.setText(R.string.projected_rank);
                    if (statsFirst.getRank() == 0 || statsLast.getRank() == 0) {
                        // Skip when either rank is missing
                    } else {
                        projectedRank.setVisibility(View.VISIBLE);
                        // A lower rank number is better, so first minus last is the improvement.
                        // First 10 and last 4 give 6 with an up arrow; first 3 and last 7 give -4,
                        // shown as 4 with a down arrow; equal ranks set no text or arrow here.
                        int rankDiff = statsFirst.getRank() - statsLast.getRank();
                        if (rankDiff > 0) {
                            projectedRank.setText(String.valueOf(rankDiff));
                            projectedRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
                        } else if (rankDiff != 0) {
                            projectedRank.setText(String.valueOf(rankDiff * -1));
                            projectedRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                        }
                    }
                } catch (Exception e) {
                    projectedRank.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            // The reattempt button is not offered in the completed view
            this.btnReattemptTest.setVisibility(View.INVISIBLE);
        }

        // The share card is built only when the server sends shareability data. Its button style
        // follows the user's share-enabled flag: a generic share look when enabled, and a WhatsApp
        // look otherwise.
        AppSharingData appSharingData = studentTestStats.getShareabilityData();

        if (appSharingData != null) {
            if (presenter.getUserDetails().getIsShareEnabled() == AppConstants.YesNoFlag.YES.getValue()) {
                llShareWhatsAppButton.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_btn_primary));
                ivShare.setImageResource(R.drawable.ic_share_white);
                tv_share_whatsapp.setText(getString(R.string.share));
            } else {
                llShareWhatsAppButton.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_btn_share_whatsapp));
                ivShare.setImageResource(R.drawable.ic_whatsapp_outline_iv);
                tv_share_whatsapp.setText(getString(R.string.share_on_whatsapp));
            }
            clShareWhatsapp.setVisibility(View.VISIBLE);

            // The organisation name and icon are copied into the template before the template's
            // fields are drawn. That is why the org-name check further down normally finds a
            // value.
            TemplateData templateData = appSharingData.getTemplateData();

            if (templateData != null) {
                templateData.setOrgName(presenter.getOrganisation().getOrgName());
                templateData.setAppIconUrl(presenter.getOrganisation().getAppIconUrl());
                if (appSharingData.getTextColor() != null) {
                    tvOrgName.setTextColor(Color.parseColor(appSharingData.getTextColor()));
                    tvFooterSubtitle.setTextColor(Color.parseColor(appSharingData.getTextColor()));
                }
                if (templateData.getBgImageUrl() != null) {
                    Glide.with(this).load(templateData.getBgImageUrl()).into(bgImage);
                }

                if (templateData.getLogoUrl() != null) {
                    Glide.with(this).load(templateData.getLogoUrl()).into(ivLogo);
                }

                // One title colour is applied to all six titles and the max-marks text of the
                // shared card.
                if (templateData.getTitleColor() != null) {
                    tvTitle1.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvTitle2.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvTitle3.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvTitle4.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvMaxMarks.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvTitle5.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvTitle6.setTextColor(Color.parseColor(templateData.getTitleColor()));
                }

                if (test.getTestName() != null) {
                    tvTitle2.setText(test.getTestName());
                }

                // The first attempt is written first and the last attempt second, so when both
                // exist the last attempt's marks, max marks and rank are the ones shown on the
                // card.
                if (statsFirst != null) {
                    if (statsFirst.getScoredMarks() != null) {
                        tvTitle4.setText(statsFirst.getScoredMarks().toString());
                    }
                }

                if (statsLast != null) {
                    if (statsLast.getScoredMarks() != null) {
                        tvTitle4.setText(statsLast.getScoredMarks().toString());
                    }
                }

                if (statsFirst != null) {
                    if (statsFirst.getMaxMarks() != null) {
                        // These values use the Double's toString, not the two-decimal format of
                        // the cards. For example, 60.0 shows " / 60.0".
                        tvMaxMarks.setText(" / " + statsFirst.getMaxMarks().toString());
                    }
                }

                if (statsLast != null) {
                    if (statsLast.getMaxMarks() != null) {
                        tvMaxMarks.setText(" / " + statsLast.getMaxMarks().toString());
                    }
                }

                if (statsFirst != null) {
                    if (statsFirst.getRank() != 0) {
                        tvTitle6.setText(String.valueOf(statsFirst.getRank()));
                    }
                }

                if (statsLast != null) {
                    if (statsLast.getRank() != 0) {
                        tvTitle6.setText(String.valueOf(statsLast.getRank()));
                    }
                }

                if (templateData.getOrgName() != null) {
                    tvOrgName.setText(templateData.getOrgName());
                }

                if (templateData.getFooterSubtitle() != null) {
                    tvFooterSubtitle.setText(templateData.getFooterSubtitle());
                }
            }
            // Sharing draws cvShareContent into a bitmap when clicked, so the card must already be
            // filled and laid out.
            llShareWhatsAppButton.setOnClickListener(view ->
                    shareScoreCard(appSharingData, view));
        } else {
            clShareWhatsapp.setVisibility(View.GONE);
        }



        // The empty state appears only when the response has no challenge cards, no attempts and
        // no result time. Otherwise the cards drawn above stand.
        if (studentTestStats.getChallengesCard() == null && studentTestStats.getCanWinCard() == null &&
                studentTestStats.getChallengeFriendCTA() == null && studentTestStats.getFirstAttempt() == null &&
                studentTestStats.getLastAttempt() == null && studentTestStats.getResultTime() == null)
        {
            // Only an offline test that has shareability data keeps the layout's own absent label.
            // Every other empty case gets the "marks not uploaded yet" text.
            boolean showShareButton = test.getTestType() == AppConstants.TestType.Offline.getValue()
                    && studentTestStats.getShareabilityData() != null;
            showEmptyStats(showShareButton);
        }
    }

    /**
     * Analytics is wrapped so that a failure in batch or test getters or in tracking is logged and
     * the test still opens. The attempts-left value is -1 for unlimited tests, because
     * onTestStatsFetched wrote -1 into test.
     */
    private void onReattemptClick(View view) {
        try {
            HashMap<String, Object> eventAttributes = new HashMap<>();
            eventAttributes.put("ACTION", "Online test attempt click");
            eventAttributes.put("batchId", batch.getBatchId());
            eventAttributes.put("batchCode", batch.getBatchCode());
            eventAttributes.put("batchTestId", test.getBatchTestId());
            eventAttributes.put("noOfAttemptsLeft", test.getNumberOfAttempts());
            AnalyticsHelper.INSTANCE.track(eventAttributes, this);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        presenter.openTest(test);
    }


    private void openLastOngoingSolution(StudentTestStats statsLast, View view) {
        startActivity(new Intent(this, CMSWebviewActivity.class).putExtra("PARAM_CMS_URL", statsLast.getSolutionUrl()));
    }

    private void openFirstOngoingSolution(StudentTestStats statsFirst, View view) {
        startActivity(new Intent(this, CMSWebviewActivity.class).putExtra("PARAM_CMS_URL", statsFirst.getSolutionUrl()));
    }

    /**
     * The leaderboard is limited to this batch. It receives the batch test id from the intent and
     * the test id and limit from the stats response.
     */
    private void openLeaderboard(StudentTestStatsv2 studentTestStats, View view) {
        startActivity(new Intent(this, LeaderBoardActivity.class)
                .putExtra("PARAM_BATCH_TEST_ID", test.getBatchTestId())
                .putExtra("PARAM_TYPE", "TYPE_BATCH_ONLY")
                .putExtra("PARAM_TEST_ID", studentTestStats.getTestId())
                .putExtra("PARAM_LIMIT", studentTestStats.getLimit()));
    }

    private void openFirstSolution(StudentTestStats statsFirst, View view) {
        startActivity(new Intent(this, CMSWebviewActivity.class).putExtra("PARAM_CMS_URL", statsFirst.getSolutionUrl()));
    }

    private void openLastSolution(StudentTestStats statsLast, View view) {
        startActivity(new Intent(this, CMSWebviewActivity.class).putExtra("PARAM_CMS_URL", statsLast.getSolutionUrl()));
    }

    /**
     * The shared image is cvShareContent at its current size, because 0 and 0 skip the re-measure
     * in getViewBitmap. A non-null sharing info with generic share true uses the system share
     * path; anything else goes to WhatsApp.
     */
    private void shareScoreCard(AppSharingData appSharingData, View view) {
        trackTestEvent("shareability_share_on_whatsapp_score_card_click");
        Bitmap bitmap = getViewBitmap(cvShareContent, 0, 0);
        if (presenter.getSharingInfo() != null && ViewUtils.isTrue(presenter.getSharingInfo().getIsGenericShare())) {
            DownloadHelper2.INSTANCE.shareBitmap(bitmap, this, appSharingData.getShareText());
        }
        else {
            DownloadHelper2.INSTANCE.shareOnWhatsApp(
                    this,
                    new WhatsAppSharingContent(bitmap, appSharingData.getShareText())
            );
        }
    }

    /**
     * Sends the batch test id under the "test_id" key with a fixed screen name. Errors are logged,
     * not thrown, so sharing continues.
     */
    public final void trackTestEvent(String event) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("test_id", test.getBatchTestId());
            params.put("screen_name", "test_stats_screen");
            Analytics.INSTANCE.track(event, params, this);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Width and height are in units that DownloadHelper2.toPx converts. When either is 0 or less,
     * the view keeps its last measured size, which must be above zero because Bitmap.createBitmap
     * rejects a zero width or height.
     */
    public Bitmap getViewBitmap(View v, int width, int height) {
        if (width > 0 && height > 0) {
            DownloadHelper2 module = DownloadHelper2.INSTANCE;
            v.measure(View.MeasureSpec.makeMeasureSpec(module.toPx(width), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(module.toPx(height), View.MeasureSpec.EXACTLY));
        }
        // Laying out at the origin makes the draw below start at the bitmap's top-left corner.
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = v.getBackground();
        // The background is painted first and the view on top of it.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        }
        v.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Shows the won, lost and not-attempted counts in a bottom sheet. Both the close icon and the
     * apply button only dismiss it.
     */
    public final void showChallengeResult(int won, int lost, int notAttempted) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        // Inflated with a null parent because the dialog becomes its parent in setContentView.
        View view = getLayoutInflater().inflate(R.layout.layout_challenge_work_bottom_sheet, null);
        Button btsApply = view.findViewById(co.valmera.kconcept.R.id.tv_apply);
        ImageView close = view.findViewById(R.id.ivClose);
        TextView tvWon = view.findViewById(R.id.tvWon);
        TextView tvLost = view.findViewById(R.id.tvLost);
        TextView tvNotAttempted = view.findViewById(R.id.tvNotAttempted);
        tvWon.setText(String.valueOf(won));
        tvLost.setText(String.valueOf(lost));
        tvNotAttempted.setText(String.valueOf(notAttempted));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btsApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Shows the placeholder card for a test with no stats and relabels its columns by type.
     * Practice hides the third column and calls the second "time taken"; online uses time taken
     * and average time taken; offline keeps the layout's own titles.
     */
    @Override
    public void showEmptyStats(boolean showShareButton) {
        this.cvEmptyDone.setVisibility(View.VISIBLE);
        if (test.getTestType() == AppConstants.TestType.Practice.getValue()) {
            llAbsent3.setVisibility(View.GONE);
            tvAbsentTitle2.setText(R.string.time_taken);
        } else if (test.getTestType() == AppConstants.TestType.Online.getValue()) {
            tvAbsentTitle2.setText(R.string.time_taken);
            tvAbsentTitle3.setText(R.string.avg_time_taken);
        }

        // When showShareButton is true the label keeps its layout text; either way the label is
        // made visible.
        if (!showShareButton)
             tvAbsentLabel.setText(R.string.marks_not_uploaded_yet);

        tvAbsentLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses the screen that runs the test. ProProfs links open WebTestActivity; otherwise a null
     * or YES native flag opens the instructions screen with the test id and CMS token, and a NO
     * flag opens the URL in the CMS web view.
     */
    @Override
    public void onTestLinkFetched(TestLinkModel.TestLink testLink, TestBaseModel testBaseModel) {
        if (testLink.getOnlineTestType() == AppConstants.OnlineTestType.PRO_PROFS.getValue()) {
            startActivityForResult(new Intent(this, WebTestActivity.class)
                    .putExtra("PARAM_TEST", testBaseModel)
                    .putExtra("PARAM_URL", testLink.getUrl()), 1324);
            // This screen closes on every path once the test screen has been started.
            finish();
        } else {
            if (testLink.getIsNative() == null || testLink.getIsNative().intValue() == AppConstants.YesNoFlag.YES.getValue()) {
                startActivity(new Intent(this, InstructionsActivity.class)
                        .putExtra("PARAM_TEST_ID", testLink.getTestId())
                        .putExtra("PARAM_CMS_ACT", testLink.getCmsAccessToken()));
            } else {
                startActivity(new Intent(this, CMSWebviewActivity.class)
                        .putExtra("PARAM_CMS_URL", testLink.getUrl()));
            }
            finish();
        }
    }

    @Override
    public void onBatchStatsFetched(BatchStats batchStats, boolean nextExists) {

    }

    @Override
    public void goBack() {
        onBackPressed();
    }

    /**
     * Batch fields and a fixed screen name go into every challenge-card event. Any exception is
     * logged so the calling click handler still runs its navigation.
     */
    public final void trackEvent(String action, BatchBaseModel batchBaseModel) {
        try {
            HashMap<String, Object> eventAttributes = new HashMap<>();
            eventAttributes.put("ACTION", action);
            eventAttributes.put("batchId", batchBaseModel.getBatchId());
            eventAttributes.put("batchCode", batchBaseModel.getBatchCode());
            eventAttributes.put("batchName", batchBaseModel.getName());
            eventAttributes.put("batchCategory", batchBaseModel.getCategoryName());
            eventAttributes.put("batchSubject", batchBaseModel.getSubjectName());
            eventAttributes.put("batchCourse", batchBaseModel.getCourseName());
            eventAttributes.put("Screen name", "test_tab");
            AnalyticsHelper.INSTANCE.track(eventAttributes, this);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Only the peer-challenge request code triggers a refetch, whatever its result code. The
     * refetch uses the same batch test id and batch code as setupViews.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1231) {
            presenter.fetchTestStats(test.getBatchTestId(), batch.getBatchCode());
        }
    }

    /**
     * Passes the same ISO-8601 pattern with milliseconds and a literal Z as both arguments to the
     * shared formatter.
     */
    public final String formatDate(String strDate) {
        return DateUtils3.formatter.format(strDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }
}
