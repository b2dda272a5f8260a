/*
 * Binds EnquiryDetailsActivity's views and click handlers by resource id, in the way ButterKnife
 * does for @BindView and @OnClick. The constructor looks up each required view, stores it in the
 * activity's public fields, and gives each clickable view a DebouncingOnClickListener that
 * forwards to the matching activity method. It keeps its own references to those clickable views
 * so that unbind can remove their listeners and then null both those references and the activity's
 * view fields. An instance can be unbound once: the target is cleared then, and a second call
 * throws.
 */
package co.valmera.app.ui.tutor.enquiry.details;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.kconcept.R;

import com.github.siyamed.shapeimageview.CircularImageView;

public class EnquiryDetailsActivity_ViewBinding implements Unbinder
{
    /**
     * The bound activity; null after unbind, which is how a repeat unbind is detected.
     */
    public EnquiryDetailsActivity target;
    /**
     * Clickable views kept only so unbind can remove the listeners set in the constructor.
     */
    public View viewAddToBatch;
    public View viewContact;
    public View viewEditStatus;
    public View viewMessage;
    public View viewHistory;
    public View viewEditNotes;
    public View viewEdit;
    public View viewActivityCall;
    public View viewActivityDemo;
    public View viewActivityCounselling;
    
    /**
     * findRequiredViewAsType and findRequiredView throw when an id is missing from the given view
     * tree, naming the quoted field or method in the message, so a layout without one of these ids
     * fails at bind time.
     */
    public EnquiryDetailsActivity_ViewBinding(final EnquiryDetailsActivity enquiryDetailsActivity, final View view) {
        this.target = enquiryDetailsActivity;
        enquiryDetailsActivity.tv_name = (TextView)Utils.findRequiredViewAsType(view, R.id.tv_name, "field 'tv_name'", TextView.class);
        enquiryDetailsActivity.tv_subject = (TextView)Utils.findRequiredViewAsType(view, co.valmera.app.R.id.tv_subject, "field 'tv_subject'", TextView.class);
        enquiryDetailsActivity.tv_source = (TextView)Utils.findRequiredViewAsType(view, co.valmera.app.R.id.tv_source, "field 'tv_source'", TextView.class);
        enquiryDetailsActivity.tv_dot = (TextView)Utils.findRequiredViewAsType(view, co.valmera.app.R.id.tv_dot, "field 'tv_dot'", TextView.class);
        enquiryDetailsActivity.tv_mobile = (TextView)Utils.findRequiredViewAsType(view, co.valmera.app.R.id.tv_mobile, "field 'tv_mobile'", TextView.class);
        enquiryDetailsActivity.tv_enquiry_status = (TextView)Utils.findRequiredViewAsType(view, co.valmera.app.R.id.tv_enquiry_status, "field 'tv_enquiry_status'", TextView.class);
        enquiryDetailsActivity.civ_enquiry_status = (CircularImageView)Utils.findRequiredViewAsType(view, co.valmera.app.R.id.civ_enquiry_status, "field 'civ_enquiry_status'", CircularImageView.class);
        enquiryDetailsActivity.tv_notes = (TextView)Utils.findRequiredViewAsType(view, co.valmera.app.R.id.tv_notes, "field 'tv_notes'", TextView.class);
        enquiryDetailsActivity.rv_activities = (RecyclerView)Utils.findRequiredViewAsType(view, co.valmera.app.R.id.rv_activities, "field 'rv_activities'", RecyclerView.class);
        enquiryDetailsActivity.ll_enquiry_batchdata = (LinearLayout)Utils.findRequiredViewAsType(view, co.valmera.app.R.id.ll_enquiry_batchdata, "field 'll_enquiry_batchdata'", LinearLayout.class);
        enquiryDetailsActivity.tv_enquiry_batchdata = (TextView)Utils.findRequiredViewAsType(view, co.valmera.app.R.id.tv_enquiry_batchdata, "field 'tv_enquiry_batchdata'", TextView.class);
        enquiryDetailsActivity.tv_lead = (TextView)Utils.findRequiredViewAsType(view, co.valmera.app.R.id.tv_lead, "field 'tv_lead'", TextView.class);
        final View c = Utils.findRequiredView(view, co.valmera.app.R.id.tv_add_to_batch, "method 'onAddToBatchClicked'");
        this.viewAddToBatch = c;
        // The debouncing listener drops rapid repeat taps, so a double tap on a row starts one
        // flow instead of two.
        c.setOnClickListener((View.OnClickListener)new DebouncingOnClickListener() {
            @Override
            public void doClick(final View view) {
                enquiryDetailsActivity.onAddToBatchClicked();
            }
        });
        final View c2 = Utils.findRequiredView(view, co.valmera.app.R.id.ll_status_edit, "method 'onEditStatusClicked'");
        this.viewEditStatus = c2;
        c2.setOnClickListener((View.OnClickListener)new DebouncingOnClickListener() {
            @Override
            public void doClick(final View view) {
                enquiryDetailsActivity.onEditStatusClicked();
            }
        });
        final View c3 = Utils.findRequiredView(view, co.valmera.app.R.id.ll_contact, "method 'onContactEnquiryClicked'");
        this.viewContact = c3;
        c3.setOnClickListener((View.OnClickListener)new DebouncingOnClickListener() {
            @Override
            public void doClick(final View view) {
                enquiryDetailsActivity.onContactEnquiryClicked();
            }
        });
        final View c4 = Utils.findRequiredView(view, co.valmera.app.R.id.ll_message, "method 'onSmsEnquiryClicked'");
        this.viewMessage = c4;
        c4.setOnClickListener((View.OnClickListener)new DebouncingOnClickListener() {
            @Override
            public void doClick(final View view) {
                enquiryDetailsActivity.onSmsEnquiryClicked();
            }
        });
        final View c5 = Utils.findRequiredView(view, co.valmera.app.R.id.ll_history, "method 'onEnquiryHistoryClicked'");
        this.viewHistory = c5;
        c5.setOnClickListener((View.OnClickListener)new DebouncingOnClickListener() {
            @Override
            public void doClick(final View view) {
                enquiryDetailsActivity.onEnquiryHistoryClicked();
            }
        });
        // The edit-notes row and the edit row both forward to onEditEnquiryClicked, matching the
        // two ids in the activity's @OnClick.
        final View c6 = Utils.findRequiredView(view, co.valmera.app.R.id.ll_enquiry_edit_notes, "method 'onEditEnquiryClicked'");
        this.viewEditNotes = c6;
        c6.setOnClickListener((View.OnClickListener)new DebouncingOnClickListener() {
            @Override
            public void doClick(final View view) {
                enquiryDetailsActivity.onEditEnquiryClicked();
            }
        });
        final View c7 = Utils.findRequiredView(view, co.valmera.app.R.id.ll_enquiry_edit, "method 'onEditEnquiryClicked'");
        this.viewEdit = c7;
        c7.setOnClickListener((View.OnClickListener)new DebouncingOnClickListener() {
            @Override
            public void doClick(final View view) {
                enquiryDetailsActivity.onEditEnquiryClicked();
            }
        });
        // The three activity cards forward to the handlers that start the date picker chain for
        // call, demo and counselling.
        final View c8 = Utils.findRequiredView(view, co.valmera.app.R.id.cv_activity_call, "method 'addCallActivityClicked'");
        this.viewActivityCall = c8;
        c8.setOnClickListener((View.OnClickListener)new DebouncingOnClickListener() {
            @Override
            public void doClick(final View view) {
                enquiryDetailsActivity.addCallActivityClicked();
            }
        });
        final View c9 = Utils.findRequiredView(view, co.valmera.app.R.id.cv_activity_demo, "method 'addDemoActivityClicked'");
        this.viewActivityDemo = c9;
        c9.setOnClickListener((View.OnClickListener)new DebouncingOnClickListener() {
            @Override
            public void doClick(final View view) {
                enquiryDetailsActivity.addDemoActivityClicked();
            }
        });
        final View c10 = Utils.findRequiredView(view, co.valmera.app.R.id.cv_activity_counselling, "method 'addCounsellingActivityClicked'");
        this.viewActivityCounselling = c10;
        c10.setOnClickListener((View.OnClickListener)new DebouncingOnClickListener() {
            @Override
            public void doClick(final View view) {
                enquiryDetailsActivity.addCounsellingActivityClicked();
            }
        });
    }
    
