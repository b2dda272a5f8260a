/*
 * Screen contract for credit information: it shows either the fetched info or a load error.
 */
package co.valmera.app.ui.common.creditmanagement.info;

import co.valmera.app.data.model.credit.CreditInfo;
import co.valmera.app.ui.base.ActivityView;

public interface CreditInfoView extends ActivityView {

    void showCreditInfo(CreditInfo creditInfo);

    void showLoadError();
}
