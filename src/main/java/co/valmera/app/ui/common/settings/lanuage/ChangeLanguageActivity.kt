/*
 * Shows a fixed list of Indian-region locales and, when one is tapped, saves its language and
 * country codes through LocalePrefs, applies them with LocaleUtils.setLocale on the application
 * context, shows a confirmation toast and goes back. The adapter receives onLanguageSelected as
 * its callback, so a tap drives the whole flow.
 */
package co.valmera.app.ui.common.settings.lanuage

import android.os.Bundle
import co.valmera.app.R
import co.valmera.app.data.model.LocaleModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.databinding.ChangeLanguageBinding
import core.app.shared.utils.LocalePrefs
import core.app.shared.utils.LocaleUtils
import kotlinx.android.synthetic.main.activity_change_langauge.*

class ChangeLanguageActivity : BaseActivity() {

    private lateinit var binding: ChangeLanguageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ChangeLanguageBinding.inflate(layoutInflater).also { setContentView(it.root) }
        setupList()
    }

    private fun setupList() {
        setupToolbar()
        // The method reference lets the adapter hand the tapped LocaleModel straight to
        // onLanguageSelected.
        val adapter = LanguageAdapter(::onLanguageSelected)
        binding.rvLangauge.adapter = adapter
        adapter.submitList(getLocales())
    }

    private fun getLocales(): List<LocaleModel> {
        return listOf(
            LocaleModel("English", "en", "IN"),
            LocaleModel("Hindi", "hi", "IN"),
            LocaleModel("Tamil", "ta", "IN"),
            LocaleModel("Telugu", "te", "IN"),
            LocaleModel("Malayalam", "ml", "IN"),
            LocaleModel("Kannada", "kn", "IN"),
            LocaleModel("Marathi", "mr", "IN"),
            LocaleModel("Gujarati", "gu", "IN")
        )
    }

    private fun onLanguageSelected(model: LocaleModel) {
        // Language and country are saved in separate calls, each on its own LocalePrefs instance;
        // every entry from getLocales uses IN as the country.
        LocalePrefs(this).setLanguageCode(model.languageCode)
        LocalePrefs(this).setCountryCode(model.countryCode)
        LocaleUtils.setLocale(
            applicationContext,
            model.languageCode,
            model.countryCode
        )
        showToast(getString(R.string.lanuage_updated, model.language))
        onBackPressed()
    }

    private fun setupToolbar() {
        // toolbar comes from the synthetic import of activity_change_langauge, not from binding;
        // its navigation click leaves the screen the same way a selection does.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.change_app_language)
        toolbar?.setNavigationOnClickListener {
            onBackPressed()
        }
    }

}
