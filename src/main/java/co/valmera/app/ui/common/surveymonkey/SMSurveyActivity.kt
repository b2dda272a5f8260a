package co.valmera.app.ui.common.surveymonkey

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import co.valmera.app.ValmeraApplication

/**
 * Shows the survey a home screen fetched (ValmeraApplication.feedbackFragment); the survey's hash
 * comes as PARAM_SURVEY_MONKEY_HASH. Without a fetched survey it closes.
 */
class SMSurveyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment = ValmeraApplication.feedbackFragment
        if (fragment == null) {
            finish()
            return
        }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }
}
