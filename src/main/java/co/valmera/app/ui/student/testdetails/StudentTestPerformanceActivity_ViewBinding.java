/*
 * Binds the views of a student test performance screen to fields of
 * StudentTestPerformanceActivity, using ButterKnife's Unbinder contract. The constructor looks up
 * each view id inside a given root view, casts it to the field's class where one is passed, and
 * writes the result straight onto the activity. The binding keeps the activity in its public
 * target field, which unbind() uses both as the object to clear and as a marker of whether
 * clearing has already happened. Calls must go constructor first, then at most one unbind(), since
 * a second unbind() throws. Each field set in the constructor is set back to null in unbind(), in
 * the same order.
 */
package co.valmera.app.ui.student.testdetails;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import co.valmera.kconcept.R;

import butterknife.internal.Utils;

/**
 * Holds no views of its own. Every bound reference lives on the activity, so code elsewhere that
 * reads those fields after unbind() gets null.
 */
public class StudentTestPerformanceActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind() runs, then null for good. unbind() reads a null
     * here as the sign that bindings were already cleared.
     */
    public StudentTestPerformanceActivity target;

    /**
     * Every lookup searches inside source, so each id must resolve to a view somewhere under that
     * root. ButterKnife's findRequiredView fails with an exception that quotes the description
     * string when nothing is found. Lookups run top to bottom, so the first missing view stops
     * construction and leaves earlier fields set and later ones untouched.
     */
    public StudentTestPerformanceActivity_ViewBinding(StudentTestPerformanceActivity target, View source) {
        // The target is stored before any lookup. If a later lookup throws, this binding still
        // points at a partly bound activity.
        this.target = target;
        // Ids here come from two R classes: the imported co.valmera.kconcept.R and the fully
        // qualified co.valmera.app.R. Changing the import or the qualifier changes which id
        // constant a line resolves to.
        target.tv_test_name = Utils.findRequiredViewAsType(source, R.id.tv_test_name, "field 'tv_test_name'", TextView.class);
        // Fields are assigned directly rather than through setters, so each one must be visible
        // from this class, which sits in the activity's package.
        target.tv_assignee_name = Utils.findRequiredViewAsType(source, R.id.tv_assignee_name, "field 'tv_assignee_name'", TextView.class);
        target.tv_test_time = Utils.findRequiredViewAsType(source, R.id.tv_test_time, "field 'tv_test_time'", TextView.class);
        target.tv_test_date = Utils.findRequiredViewAsType(source, R.id.tv_test_date, "field 'tv_test_date'", TextView.class);
        // Where a class argument is given, the found view is cast to that type, and a mismatch
        // fails with an exception naming the field. For example, if the layout put a TextView
        // under ll_online_label, the cast to LinearLayout would fail and report "field
        // 'll_online_label'".
        target.ll_online_label = Utils.findRequiredViewAsType(source, R.id.ll_online_label, "field 'll_online_label'", LinearLayout.class);
        target.ll_offline_label = Utils.findRequiredViewAsType(source, R.id.ll_offline_label, "field 'll_offline_label'", LinearLayout.class);
        target.ll_practice_label = Utils.findRequiredViewAsType(source, R.id.ll_practice_label, "field 'll_practice_label'", LinearLayout.class);
        target.ll_done_test = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.ll_done_test, "field 'll_done_test'", LinearLayout.class);
        target.ll_ongoing_test = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.ll_ongoing_test, "field 'll_ongoing_test'", LinearLayout.class);
        // findRequiredView does no cast and returns a plain View. This assignment compiles only if
        // the field's declared type is View or a supertype of it, so it cannot be narrowed to
        // CardView without also adding a class argument here.
        target.cv_first_attempt_done = Utils.findRequiredView(source, co.valmera.app.R.id.cv_first_attempt_done, "field 'cv_first_attempt_done'");
        target.cv_last_attempt_done = Utils.findRequiredView(source, co.valmera.app.R.id.cv_last_attempt_done, "field 'cv_last_attempt_done'");
        target.cv_first_attempt_ongoing = Utils.findRequiredView(source, co.valmera.app.R.id.cv_first_attempt_ongoing, "field 'cv_first_attempt_ongoing'");
        target.cv_last_attempt_ongoing = Utils.findRequiredView(source, co.valmera.app.R.id.cv_last_attempt_ongoing, "field 'cv_last_attempt_ongoing'");
        target.tv_label_first_done = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_label_first_done, "field 'tv_label_first_done'", TextView.class);
        target.tv_label_last_done = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_label_last_done, "field 'tv_label_last_done'", TextView.class);
        target.tv_label_first_ongoing = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_label_first_ongoing, "field 'tv_label_first_ongoing'", TextView.class);
        target.tv_label_last_ongoing = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_label_last_ongoing, "field 'tv_label_last_ongoing'", TextView.class);
        target.tv_label_result = Utils.findRequiredViewAsType(source, R.id.tv_label_result, "field 'tv_label_result'", TextView.class);
        // Each sections block pairs an untyped container view with a typed RecyclerView. The
        // container and its list are separate ids, and both must exist for every combination of
        // done or ongoing with first or last attempt.
        target.cv_sections_done_first_attempt = Utils.findRequiredView(source, co.valmera.app.R.id.cv_sections_done_first_attempt, "field 'cv_sections_done_first_attempt'");
        target.rv_sections_done_first_attempt = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rv_sections_done_first_attempt, "field 'rv_sections_done_first_attempt'", RecyclerView.class);
        target.cv_sections_done_last_attempt = Utils.findRequiredView(source, co.valmera.app.R.id.cv_sections_done_last_attempt, "field 'cv_sections_done_last_attempt'");
        target.rv_sections_done_last_attempt = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rv_sections_done_last_attempt, "field 'rv_sections_done_last_attempt'", RecyclerView.class);
        target.cv_sections_ongoing_first_attempt = Utils.findRequiredView(source, co.valmera.app.R.id.cv_sections_ongoing_first_attempt, "field 'cv_sections_ongoing_first_attempt'");
        target.rv_sections_ongoing_first_attempt = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rv_sections_ongoing_first_attempt, "field 'rv_sections_ongoing_first_attempt'", RecyclerView.class);
        target.cv_sections_ongoing_last_attempt = Utils.findRequiredView(source, co.valmera.app.R.id.cv_sections_ongoing_last_attempt, "field 'cv_sections_ongoing_last_attempt'");
        target.rv_sections_ongoing_last_attempt = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rv_sections_ongoing_last_attempt, "field 'rv_sections_ongoing_last_attempt'", RecyclerView.class);
        // The field name and the id differ here. The field is btnReattemptTest but the id is
        // btnAttemptTest. The description string carries the field name, so a lookup failure
        // reports the field, not the id.
        target.btnReattemptTest = Utils.findRequiredViewAsType(source, R.id.btnAttemptTest, "field 'btnReattemptTest'", Button.class);
        target.llAttemptsLeft = Utils.findRequiredViewAsType(source, R.id.llAttemptsLeft, "field 'llAttemptsLeft'", LinearLayout.class);
        target.tvReattemptsLeft = Utils.findRequiredViewAsType(source, R.id.tvReattemptsLeft, "field 'tvReattemptsLeft'", TextView.class);
        // From this block on, most ids resolve through the fully qualified R class. A view moved
        // into a layout that only the imported R class knows would stop resolving.
        target.llRank = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.llRank, "field 'llRank'", LinearLayout.class);
        target.llPoints = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.llPoints, "field 'llPoints'", LinearLayout.class);
        target.tvMissingOut = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tvMissingOut, "field 'tvMissingOut'", TextView.class);
        target.tvRank = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tvRank, "field 'tvRank'", TextView.class);
        target.tvPoints = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tvPoints, "field 'tvPoints'", TextView.class);
        target.tvScoreboard = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tvScoreboard, "field 'tvScoreboard'", TextView.class);
        target.ivRank = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.ivRank, "field 'ivRank'", ImageView.class);
        target.textRank = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.textRank, "field 'textRank'", TextView.class);
        target.textPoints = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.textPoints, "field 'textPoints'", TextView.class);
        target.ivPoints = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.ivPoints, "field 'ivPoints'", ImageView.class);
        target.rlBackgroundImage = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rlBackgroundImage, "field 'rlBackgroundImage'", RelativeLayout.class);
        target.rlWinPoints = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rlWinPoints, "field 'rlWinPoints'", RelativeLayout.class);
        target.ivBottomPoints = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.ivBottomPoints, "field 'ivBottomPoints'", ImageView.class);
        target.tvWinPoints = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tvWinPoints, "field 'tvWinPoints'", TextView.class);
        target.ivNext = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.ivNext, "field 'ivNext'", ImageView.class);
        target.tv_challenges = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_challenges, "field 'tv_challenges'", TextView.class);
        // Although the name starts with ll_, this view is cast to CardView. The layout must hold a
        // CardView under this id, not a LinearLayout.
        target.ll_challenges_card = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.ll_challenges_card, "field 'll_challenges_card'", CardView.class);
        target.button_container = Utils.findRequiredViewAsType(source, R.id.button_container, "field 'button_container'", RelativeLayout.class);
        target.rl_button_text = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.rl_button_text, "field 'rl_button_text'", RelativeLayout.class);
        // The layout must hold a Button under this id.
        target.button = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.button, "field 'button'", Button.class);
        target.ivWinPoints = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.ivWinPoints, "field 'ivWinPoints'", ImageView.class);
        target.tvButtonPointsText = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tvButtonPointsText, "field 'tvButtonPointsText'", TextView.class);
        target.tvHow = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tvHow, "field 'tvHow'", TextView.class);
        target.llShareWhatsAppButton = Utils.findRequiredViewAsType(source, R.id.llShareWhatsAppButton, "field 'llShareWhatsAppButton'", LinearLayout.class);
        target.ivShare = Utils.findRequiredViewAsType(source, R.id.ivShare, "field 'ivShare'", ImageView.class);
        target.tv_share_whatsapp = Utils.findRequiredViewAsType(source, R.id.tv_share_whatsapp, "field 'tv_share_whatsapp'", TextView.class);
        // The only ConstraintLayout binding. Its view type must stay a ConstraintLayout or a
        // subclass for the cast to succeed.
        target.clShareWhatsapp = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.clShareWhatsapp, "field 'clShareWhatsapp'", ConstraintLayout.class);
        // Bound from the id cvContent into the field cvShareContent. Renaming either side alone
        // leaves the other unchanged, and error messages will still show the field name.
        target.cvShareContent = Utils.findRequiredViewAsType(source, R.id.cvContent, "field 'cvShareContent'", CardView.class);
        target.bgImage = Utils.findRequiredViewAsType(source, R.id.bgImage, "field 'bgImage'", ImageView.class);
        target.ivLogo = Utils.findRequiredViewAsType(source, R.id.ivLogo, "field 'ivLogo'", ImageView.class);
        target.tvTitle1 = Utils.findRequiredViewAsType(source, R.id.tvTitle1, "field 'tvTitle1'", TextView.class);
        target.tvTitle2 = Utils.findRequiredViewAsType(source, R.id.tvTitle2, "field 'tvTitle2'", TextView.class);
        target.tvTitle3 = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tvTitle3, "field 'tvTitle3'", TextView.class);
        target.tvTitle4 = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tvTitle4, "field 'tvTitle4'", TextView.class);
        target.tvTitle5 = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tvTitle5, "field 'tvTitle5'", TextView.class);
        target.tvMaxMarks = Utils.findRequiredViewAsType(source, R.id.tvMaxMarks, "field 'tvMaxMarks'", TextView.class);
        target.tvTitle6 = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tvTitle6, "field 'tvTitle6'", TextView.class);
        target.tvOrgName = Utils.findRequiredViewAsType(source, R.id.tvOrgName, "field 'tvOrgName'", TextView.class);
        target.tvFooterSubtitle = Utils.findRequiredViewAsType(source, R.id.tvFooterSubtitle, "field 'tvFooterSubtitle'", TextView.class);
        // From here on the ids use snake case (cv_empty_done, ll_absent_1) while the fields use
        // camel case. The description strings follow the field names.
        target.cvEmptyDone = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.cv_empty_done, "field 'cvEmptyDone'", CardView.class);
        target.llAbsent1 = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.ll_absent_1, "field 'llAbsent1'", LinearLayout.class);
        target.llAbsent2 = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.ll_absent_2, "field 'llAbsent2'", LinearLayout.class);
        target.llAbsent3 = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.ll_absent_3, "field 'llAbsent3'", LinearLayout.class);
        target.tvAbsentTitle1 = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_absent_title_1, "field 'tvAbsentTitle1'", TextView.class);
        target.tvAbsentTitle2 = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_absent_title_2, "field 'tvAbsentTitle2'", TextView.class);
        target.tvAbsentTitle3 = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_absent_title_3, "field 'tvAbsentTitle3'", TextView.class);
        // Last lookup. Only when it succeeds has every field listed above been assigned and the
        // constructor returned normally.
        target.tvAbsentLabel = Utils.findRequiredViewAsType(source, co.valmera.app.R.id.tv_absent_label, "field 'tvAbsentLabel'", TextView.class);
    }

    /**
     * Clears every reference the constructor set, so neither this binding nor the activity keeps
     * the looked-up views. Not reentrant: the first call succeeds and any later call throws.
     */
    @Override // butterknife.Unbinder
    public void unbind() {
        // Reads the field into a local so the activity stays reachable for the nulling below, even
        // after the field itself is cleared.
        StudentTestPerformanceActivity target = this.target;
        // A null target means unbind() already ran. Failing here makes a double unbind visible
        // instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the view fields. If anything below were to throw, a repeat call would
        // still be rejected rather than running twice.
        this.target = null;
        // Each bound field is set back to null in the order it was assigned. A field added to the
        // constructor needs a matching line here, or the activity keeps that view after unbinding.
        target.tv_test_name = null;
        target.tv_assignee_name = null;
        target.tv_test_time = null;
        target.tv_test_date = null;
        target.ll_online_label = null;
        target.ll_offline_label = null;
        target.ll_practice_label = null;
        target.ll_done_test = null;
        target.ll_ongoing_test = null;
        target.cv_first_attempt_done = null;
        target.cv_last_attempt_done = null;
        target.cv_first_attempt_ongoing = null;
        target.cv_last_attempt_ongoing = null;
        target.tv_label_first_done = null;
        target.tv_label_last_done = null;
        target.tv_label_first_ongoing = null;
        target.tv_label_last_ongoing = null;
        target.tv_label_result = null;
        target.cv_sections_done_first_attempt = null;
        target.rv_sections_done_first_attempt = null;
        target.cv_sections_done_last_attempt = null;
        target.rv_sections_done_last_attempt = null;
        target.cv_sections_ongoing_first_attempt = null;
        target.rv_sections_ongoing_first_attempt = null;
        target.cv_sections_ongoing_last_attempt = null;
        target.rv_sections_ongoing_last_attempt = null;
        target.btnReattemptTest = null;
        target.llAttemptsLeft = null;
        target.tvReattemptsLeft = null;
        target.llRank = null;
        target.llPoints = null;
        target.tvMissingOut = null;
        target.tvRank = null;
        target.tvPoints = null;
        target.tvScoreboard = null;
        target.ivRank = null;
        target.textRank = null;
        target.textPoints = null;
        target.ivPoints = null;
        target.rlBackgroundImage = null;
        target.rlWinPoints = null;
        target.ivBottomPoints = null;
        target.tvWinPoints = null;
        target.ivNext = null;
        target.tv_challenges = null;
        target.ll_challenges_card = null;
        target.button_container = null;
        target.rl_button_text = null;
        // Cleared like the others. Code that still reads button after unbind() gets null, not a
        // detached Button.
        target.button = null;
        target.ivWinPoints = null;
        target.tvButtonPointsText = null;
        target.tvHow = null;
        target.llShareWhatsAppButton = null;
        target.ivShare = null;
        target.tv_share_whatsapp = null;
        target.clShareWhatsapp = null;
        target.cvShareContent = null;
        target.bgImage = null;
        target.ivLogo = null;
        target.tvTitle1 = null;
        target.tvTitle2 = null;
        target.tvTitle3 = null;
        target.tvTitle4 = null;
        target.tvTitle5 = null;
        target.tvMaxMarks = null;
        target.tvTitle6 = null;
        target.tvOrgName = null;
        target.tvFooterSubtitle = null;
        target.cvEmptyDone = null;
        target.llAbsent1 = null;
        target.llAbsent2 = null;
        target.llAbsent3 = null;
        target.tvAbsentTitle1 = null;
        target.tvAbsentTitle2 = null;
        target.tvAbsentTitle3 = null;
        // Last field cleared. It mirrors the constructor's final lookup, so the two lists stay in
        // one-to-one order.
        target.tvAbsentLabel = null;
    }
}
