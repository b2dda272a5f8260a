/*
 * fetchCreditInfo requests the credit information through ApiPresenter's call and hands a result
 * to showCreditInfo. It also gives call a second callback that shows the view's load error.
 */
package co.valmera.app.ui.common.creditmanagement.info;

import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.ApiPresenter;
import co.valmera.app.utils.rx.SchedulerProvider;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

public class CreditInfoPresenter<V extends CreditInfoView> extends ApiPresenter<V> {

    @Inject
    public CreditInfoPresenter(DataManager dataManager, SchedulerProvider schedulerProvider,
                               CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void fetchCreditInfo() {
        call(getDataManager().getCreditInfo(), creditInfo -> getMvpView().showCreditInfo(creditInfo),
                () -> getMvpView().showLoadError());
    }
}
