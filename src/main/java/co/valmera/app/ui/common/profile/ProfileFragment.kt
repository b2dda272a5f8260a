/*
 * Shows the profile tab of the home screens. It loads the user's batches in the background, then
 * builds one list of fixed profile options followed by batch rows, and sends each tap, by its
 * position, to the matching screen. The shared state is batches and query: loadData refreshes the
 * first, the search methods set the second, and both paths end in show, which rebuilds the whole
 * list. The host activity is reached only through the Listener and ProfileListener casts, while it
 * drives the page through the public search and refresh methods.
 */
package co.valmera.app.ui.common.profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.valmera.app.R
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.studentprofile.info.InfoAdapterModel
import co.valmera.app.data.model.studentprofile.info.InfoItemModel
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.common.homeDataManager
import co.valmera.app.ui.common.edituserprofile.EditUserProfile
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity
import co.valmera.app.ui.common.settings.SettingsActivity
import co.valmera.app.ui.common.settings.lanuage.ChangeLanguageActivity
import co.valmera.app.ui.common.showHomePage
import co.valmera.app.ui.common.userprofile.UserProfileActivity
import co.valmera.app.ui.common.userprofile.editparent.AddEditParentActivity
import co.valmera.app.ui.tutor.home.batches.BatchesFragmentMarker
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

/**
 * A home screen's profile page: the signed-in user's name, the profile's options (each opening its
 * screen), and their batches (each opening its batch), narrowed by the home's search text.
 */
class ProfileFragment : BaseFragment() {

    /**
     * The tutor's or the student's home, which hosts the page.
     */
    interface Listener {
        /**
         * Both interfaces have no-op defaults, so a host overrides only the callback it cares
         * about.
         */
        fun onEmptyAction() {}
    }

    /**
     * The parent's home, which hosts the page.
     */
    interface ProfileListener {
        fun onEmptyStateClicked() {}
    }