    /**
     * Clears target first, so a second call finds null and throws. The activity's view fields are
     * nulled so it holds no views after teardown.
     */
    @Override
    public void unbind() {
        final EnquiryDetailsActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tv_name = null;
        target.tv_subject = null;
        target.tv_source = null;
        target.tv_dot = null;
        target.tv_mobile = null;
        target.tv_enquiry_status = null;
        target.civ_enquiry_status = null;
        target.tv_notes = null;
        target.rv_activities = null;
        target.ll_enquiry_batchdata = null;
        target.tv_enquiry_batchdata = null;
        target.tv_lead = null;
        // Each clickable view has its listener removed before the reference is dropped, so the
        // view no longer calls into the activity.
        this.viewAddToBatch.setOnClickListener((View.OnClickListener)null);
        this.viewAddToBatch = null;
        this.viewEditStatus.setOnClickListener((View.OnClickListener)null);
        this.viewEditStatus = null;
        this.viewContact.setOnClickListener((View.OnClickListener)null);
        this.viewContact = null;
        this.viewMessage.setOnClickListener((View.OnClickListener)null);
        this.viewMessage = null;
        this.viewHistory.setOnClickListener((View.OnClickListener)null);
        this.viewHistory = null;
        this.viewEditNotes.setOnClickListener((View.OnClickListener)null);
        this.viewEditNotes = null;
        this.viewEdit.setOnClickListener((View.OnClickListener)null);
        this.viewEdit = null;
        this.viewActivityCall.setOnClickListener((View.OnClickListener)null);
        this.viewActivityCall = null;
        this.viewActivityDemo.setOnClickListener((View.OnClickListener)null);
        this.viewActivityDemo = null;
        this.viewActivityCounselling.setOnClickListener((View.OnClickListener)null);
        this.viewActivityCounselling = null;
    }
}
