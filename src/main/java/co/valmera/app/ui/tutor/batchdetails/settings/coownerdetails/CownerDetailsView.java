/*
 * Callbacks for co-owner and caretaker changes, plus the country code the presenter adds to each
 * contact it sends.
 */
package co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.base.ActivityView;

public interface CownerDetailsView extends ActivityView {

    void onCownerAddedWithDetails(NameId cownerDetails);

    void onCownerAdded();

    void onCownerDeleted();

    void onCaretakerAdded();

    void onCaretakerUpdated();

    void onCaretakerRemoved();

    void onPaymentCaretakerDeleted();

    void onEnquiryCaretakerAdded();

    void onEnquiryCaretakerDeleted();

    String getCountryIso();
}