    /**
     * Cleared rather than disposed in onDestroyView, so loadData can add new subscriptions to it
     * when the view is created again.
     */
    private val disposables = CompositeDisposable()
    /**
     * Keeps the last successful result. A failed load leaves it untouched, so show redraws the
     * previous batches.
     */
    private var batches: List<BatchBaseModel> = emptyList()
    /**
     * An empty query means no filter.
     */
    private var query = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each host type that implements an interface gets its own call. A host implementing
        // neither gets nothing, and one implementing both gets both calls.
        view.findViewById<View>(R.id.tv_home_page_empty).setOnClickListener {
            (activity as? Listener)?.onEmptyAction()
            (activity as? ProfileListener)?.onEmptyStateClicked()
        }
        // Every view creation fetches the batches again.
        loadData()
    }

    override fun loadData() {
        val schedulers = SchedulerProvider()
        disposables.add(homeDataManager().getHomeBatches()
            .subscribeOn(schedulers.ioThread())
            .observeOn(schedulers.mainThread())
            .subscribe({
                // isDataLoaded is set only on success. A failure still calls show, so the options
                // appear alongside whatever batches an earlier load left.
                isDataLoaded = true
                batches = it
                show()
            }, { show() }))
    }

    private fun show() {
        // a parent adds another parent of the child they look at
        val child = homeDataManager().currentStudentId
        // The parents option needs a parent user and a current student id above 0. A value of 0 or
        // below hides it.
        val parents = homeDataManager().userType == AppConstants.UserType.PARENT.value && child > 0
        // listOfNotNull drops the null that takeIf gives, so options has 5 or 6 entries. The click
        // handler therefore matches on the option ids themselves, not on fixed positions.
        val options = listOfNotNull(R.string.profile_option_profile, R.string.profile_option_edit_profile,
            R.string.profile_option_parents.takeIf { parents },
            R.string.profile_option_settings, R.string.profile_option_language, R.string.profile_option_downloads)
        // Matches a case-insensitive substring. Once a query is set, a batch with a null name is
        // hidden.
        val shown = batches.filter { query.isEmpty() || it.name?.contains(query, true) == true }
        val rows = shown.map { getString(R.string.batch_name_code, it.name, it.batchCode) }
        // Rows are the options followed by the batches, so any position at or past options.size is
        // a batch.
        showHomePage(view, homeDataManager().userName, options.map { getString(it) } + rows) { position ->
            when (options.getOrNull(position)) {
                // getOrNull is null past the options, and position minus options.size indexes
                // shown. For example, with 6 options, position 7 opens shown[1]. shown is the list
                // captured when these rows were built, so it matches the screen.
                null -> BatchesFragmentMarker.openBatch(requireActivity(), shown[position - options.size].batchCode)
                R.string.profile_option_profile -> startActivity(UserProfileActivity.createIntent(requireContext(),
                    requireArguments().getInt("userId").toString()))
                R.string.profile_option_edit_profile -> startActivity(Intent(requireContext(), EditUserProfile::class.java)
                    .putExtra(EditUserProfile.paramsDataKey, Bundle().apply { putParcelable(EditUserProfile.paramsDataKey, basicInformation()) }))
                R.string.profile_option_parents -> startActivity(Intent(requireContext(), AddEditParentActivity::class.java)
                    .putExtra("EXTRA_STUDENT_ID", child))
                R.string.profile_option_settings -> startActivity(Intent(requireContext(), SettingsActivity::class.java))
                R.string.profile_option_language -> startActivity(Intent(requireContext(), ChangeLanguageActivity::class.java))
                R.string.profile_option_downloads -> startActivity(Intent(requireContext(), OfflineDownloadActivity::class.java))
            }
        }
    }

    /**
     * The user's own basic information (name and email), the section the edit screen changes.
     */
    private fun basicInformation() = InfoAdapterModel().apply {
        // sectionName is a fixed untranslated key, while sectionNameToShow is the localized label.
        sectionName = "Basic Information"
        sectionNameToShow = getString(R.string.profile_basic_information)
        subSections = mutableListOf(
            field("name", homeDataManager().userName, 1, R.string.profile_field_name, 1),
            field("email", homeDataManager().userEmail, 2, R.string.profile_field_email, 0))
    }

    /**
     * Builds one editable field. type and mandatory are passed through unchanged: basicInformation
     * gives the name field 1 and the email field 0 for mandatory.
     */
    private fun field(key: String, value: String?, type: Int, name: Int, mandatory: Int) = InfoItemModel().apply {
        this.key = key
        this.value = value
        this.type = type
        subSectionName = getString(name)
        isValueEditable = 1
        isMandatory = mandatory
    }

    /**
     * The home's search text: only the batches whose name holds it are listed.
     */
    fun onSearchQueryChanged(name: String) {
        query = name
        // Before the view exists the query is only stored, and the show call that follows loadData
        // in onViewCreated applies it.
        if (view != null) show()
    }

    /**
     * Behaves exactly like onSearchQueryChanged, and so does onSearchQuery below.
     */
    fun filterBy(name: String) = onSearchQueryChanged(name)

    fun onSearchQuery(name: String) = onSearchQueryChanged(name)

    /**
     * The page reads its batches again when the home asks it to (its tab shown again, or a
     * permission given).
     */
    fun setTabVisibility(visible: Boolean) {
        // With false, or with no view yet, nothing happens. With true, the page fetches from the
        // server again and redraws.
        if (visible && view != null) loadData()
    }

    /**
     * Both methods pass their flag straight through, so true reloads and false does nothing.
     */
    fun refreshOnPermission(refresh: Boolean) = setTabVisibility(refresh)

    fun setSwipeRefreshEnabled(enabled: Boolean) = setTabVisibility(enabled)

    override fun onDestroyView() {
        // Stops any running fetch, so its callback cannot call show on a view that no longer
        // exists.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        /**
         * Lets Java hosts call ProfileFragment.newInstance without going through the companion.
         */
        @JvmStatic
        fun newInstance(userId: Int, source: String?): ProfileFragment =
            ProfileFragment().apply {
                arguments = Bundle().apply {
                    putInt("userId", userId)
                    putString("source", source)
                }
            }
    }
}
