/*
 * Runs one form screen for adding or viewing a faculty member, caretaker or assignee, with the
 * mode taken from the launching intent's "param_cowner_type" extra. onCreate resolves the mode and
 * its parcelled models, then binds views, injects the presenter and fills the form, and
 * populateFields needs both of those steps done first. The menu, title, field focus, removal and
 * submission all branch on the shared cownerType value. Validated input goes to the presenter,
 * whose view callbacks log events and, on the caretaker paths and the detailed add path, close the
 * screen with RESULT_OK.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.base.TutorBaseModel;
import co.valmera.app.data.model.batch.settings.BatchOwner;
import co.valmera.app.data.model.contact.ContactModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.pickcontact.PickContactActivity;

import co.valmera.app.utils.InputValidator;
import co.valmera.app.ui.common.utils.dialogs.ConfirmationDialog;
import co.valmera.app.ui.common.utils.listeners.ConfirmationDialogListener;
import co.valmera.app.utils.ActionNotifier;
import co.valmera.app.utils.AppUtils;

import kotlin.text.Regex;

import javax.inject.Inject;

public class CownerDetailsActivity extends BaseActivity implements CownerDetailsView {

    /**
     * Ties the contact picker's result back to onActivityResult; any other request code arriving
     * there is ignored.
     */
    private static final int REQUEST_CODE_PICK_CONTACTS = 671;

    @Inject
    public CownerDetailsPresenter<CownerDetailsView> presenter;

    @BindView(R.id.ll_remove)
    public LinearLayout ll_remove;

    @BindView(co.valmera.kconcept.R.id.ll_name)
    public LinearLayout ll_name;

    @BindView(R.id.et_name)
    public EditText et_name;

    @BindView(R.id.ll_mobile)
    public LinearLayout ll_mobile;

    @BindView(R.id.ll_email)
    public LinearLayout ll_email;

    @BindView(co.valmera.kconcept.R.id.et_mobile)
    public EditText et_mobile;

    @BindView(R.id.et_email)
    public EditText et_email;

    @BindView(R.id.tv_email)
    public TextView tv_email;

    @BindView(co.valmera.kconcept.R.id.mandatory_email)
    public AppCompatTextView mandatory_email;

    @BindView(co.valmera.kconcept.R.id.mandatory_number)
    public AppCompatTextView mandatory_number;

    @BindView(R.id.layout_add_from_contacts)
    public LinearLayout layout_add_from_contacts;

    // 78 add faculty, 79 faculty details, 80/82 add caretaker, 81/83 caretaker details, 84 add assignee
    private int cownerType;
    private BatchBaseModel batchDetails;
    private ConfirmationDialog removeDialog;
    private BatchOwner cownerDetails;
    /**
     * Built from the settings' mobile pattern in populateFields and passed to
     * InputValidator.isValidMobile; it stays null until populateFields runs.
     */
    public Regex mobileValidator;
    private TutorBaseModel caretakerDetails;
    /**
     * Starts as MOBILE, but populateFields overwrites it from the presenter's settings before any
     * validation can run.
     */
    public int saveUserInfoType = AppUtils.UserInfoType.MOBILE.getValue();
    /**
     * Both are set together in populateFields and read by validateInput to decide which contact
     * fields must be filled in and checked.
     */
    public boolean emailMandatory, mobileMandatory;

    /**
     * Needs views bound and the presenter injected first. The settings decide which asterisk
     * labels show: BOTH marks both fields, EMAIL marks only email, and any other value falls
     * through to mobile-only.
     */
    public final void populateFields() {
        mobileValidator = new Regex(presenter.getSettings().getMobileRegex());
        saveUserInfoType = presenter.getSettings().getSaveUserInfoType();
        setupToolbar();
        if (saveUserInfoType == AppUtils.UserInfoType.BOTH.getValue()) {
            emailMandatory = true;
            mobileMandatory = true;
            mandatory_email.setVisibility(View.VISIBLE);
            mandatory_number.setVisibility(View.VISIBLE);
        } else if (saveUserInfoType == AppUtils.UserInfoType.EMAIL.getValue()) {
            emailMandatory = true;
            mobileMandatory = false;
            mandatory_email.setVisibility(View.VISIBLE);
            mandatory_number.setVisibility(View.GONE);
        } else {
            emailMandatory = false;
            mobileMandatory = true;
            mandatory_number.setVisibility(View.VISIBLE);
            mandatory_email.setVisibility(View.GONE);
        }
        // Add modes keep the fields editable and hide the remove row, while detail modes prefill
        // the fields and lock them.
        if (cownerType == 78 || cownerType == 80 || cownerType == 82) {
            ll_remove.setVisibility(View.GONE);
        } else if (cownerType == 79) {
            et_name.setText(cownerDetails.getName());
            et_name.setEnabled(false);
            // The first two characters of the stored number are dropped for display, so
            // "911234567890" is shown as "1234567890".
            et_mobile.setText(cownerDetails.getMobile().substring(2, cownerDetails.getMobile().length()));
            et_mobile.setEnabled(false);
            et_email.setText(cownerDetails.getEmail());
            et_email.setEnabled(false);
            ll_remove.setVisibility(View.VISIBLE);
        } else if (cownerType == 81 || cownerType == 83) {
            et_name.setText(caretakerDetails.getName());
            et_name.setEnabled(false);
            et_email.setText(caretakerDetails.getEmail());
            et_mobile.setText(caretakerDetails.getMobile().substring(2, caretakerDetails.getMobile().length()));
            et_mobile.setEnabled(false);
            et_email.setEnabled(false);
            ll_remove.setVisibility(View.VISIBLE);
        } else if (cownerType == 84) {
            layout_add_from_contacts.setVisibility(View.VISIBLE);
        }
        // The dialog is built for every mode, but onDeleteClicked only shows it in the detail
        // modes.
        showRemoveDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cowner_details);
        // The extra defaults to -1, so a missing or unknown type falls to the final branch. Only
        // modes 79, 81 and 83 read the details parcel, and only 78 and 79 read the batch.
        if (getIntent() != null && getIntent().getIntExtra("param_cowner_type", -1) == 78) {
            cownerType = 78;
            batchDetails = getIntent().getParcelableExtra("param_batch_details");
        } else if (getIntent() != null && getIntent().getIntExtra("param_cowner_type", -1) == 79) {
            cownerType = 79;
            batchDetails = getIntent().getParcelableExtra("param_batch_details");
            cownerDetails = getIntent().getParcelableExtra("param_cowner_details");
        } else if (getIntent() != null && getIntent().getIntExtra("param_cowner_type", -1) == 80) {
            cownerType = 80;
        } else if (getIntent() != null && getIntent().getIntExtra("param_cowner_type", -1) == 81) {
            cownerType = 81;
            caretakerDetails = getIntent().getParcelableExtra("param_cowner_details");
        } else if (getIntent() != null && getIntent().getIntExtra("param_cowner_type", -1) == 82) {
            cownerType = 82;
        } else if (getIntent() != null && getIntent().getIntExtra("param_cowner_type", -1) == 83) {
            cownerType = 83;
            caretakerDetails = getIntent().getParcelableExtra("param_cowner_details");
        } else if (getIntent() != null && getIntent().getIntExtra("param_cowner_type", -1) == 84) {
            cownerType = 84;
        } else {
            // Returning before bindAndInject leaves presenter null, which is why onDestroy checks
            // it.
            showError(getString(R.string.error_in_displayin_faculty_details));
            finish();
            return;
        }
        bindAndInject();
        populateFields();
    }

    /**
     * Binding comes first so the views exist when populateFields reads them; onAttach registers
     * this activity as the presenter's view.
     */
    public final void bindAndInject() {
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only add modes get the Done item, so in detail modes option_1 never reaches
        // onOptionsItemSelected.
        if (cownerType == 78 ||
                cownerType == 80 ||
                cownerType == 82 ||
                cownerType == 84) {
            getMenuInflater().inflate(R.menu.menu_single_option, menu);
            menu.findItem(R.id.option_1).setTitle(R.string.done);
        }
        return true;
    }

    /**
     * Each submit helper closes the keyboard and stops at the first failed check in validateInput,
     * so the presenter only receives fields that passed it.
     */
    public final void addFaculty() {
        hideKeyboard();
        if (validateInput()) {
            presenter.addFaculty(batchDetails.getBatchCode(), et_name.getText().toString(), et_mobile.getText().toString(), et_email.getText().toString());
        }
    }

    public final void addCaretaker() {
        hideKeyboard();
        if (validateInput()) {
            presenter.addCaretaker(et_name.getText().toString(), et_mobile.getText().toString(), et_email.getText().toString());
        }
    }

    public final void addCareTicker() {
        hideKeyboard();
        if (validateInput()) {
            presenter.addCareTicker(et_name.getText().toString(), et_mobile.getText().toString(), et_email.getText().toString());
        }
    }

    public final void addAssignee() {
        hideKeyboard();
        if (validateInput()) {
            presenter.addAssignee(et_name.getText().toString(), et_mobile.getText().toString(), et_email.getText().toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        if (item.getItemId() == R.id.option_1) {
            // Mode 84 reaches addAssignee. option_1 is consumed by returning true even when no
            // branch matches.
            if (cownerType == 78) {
                addFaculty();
            } else if (cownerType == 80) {
                addCaretaker();
            } else if (cownerType == 82) {
                addCareTicker();
            }
            else if (cownerType == 84) {
                addAssignee();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(co.valmera.kconcept.R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);

        // The add and detail faculty modes share one title, as do the two add caretaker modes. The
        // action bar is present here because setSupportActionBar was just called.
        if (cownerType == 79) {
            getSupportActionBar().setTitle(R.string.faculty_details);
        } else if (cownerType == 78) {
            getSupportActionBar().setTitle(R.string.faculty_details);
        } else if (cownerType == 80) {
            getSupportActionBar().setTitle(R.string.add_care_ticker);
        } else if (cownerType == 82) {
            getSupportActionBar().setTitle(R.string.add_care_ticker);
        }
        else if (cownerType == 81 || cownerType == 83) {
            getSupportActionBar().setTitle(R.string.caretaker_details);
        }
        else if (cownerType == 84) {
            getSupportActionBar().setTitle(R.string.add_assignee);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @OnClick(R.id.ll_remove)
    public void onDeleteClicked() {
        // Limited to detail modes, so a click on the row in an add mode cannot open the removal
        // dialog.
        if (cownerType == 79 || cownerType == 81 ||
                cownerType == 83) {
            removeDialog.show(getSupportFragmentManager(), ConfirmationDialog.TAG);
        }
    }

    @OnClick({co.valmera.kconcept.R.id.ll_name, R.id.et_name})
    public void onNameClicked() {
        // Name and mobile are disabled in detail modes, so focus and the keyboard are offered only
        // in the three add modes listed.
        if (cownerType == 78 ||
                cownerType == 80 ||
                cownerType == 82) {
            showKeyboard();
            et_name.requestFocus();
        }
    }

    @OnClick({R.id.ll_mobile, co.valmera.kconcept.R.id.et_mobile})
    public void onMobileClicked() {
        if (cownerType == 78 ||
                cownerType == 80 ||
                cownerType == 82) {
            showKeyboard();
            et_mobile.requestFocus();
        }
    }


    @OnClick(R.id.layout_add_from_contacts)
    public void onAddFromContactClicked() {
        // The picked contact comes back through onActivityResult with REQUEST_CODE_PICK_CONTACTS.
        startActivityForResult(new Intent(this, PickContactActivity.class), REQUEST_CODE_PICK_CONTACTS);
    }

    public final void showRemoveDialog() {
        // Mode 79 gets the faculty wording and every other mode uses the caretaker wording.
        removeDialog = ConfirmationDialog.newInstance(getString(R.string.cancel), getString(R.string.remove), cownerType == 79 ?
                getString(R.string.sure_to_remove_faculty) : getString(R.string.sure_to_remove_caretaker), null);
        removeDialog.setListener(new ConfirmationDialogListener() {
            @Override
            public void onConfirm() {
                // Each detail mode maps to its own presenter removal call, and the outcome arrives
                // through the view callbacks below.
                if (cownerType == 79) {
                    presenter.removeFaculty(batchDetails.getBatchId(), cownerDetails.getTutorId());
                } else if (cownerType == 81) {
                    presenter.removeCaretaker(caretakerDetails.getTutorId());
                } else if (cownerType == 83) {
                    presenter.removeCareTicker(caretakerDetails.getTutorId());
                }
            }
            @Override
            public void onCancel() {
                removeDialog.dismiss();
            }
        });
    }

    /**
     * Checks run in a fixed order, and the first failure shows one message and returns false:
     * empty name, empty mandatory mobile, empty mandatory email, name shorter than 3, then format.
     * For example, "Al" with a valid number passes the emptiness checks and fails on length. A
     * field that is not mandatory is never checked, even when filled in.
     */
    public final Boolean validateInput() {
        if (et_name.getText().toString().isEmpty()) {
            showMessage(getString(R.string.enter_name));
            return false;
        } else if (mobileMandatory && et_mobile.getText().toString().isEmpty()) {
            showMessage(getString(R.string.mandatory_number));
            return false;
        } else if (emailMandatory && et_email.getText().toString().isEmpty()) {
            showMessageRes(R.string.mandatory_email);
            return false;
        } else if (et_name.getText().length() < 3) {
            showMessageRes(R.string.name_should_be_at_least_3_char);
            return false;
        } else if (mobileMandatory && !InputValidator.isValidMobile(et_mobile.getText().toString(), mobileValidator)) {
            showMessage(getString(R.string.enter_valid_mobile_numer));
            return false;
        } else if (emailMandatory && !InputValidator.isValidEmail(et_email.getText().toString())) {
            showMessage(getString(R.string.enter_valid_email_id));
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four conditions must hold. With several contacts selected only the first is used,
        // and only name and mobile are filled in, leaving email unchanged.
        if (requestCode == REQUEST_CODE_PICK_CONTACTS && resultCode == RESULT_OK && data.hasExtra("param_selected_contacts") && data.getParcelableArrayListExtra("param_selected_contacts").size() > 0) {
            ContactModel contact = (ContactModel) data.getParcelableArrayListExtra("param_selected_contacts").get(0);
            et_name.setText(contact.getName());
            // For example, "+911234567890" becomes "911234567890" here, which has 12 characters
            // and so is cut to "1234567890"; a 10-digit number is kept as it is.
            contact.setMobile(contact.getMobile().replace("+", ""));
            // strip the leading two-digit country code
            if(contact.getMobile().length() == 12){
                contact.setMobile(contact.getMobile().substring(2));
            }
            et_mobile.setText(contact.getMobile());
        }
    }

    /**
     * Returns the added co-owner to the caller under "PARAM_ADDED_COWNER_DETAILS" and closes the
     * screen.
     */
    @Override
    public void onCownerAddedWithDetails(NameId cownerDetails) {
        Intent data = new Intent();
        data.putExtra("PARAM_ADDED_COWNER_DETAILS", cownerDetails);
        finishWithResult(data);
    }

    /**
     * Unlike the caretaker callbacks, this one and onCownerDeleted notify listeners and log
     * without finishing the screen.
     */
    @Override
    public void onCownerAdded() {
        ActionNotifier.getInstance().notifyAction(this);
        AppUtils.logEvent("Co-owner Add");
    }

    @Override
    public void onCownerDeleted() {
        ActionNotifier.getInstance().notifyAction(this);
        AppUtils.logEvent("Co-owner Delete");
    }

    @Override
    public void onCaretakerAdded() {
        AppUtils.logEvent("Caretaker added");
        AppUtils.trackEvent(this, "Caretaker added");
        finishWithResult(new Intent());
    }

    @Override
    public void onCaretakerUpdated() {
        finishWithResult(new Intent());
    }

    @Override
    public void onCaretakerRemoved() {
        finishWithResult(new Intent());
    }

    @Override
    public void onPaymentCaretakerDeleted() {
        AppUtils.logEvent("Payment caretaker delete");
        AppUtils.trackEvent(this, "Payment caretaker delete");
        finishWithResult(new Intent());
    }

    @Override
    public void onEnquiryCaretakerAdded() {
        AppUtils.logEvent("Enquiry caretaker added");
        AppUtils.trackEvent(this, "Enquiry caretaker added");
        finishWithResult(new Intent());
    }

    @Override
    public void onEnquiryCaretakerDeleted() {
        AppUtils.logEvent("Enquiry caretaker delete");
        AppUtils.trackEvent(this, "Enquiry caretaker delete");
        finishWithResult(new Intent());
    }

    /**
     * setResult must come before finish so the caller receives RESULT_OK together with this
     * intent.
     */
    public final void finishWithResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public String getCountryIso() {
        // The country ISO comes from the same settings that supply the mobile pattern.
        return presenter.getSettings().getCountryISO();
    }

    @Override
    public void onDestroy() {
        // presenter is null when onCreate ended early on an unknown type, so it is detached only
        // if it was injected.
        if (presenter != null)
            presenter.onDetach();
        super.onDestroy();
    }
}
