package common.app.core.ui.tutor.coupon.help

import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.ActivityView
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The coupon help page's presenter; the page is static.
 */
class CouponHelpPresenter<V : ActivityView> @Inject constructor(
    dataManager: DataManager, schedulerProvider: SchedulerProvider, compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable)
