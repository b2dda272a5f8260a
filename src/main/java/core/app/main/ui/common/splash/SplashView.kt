/*
 * What SplashPresenter reads from the launcher screen and calls back on it: country and time zone
 * for the settings request, and the settings result or a connection failure.
 */
package core.app.main.ui.common.splash

import co.valmera.app.data.model.splash.OrgSettingsResponse
import co.valmera.app.ui.base.ActivityView

/**
 * The launcher screen, as SplashPresenter sees it.
 */
interface SplashView : ActivityView {

    fun deviceCountry(): String

    fun timeZoneId(): String

    fun onOrgSettings(orgSettings: OrgSettingsResponse.OrgSettings?)

    fun navigateToLogin(loginType: Int = 0)

    fun showConnectionFailed()
}
