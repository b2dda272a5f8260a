/*
 * Walks a tutor through assigning a test to one batch as a chain of screens swapped into a single
 * frame: test type, then subject, chapter, topic and timings, or only timings for offline tests,
 * or a question paper for practice tests. Each screen reports the tutor's choice back through a
 * listener or view callback, and the activity keeps those choices in its fields so a screen
 * rebuilt on the way back shows them again. currentScreenTag names the screen on show; back
 * navigation, the step label in the menu and attachment handling all branch on it. When timings or
 * the question paper are done, the assembled TestBaseModel goes to the injected presenter, and
 * onTestAssigned hands the created test back to the caller as the activity result.
 */
package co.valmera.app.ui.tutor.createtest

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import butterknife.ButterKnife
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import co.valmera.app.R
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.batch.settings.BatchSettingsModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.tests.Topic
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Selectable
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.utils.singleitemselector.SelectSingleItemFragment
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity
import co.valmera.app.ui.tutor.createbatch.batchupdate.UpdateBatchActivity
import co.valmera.app.ui.tutor.createtest.selectchapter.SelectChapterFragment
import co.valmera.app.ui.tutor.createtest.selecttopic.SelectTopicFragment
import co.valmera.app.ui.tutor.createtest.testtimings.TestTimingsFragment
import co.valmera.app.ui.tutor.createtest.testtype.TestTypeFragment
import co.valmera.app.data.analytics.EventTracker
import co.valmera.app.data.analytics.events.Analytics
import co.valmera.app.data.analytics.events.DppAnalytics
import co.valmera.app.ui.common.attachments.AttachmentUploadDialog
import co.valmera.app.ui.common.utils.ViewUtils
import co.valmera.app.ui.common.utils.dialog.ConfirmDialog
import co.valmera.app.ui.tutor.createtest.BasePresenter
import co.valmera.app.ui.tutor.createtest.CreateTestView
import co.valmera.app.ui.tutor.createtest.questionpaper.QuestionPaperFragment
import co.valmera.app.utils.AnalyticsManager
import co.valmera.app.utils.AppConstants
import co.valmera.app.utils.ErrorLogger
import co.valmera.app.utils.TimeUtils
import java.io.File
import java.util.Calendar
import javax.inject.Inject

/**
 * Implements every step fragment's listener, so all screens call back into this activity; the
 * fragments hold no state shared between steps, the activity does.
 */
class CreateTestActivity : BaseActivity(), CreateTestView, TestTypeFragment.TestTypeListener, SelectChapterFragment.SelectChapterListener,
    SelectTopicFragment.SelectTopicListener, TestTimingsFragment.TestTimingsListener,
    QuestionPaperFragment.QuestionPaperListener {

    /**
     * Filled by getActivityComponent().inject in initInjection, which must run before setupNewTest
     * reads the user id and tutor name from it.
     */
    @Inject
    lateinit var presenter: BasePresenter<CreateTestView>

    /**
     * Overwritten by each show method with a fresh transaction that is committed at once; no
     * transaction is kept open between calls.
     */
    private var fragmentTransaction: FragmentTransaction? = null
    /**
     * Kept so showSubjectFragment can remove the listener it added last time before adding a new
     * one; without that, each visit to the subject screen would leave another listener registered
     * that refers to an older fragment.
     */
    private var subjectBackStackListener: FragmentManager.OnBackStackChangedListener? = null
    /**
     * Owned list that setSubjects clears and refills. Its size picks the route after the test-type
     * screen (0 opens the missing-info dialog, 1 skips the subject picker, more shows it), the
     * back target from the chapter screen, and the step labels in the menu.
     */
    private var subjects: ArrayList<NameId> = ArrayList()
    /**
     * Cached chapter list, passed into each new chapter screen; set to null when the subject
     * changes so the old subject's chapters are not shown.
     */
    private var chapters: ArrayList<NameId>? = null
    /**
     * Topic screen state (topics, chapterTopics, selectedTopicFilter, searchText) is handed to
     * every new SelectTopicFragment and cleared together by onChapterSelected when the chapter
     * changes.
     */
    private var topics: ArrayList<Topic>? = null
    private var batchDetails: BatchBaseModel? = null
    private var toolbar: Toolbar? = null
    private var searchText: String? = null
    /**
     * Restored into the subject picker by the back-stack listener whenever the subject screen is
     * shown again.
     */
    private var selectedSubject: Selectable? = null
    private var selectedChapter: Selectable? = null
    private var chapterTopics: ArrayList<Topic>? = null
    private var selectedTopicFilter: Selectable? = null
    /**
     * The test being built. onTestTypeSelected, onTestDone and onChapterSelected replace it with
     * the instance the fragment returns, while the setters below write single fields into
     * whichever instance is current.
     */
    private var test: TestBaseModel? = null
    /**
     * Set by each show method right after its commit and read by back navigation, the menu step
     * labels and the attachment code; null before the first screen is shown.
     */
    private var currentScreenTag: String? = null
    /**
     * startDateCalendar and startTimeCalendar are the date and time-of-day halves merged in
     * onTimingsDone for ordinary tests; startDateTimeCalendar, endTimeCalendar and
     * resultTimeCalendar are used only by the CLP_CMS online branch there.
     */
    private var startDateCalendar: Calendar? = null
    private var startTimeCalendar: Calendar? = null
    private var startDateTimeCalendar: Calendar? = null
    private var endTimeCalendar: Calendar? = null
    private var resultTimeCalendar: Calendar? = null
    /**
     * Written into the test only on the CLP_CMS branch of onTimingsDone; stays 1 unless
     * setResultAttempts changes it.
     */
    private var resultAttempts: Long = 1
    /**
     * Set by onBatchSettings and never reset to false; decides whether a batch with no subjects
     * gets the add-details dialog or an access error.
     */
    private var isCoownerAllowed: Boolean = false
    private var batches: ArrayList<BatchBaseModel>? = null
    private var selectedBatch: BatchBaseModel? = null
    private var attachments: ArrayList<Attachment>? = null
    /**
     * totalMarks, negativeMarks and attempts start null, and createTestWithAttachments does
     * nothing until all three have been set; passMarks instead starts at 0.0.
     */
    private var totalMarks: Double? = null
    private var passMarks: Double = 0.0
    private var negativeMarks: Double? = null
    private var attempts: Int? = null
    /**
     * Set together by openCmsWebview; when isCmsTest is true a practice test is created through
     * the CMS call with the start and end values and may go ahead without attachments.
     */
    private var isCmsTest: Boolean = false
    private var cmsStartValue: Int? = null
    private var cmsEndValue: Int? = null

    /**
     * Returns the local path of each attachment whose url is blank after trimming, in list order.
     * With two attachments, one with a remote url and one whose url is only spaces, the result
     * holds just the second one's localPath; an empty input gives an empty list.
     */
    fun getLocalAttachmentPaths(attachments: ArrayList<Attachment>): ArrayList<String> {
        val localPaths = ArrayList<String>()
        for (attachment in attachments) {
            // Attachments without a remote url still have to be uploaded
            if (attachment.url.trim().isEmpty()) {
                localPaths.add(attachment.localPath)
            }
        }
        return localPaths
    }

    /**
     * The back press is logged with no batch model, so the event carries only its action before
     * the same navigation as the toolbar's up button runs.
     */
    override fun onBackPressed() {
        sendBatchAnalytics("Test back button click")
        handleBackNavigation()
    }

    /**
     * Going back never pops the fragment back stack: each case builds the previous step's screen
     * anew through a show method, which is another replace added to the back stack, and resets the
     * title. A tag matching no case leaves everything as it is.
     */
    fun handleBackNavigation() {
        if (currentScreenTag == TestTypeFragment.TAG) {
            finish()
        } else if (currentScreenTag == SelectSingleItemFragment.TAG || currentScreenTag == SelectChapterFragment.TAG && subjects.size <= 1) {
            showTestTypeFragment()
            currentScreenTag = TestTypeFragment.TAG
            setToolbarTitle(getString(R.string.assign_test))
        } else if (currentScreenTag == SelectChapterFragment.TAG && subjects.size > 1) {
            setToolbarTitle(getString(R.string.select_subject))
            currentScreenTag = SelectSingleItemFragment.TAG
            showSubjectFragment()
        } else if (currentScreenTag == SelectTopicFragment.TAG) {
            showChapterFragment()
            currentScreenTag = SelectChapterFragment.TAG
            setToolbarTitle(getString(R.string.select_chapter))
        } else if (currentScreenTag == TestTimingsFragment.TAG) {
            // Offline tests go from the test-type screen straight to timings in onTestDone, so
            // back from timings returns there; every other type came through the topic screen.
            if (test != null && test!!.testType == AppConstants.TestType.Offline.value) {
                showTestTypeFragment()
                currentScreenTag = TestTypeFragment.TAG
                setToolbarTitle(getString(R.string.assign_test))
            } else {
                showTopicFragment()
                currentScreenTag = SelectTopicFragment.TAG
                setToolbarTitle(getString(R.string.select_topic))
            }
        } else if (currentScreenTag == "PracticeTestQuestionPaperFragment") {
            showTestTypeFragment()
            currentScreenTag = TestTypeFragment.TAG
            setToolbarTitle(getString(R.string.assign_test))
        }
    }

    /**
     * Called when the timings screen finishes; fills the test's times from the stored calendars
     * and sends the test to presenter.createTest on both branches.
     */
    override fun onTimingsDone() {
        // Only online tests of the CLP_CMS kind take this branch, which uses the three full
        // date-time calendars and returns early, skipping the date and time merge below.
        if (test?.testType == AppConstants.TestType.Online.value && test?.onlineTestType == AppConstants.OnlineTestType.CLP_CMS.value) {
            // CMS tests carry their own start, end and result times
            startDateTimeCalendar?.time?.time?.let { test?.setStartTime(TimeUtils.formatDateTime(it)) }
            endTimeCalendar?.time?.time?.let { test?.setEndTime(TimeUtils.formatDateTime(it)) }
            // A result time is set only when result checking is YES and a result calendar was
            // picked; otherwise any earlier result time is cleared to null.
            if (test?.resultCheck == AppConstants.YesNo.YES.value && resultTimeCalendar != null) {
                resultTimeCalendar?.time?.time?.let { test?.setResultTime(TimeUtils.formatDateTime(it)) }
            } else {
                test?.setResultTime(null)
            }
            test?.setNumberOfAttempts(resultAttempts)
            presenter.createTest(test)
            return
        }
        // Works on the stored calendar itself, not a copy, so startDateCalendar keeps the merged
        // time afterwards. A day picked at 00:00 with a time of 14:30 becomes that day at 14:30;
        // with no time picked the date keeps its own hour and minute.
        val dateCalendar = startDateCalendar
        if (dateCalendar != null) {
            val timeCalendar = startTimeCalendar
            if (timeCalendar != null) {
                // Merge the picked time of day into the picked date
                dateCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY))
                dateCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE))
            }
        }
        // With no date picked, the test is sent without a start or end time from this step.
        dateCalendar?.time?.time?.let {
            val formattedTime = TimeUtils.formatDateTime(it)
            // Online tests use the picked date as their deadline
            if (test?.testType == AppConstants.TestType.Online.value) {
                test?.setEndTime(formattedTime)
            } else {
                test?.setStartTime(formattedTime)
            }
        }
        presenter.createTest(test)
    }

    override fun setTotalMarks(totalMarks: Double) {
        this.totalMarks = totalMarks
    }

    /**
     * Topic state is dropped when the old test has no chapter name or when the name or id differs;
     * a chapter with the same name but another id still counts as a change.
     */
    override fun onChapterSelected(test: TestBaseModel) {
        if (this.test?.chapterName == null || this.test?.chapterName != test.chapterName || this.test?.chapterId != test.chapterId) {
            setChapterTopics(null)
            setTopics(null)
            setSelectedTopicFilter(null)
            setSearchText(null)
        }
        // The fragment's test replaces the stored one only after the comparison above, which needs
        // the old chapter values.
        this.test = test
        setToolbarTitle(getString(R.string.select_topic))
        showTopicFragment()
    }

    override fun setBatches(batches: ArrayList<BatchBaseModel>) {
        this.batches = batches
    }

    override fun setStartDate(dateCalendar: Calendar) {
        startDateCalendar = dateCalendar
    }

    override fun setEndTime(endTimeCalendar: Calendar) {
        this.endTimeCalendar = endTimeCalendar
    }

    override fun setResultTime(resultTimeCalendar: Calendar) {
        this.resultTimeCalendar = resultTimeCalendar
    }

    override fun setAttachments(attachments: ArrayList<Attachment>) {
        this.attachments = attachments
    }

    /**
     * Stores the full start date and time read by the CLP_CMS branch of onTimingsDone; the
     * time-of-day part for ordinary tests arrives through setStartTimeOfDay.
     */
    override fun setStartTime(startTimeCalendar: Calendar) {
        startDateTimeCalendar = startTimeCalendar
    }

    override fun setStartTimeOfDay(timeCalendar: Calendar) {
        startTimeCalendar = timeCalendar
    }

    /**
     * This and the SMS setters write straight into the current test, so they have no effect while
     * test is null.
     */
    override fun setResultCheck(resultCheck: Int) {
        test?.resultCheck = resultCheck
    }

    override fun setSendSms(isSms: Boolean) {
        test?.sendSMS = isSms
    }

    /**
     * The test holds the result SMS flag as an int: 1 for true, 0 for false.
     */
    override fun setResultSms(isResultSms: Boolean) {
        if (isResultSms)
            test?.setResultSMS(1)
        else
            test?.setResultSMS(0)
    }

    override fun setResultAttempts(attemptCount: Long) {
        resultAttempts = attemptCount
    }

    /**
     * The title goes back to the assign-test title even when there is no test to update.
     */
    override fun setTestType(testType: Int) {
        if (test != null)
            test!!.testType = testType
        setToolbarTitle(getString(R.string.assign_test))
    }

    /**
     * Copies into the activity's own list, so later changes to the caller's list do not leak in,
     * then rebuilds the menu because the step labels depend on the subject count.
     */
    override fun setSubjects(subjects: ArrayList<NameId>) {
        this.subjects.clear()
        this.subjects.addAll(subjects)
        invalidateOptionsMenu()
    }

    override fun setSearchText(searchText: String?) {
        this.searchText = searchText
    }

    override fun setChapters(chapters: ArrayList<NameId>?) {
        this.chapters = chapters
    }

    override fun setTopics(topics: ArrayList<Topic>?) {
        this.topics = topics
    }

    override fun setAttempts(attempts: Int) {
        this.attempts = attempts
    }

    override fun setPassMarks(passMarks: Double) {
        this.passMarks = passMarks
    }

    override fun setNegativeMarks(negativeMarks: Double) {
        this.negativeMarks = negativeMarks
    }

    /**
     * The CMS flags are stored before the webview starts so createTestWithAttachments can use them
     * later; its answer arrives in onActivityResult under request code 101.
     */
    override fun openCmsWebview(webViewUrl: String, startValue: Int, endValue: Int) {
        isCmsTest = true
        cmsStartValue = startValue
        cmsEndValue = endValue
        startActivityForResult(Intent(this, CMSWebviewActivity::class.java).putExtra("PARAM_CMS_URL", webViewUrl), 101)
    }


    /**
     * Needs totalMarks, negativeMarks and attempts all set, and for CMS tests both range values as
     * well; if any is missing it returns without creating anything or telling the user. The two
     * outer branches differ only in whether the literal 0.0 or passMarks is passed as the pass
     * mark.
     */
    fun createTestWithAttachments(attachments: ArrayList<Attachment>) {
        if(passMarks == 0.0) {
            if(totalMarks != null && negativeMarks != null && attempts != null) {
                if (!isCmsTest)
                    presenter.createPracticeTest(attachments, test, totalMarks!!.toDouble(), 0.0, negativeMarks!!.toDouble(), attempts!!)
                else if(cmsStartValue != null && cmsEndValue != null) {
                    presenter.createCmsPracticeTest(attachments, test, totalMarks!!.toDouble(), 0.0, negativeMarks!!.toDouble(), attempts!!, cmsStartValue!!, cmsEndValue!!)
                }
            }
        } else {
            if(totalMarks != null && negativeMarks != null && attempts != null) {
                if (!isCmsTest)
                    presenter.createPracticeTest(attachments, test, totalMarks!!.toDouble(), passMarks, negativeMarks!!.toDouble(), attempts!!)
                else if(cmsStartValue != null && cmsEndValue != null) {
                    presenter.createCmsPracticeTest(attachments, test, totalMarks!!.toDouble(),passMarks, negativeMarks!!.toDouble(), attempts!!, cmsStartValue!!, cmsEndValue!!)
                }
            }
        }
    }

    override fun setSelectedChapter(selectedChapter: Selectable?) {
        this.selectedChapter = selectedChapter
    }

    override fun setSelectedTopicFilter(selectedTopicFilter: Selectable?) {
        this.selectedTopicFilter = selectedTopicFilter
    }

    override fun setChapterTopics(chapterTopics: ArrayList<Topic>?) {
        this.chapterTopics = chapterTopics
    }

    /**
     * Builds a single-choice list over the current subjects; its done callback moves on to the
     * chapter screen or asks again when nothing is picked.
     */
    fun showSubjectFragment() {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        val selectSingleItemFragment = SelectSingleItemFragment.newInstance(subjects, false, true)
        selectSingleItemFragment.setDoneListener {
            val selectable: Selectable? = selectSingleItemFragment.getSelectedItem()
            if (selectable != null) {
                selectedSubject = selectable
                if (test != null && test?.subjectId == selectable.itemId.toInt()) {

                } else {
                    // Reached when there is no test or the picked subject's id differs from the
                    // test's; the chapter selection and cache belong to the old subject and are
                    // dropped.
                    setSelectedChapter(null)
                    setChapters(null)
                }
                // The subject id and name are written only after the comparison above, since it
                // needs the previous id.
                if (test != null) test?.subjectId = selectable.itemId.toInt()
                if (test != null) test?.subjectName = selectable.itemName

                setToolbarTitle(getString(R.string.select_chapter))
                showChapterFragment()
            } else
                showToast(R.string.please_select_subject)
        }

        // Restore the chosen subject when coming back to this screen
        subjectBackStackListener?.let { supportFragmentManager.removeOnBackStackChangedListener(it) }
        // Runs on every back-stack change but acts only while currentScreenTag names the subject
        // screen, putting selectedSubject back into the picker instance created in this call.
        val backStackListener = FragmentManager.OnBackStackChangedListener {
            when (currentScreenTag) {
                SelectSingleItemFragment.TAG -> {
                    if (selectedSubject != null)
                        selectSingleItemFragment.setSelectedItem(selectedSubject!!)
                }
            }
        }
        subjectBackStackListener = backStackListener
        supportFragmentManager.addOnBackStackChangedListener(backStackListener)

        fragmentTransaction?.replace(R.id.frame_layout, selectSingleItemFragment, SelectSingleItemFragment.TAG)?.addToBackStack(SelectSingleItemFragment.TAG);
        fragmentTransaction?.commit()
        // The tag is updated as soon as the transaction is committed, not when the fragment
        // actually appears, so callbacks that follow already see the new screen name.
        currentScreenTag = SelectSingleItemFragment.TAG
    }


    fun showChapterFragment() {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        // The cached chapters and selection let a rebuilt chapter screen show the earlier choice;
        // after a subject change both are null.
        val selectChapterFragment = SelectChapterFragment.newInstance(test, chapters, selectedChapter)
        fragmentTransaction?.replace(R.id.frame_layout, selectChapterFragment, SelectChapterFragment.TAG)?.addToBackStack(SelectChapterFragment.TAG);
        fragmentTransaction?.commit()
        currentScreenTag = SelectChapterFragment.TAG
    }

    fun showTopicFragment() {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        // Passes all cached topic state; onChapterSelected clears it first when the chapter
        // changed, so a new chapter starts with no filters or search text.
        val selectTopicFragment = SelectTopicFragment.newInstance(test, topics, chapterTopics, selectedTopicFilter, searchText)
        fragmentTransaction?.replace(R.id.frame_layout, selectTopicFragment, SelectTopicFragment.TAG)?.addToBackStack(SelectTopicFragment.TAG);
        fragmentTransaction?.commit()
        currentScreenTag = SelectTopicFragment.TAG
    }

    /**
     * Hands every stored calendar to the timings screen so returning to it shows the values picked
     * before.
     */
    fun showTimingsFragment() {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        val testTimingsFragmentFragment = TestTimingsFragment.newInstance(batchDetails, test, startDateCalendar, startTimeCalendar,
            startDateTimeCalendar, endTimeCalendar, resultTimeCalendar, false)
        fragmentTransaction?.replace(R.id.frame_layout, testTimingsFragmentFragment, TestTimingsFragment.TAG)?.addToBackStack(TestTimingsFragment.TAG);
        fragmentTransaction?.commit()
        currentScreenTag = TestTimingsFragment.TAG
    }

    /**
     * The literal tag is also matched in handleBackNavigation, handleAttachments,
     * uploadAttachments, onActivityResult and updateAttachmentInFragment; renaming it means
     * changing every one of them.
     */
    fun showPracticeQuestionPaperFragment() {
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.frame_layout,
                QuestionPaperFragment.newInstance(batchDetails),
                "PracticeTestQuestionPaperFragment"
            )
            .addToBackStack("PracticeTestQuestionPaperFragment")
            .commit()
        currentScreenTag = "PracticeTestQuestionPaperFragment"
    }

    /**
     * Passes the stored test, batches and selected batch so a rebuilt test-type screen keeps the
     * earlier choices.
     */
    fun showTestTypeFragment() {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        val testTypeFragment = TestTypeFragment.newInstance(test, batches, selectedBatch, false, -1)
        fragmentTransaction?.replace(R.id.frame_layout, testTypeFragment, TestTypeFragment.TAG)?.addToBackStack(TestTypeFragment.TAG);
        fragmentTransaction?.commit()

        currentScreenTag = TestTypeFragment.TAG
    }

    /**
     * Called on every step change, so the toolbar is set as the action bar again each time; the
     * toolbar is only looked up in setupNewTest, so calls before then have no toolbar to set.
     */
    fun setToolbarTitle(title: String) {
        toolbar?.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Views are bound, then the presenter is injected, then attached to this view; onAttach would
     * fail on an uninjected lateinit presenter if the order changed.
     */
    fun initInjection() {
        setUnBinder(ButterKnife.bind(this))
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    /**
     * Makes a fresh test carrying the user, tutor and batch fields, marks the batch as selected,
     * shows the first screen, and only then starts the subject and batch detail fetches.
     */
    fun setupNewTest() {
        toolbar = findViewById(co.valmera.kconcept.R.id.toolbar)
        test = TestBaseModel()
        test?.userId = presenter.getUserId()
        test?.tutorName = presenter.getTutorName()
        test?.batchCode = batchDetails?.batchCode
        test?.batchName = batchDetails?.name
        test?.subjectName = batchDetails?.subjectName

        // Batch id, subject id and the batch selection are copied only when batch details exist;
        // onCreate finishes before reaching here when they are missing.
        if (batchDetails != null) {
            test?.subjectId = batchDetails!!.subjectId
            test?.batchId = batchDetails!!.batchId
            onBatchSelected(batchDetails!!)
        }
        setToolbarTitle(getString(R.string.assign_test))
        showTestTypeFragment()
        presenter.fetchBatchSubjects(batchDetails?.batchCode)
        if (batchDetails != null) {
            presenter.fetchBatchDetails(batchDetails!!.batchId, batchDetails!!.courseId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_batch)

        // Batch details are required: without the extra the activity shows an error and finishes
        // before injection or any screen is set up.
        if (intent == null || intent.getParcelableExtra<Parcelable>("param_batch_details") == null) {
            showToast(R.string.error_creating_test)
            finish()
        } else {
            batchDetails = intent.getParcelableExtra("param_batch_details")
            initInjection()
            setupNewTest()
        }
    }

    /**
     * Reached once the presenter has created the test; analytics, the success message and the
     * result intent are all handled in finishWithResult.
     */
    override fun onTestAssigned(createdTest: TestBaseModel, shareData: AppSharingData?) {
        finishWithResult(createdTest, shareData)
    }

    /**
     * Picks the step label from the test type first, then the subject count, then the online type:
     * offline tests have 2 steps, practice tests 4, a single subject 4, and online tests with
     * several subjects 5. An online test with three subjects on the chapter screen shows step_3_5;
     * with one subject it gets the 4-step label step_2_4, because the subject-count check comes
     * first.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_single_option, menu)
        val item = menu.findItem(R.id.option_1)
        if (test != null && test!!.testType == AppConstants.TestType.Offline.value) {
            if (currentScreenTag == TestTypeFragment.TAG) {
                item.title = getString(R.string.step_1_2)
            } else {
                item.title = getString(R.string.step_2_2)
            }
        } else if (test != null && test!!.testType == AppConstants.TestType.Practice.value) {
            if (currentScreenTag == TestTypeFragment.TAG) {
                item.title = getString(R.string.step_1_4)
            } else {
                item.title = getString(R.string.step_2_4)
            }
        } else if (subjects.size == 1) {
            if (currentScreenTag == TestTypeFragment.TAG) {
                item.title = getString(R.string.step_1_4)
            } else if (currentScreenTag == SelectChapterFragment.TAG) {
                item.title = getString(R.string.step_2_4)
            } else if (currentScreenTag == SelectTopicFragment.TAG) {
                item.title = getString(R.string.step_3_4)
            } else if (currentScreenTag == TestTimingsFragment.TAG) {
                item.title = getString(R.string.step_4_4)
            }
        } else if (test != null && test!!.testType == AppConstants.TestType.Online.value) {
            if (currentScreenTag == TestTypeFragment.TAG) {
                item.title = getString(R.string.step_1_5)
            } else if (currentScreenTag == SelectSingleItemFragment.TAG) {
                item.title = getString(R.string.step_2_5)
            } else if (currentScreenTag == SelectChapterFragment.TAG) {
                item.title = getString(R.string.step_3_5)
            } else if (currentScreenTag == SelectTopicFragment.TAG) {
                item.title = getString(R.string.step_4_5)
            } else if (currentScreenTag == TestTimingsFragment.TAG) {
                item.title = getString(R.string.step_5_5)
            }
        } else if (test != null && test!!.testType == AppConstants.TestType.Practice.value && currentScreenTag == TestTypeFragment.TAG) {
            item.title = getString(R.string.step_1_4)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                handleBackNavigation()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Runs after invalidateOptionsMenu and repeats the labelling in a different order: the
     * subject-count check comes before the practice check, and practice tests get labels only on
     * the test-type and subject screens, so on any other screen the title is left unchanged.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val item = menu.findItem(R.id.option_1)
        if (test != null && test!!.testType == AppConstants.TestType.Offline.value) {
            if (currentScreenTag == TestTypeFragment.TAG) {
                item.title = getString(R.string.step_1_2)
            } else {
                item.title = getString(R.string.step_2_2)
            }
        } else if (subjects.size == 1) {
            if (currentScreenTag == TestTypeFragment.TAG) {
                item.title = getString(R.string.step_1_4)
            } else if (currentScreenTag == SelectChapterFragment.TAG) {
                item.title = getString(R.string.step_2_4)
            } else if (currentScreenTag == SelectTopicFragment.TAG) {
                item.title = getString(R.string.step_3_4)
            } else if (currentScreenTag == TestTimingsFragment.TAG) {
                item.title = getString(R.string.step_4_4)
            }
        } else if (test != null && test!!.testType == AppConstants.TestType.Online.value) {
            if (currentScreenTag == TestTypeFragment.TAG) {
                item.title = getString(R.string.step_1_5)
            } else if (currentScreenTag == SelectSingleItemFragment.TAG) {
                item.title = getString(R.string.step_2_5)
            } else if (currentScreenTag == SelectChapterFragment.TAG) {
                item.title = getString(R.string.step_3_5)
            } else if (currentScreenTag == SelectTopicFragment.TAG) {
                item.title = getString(R.string.step_4_5)
            } else if (currentScreenTag == TestTimingsFragment.TAG) {
                item.title = getString(R.string.step_5_5)
            }
        } else if (test != null && test!!.testType == AppConstants.TestType.Practice.value) {
            if (currentScreenTag == TestTypeFragment.TAG) {
                item.title = getString(R.string.step_1_4)
            } else if (currentScreenTag == SelectSingleItemFragment.TAG) {
                item.title = getString(R.string.step_2_4)
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Allows the dialog when the current user is one of the owners, or when any co-owner setting's
     * type matches the batch text ignoring case; the flag only ever changes from false to true.
     */
    override fun onBatchSettings(batchSettings: BatchSettingsModel.BatchSettings) {
        for (owner in batchSettings.getOwner()) {
            if (presenter.getUserId() == owner.getId()) {
                isCoownerAllowed = true
            }
        }
        for (batchCoownerSetting in batchSettings.getBatchCoownerSettings()) {
            if (batchCoownerSetting.getType().equals(getString(R.string.text_batch_caps), true)) {
                isCoownerAllowed = true
            }
        }
    }

    /**
     * PRO_PROFS online tests ask for a deadline and other kinds for a start and end time; both go
     * on to the same timings screen.
     */
    override fun onTestTypeSelected(test: TestBaseModel) {
        this.test = test
        if (test.onlineTestType == AppConstants.OnlineTestType.PRO_PROFS.value) {
            setToolbarTitle(getString(R.string.select_deadline))
        } else {
            setToolbarTitle(getString(R.string.select_start_end_time))
        }
        showTimingsFragment()
    }

    override fun onBatchSelected(selectedBatch: BatchBaseModel) {
        this.selectedBatch = selectedBatch
    }

    /**
     * Routes by test type once the test-type screen is done: offline goes to timings, practice to
     * the question paper, and online tests go through subjects, where the number of subjects
     * decides the next screen.
     */
    override fun onTestDone(test: TestBaseModel) {
        this.test = test
        if (test.testType == AppConstants.TestType.Offline.value) {
            setToolbarTitle(getString(R.string.select_test_time))
            showTimingsFragment()
        } else if (test.testType == AppConstants.TestType.Practice.value) {
            setToolbarTitle(getString(R.string.upload_que_paper))
            showPracticeQuestionPaperFragment()
        } else if (subjects.size > 0) {
            // A single subject is picked automatically
            if (subjects.size == 1) {
                // The only subject becomes the selection and is written into the test before the
                // chapter screen opens, so the subject picker is never shown.
                selectedSubject = subjects[0]
                if (selectedSubject != null) {
                    if (test != null)
                        test?.subjectId = selectedSubject!!.itemId.toInt()
                    test?.subjectName = selectedSubject!!.itemName
                    if (test != null && test?.subjectId == selectedSubject!!.itemId.toInt()) {

                    } else {
                        setSelectedChapter(null)
                        setChapters(null)
                    }

                }

                setToolbarTitle(getString(R.string.select_chapter))
                showChapterFragment()
            } else {
                setToolbarTitle(getString(R.string.select_subject))
                showSubjectFragment()
            }
        } else {
            // Shown when the batch has no subjects. The positive button opens batch editing under
            // request code 9432, whose result onActivityResult handles by refetching batch
            // details.
            val confirmDialog = ConfirmDialog(this, 4, R.drawable.ic_delete_dialog, getString(R.string.missing_info),
                getString(R.string.we_require_details_regarding_what_subjects), getString(R.string.add_batch_details), object : ConfirmDialog.ConfirmDialogListener {
                    override fun onPositiveButtonClicked(requestCode: Int) {
                        val intent  = Intent(this@CreateTestActivity, UpdateBatchActivity::class.java)
                        intent.putExtra("param_batch_details", batchDetails)
                        intent.putExtra("OPEN_FROM_SETTINGS", false)
                        startActivityForResult(intent, 9432)
                    }

                    override fun onNegativeButtonClicked(requestCode: Int) {}

                }, true, getString(R.string.cancel), true)
            // Without owner or co-owner rights the tutor only sees an access error and stays on
            // the test-type screen.
            if(isCoownerAllowed)
                confirmDialog.show()
            else
                showError(R.string.faculty_access_error)
        }
    }

    /**
     * The online or offline create event is logged only when a tracker is available, while the SMS
     * or non-SMS event is always logged through both the plain and the context-taking call.
     */
    override fun logTestCreated(test: TestBaseModel) {
        if (AnalyticsManager.getInstance().getTracker(this) != null) {
            if (test.testType == AppConstants.TestType.Online.value) {
                AppConstants.logEvent("Online Test Create")
            } else {
                AppConstants.logEvent("Offline Test Create")
            }
        }

        if (test.sendSMS) {
            AppConstants.logEvent("Test create SMS")
            AppConstants.logEventWithContext(this, "Test create SMS")
        } else {
            AppConstants.logEvent("Test create NON SMS")
            AppConstants.logEventWithContext(this, "Test create NON SMS")
        }
    }

    /**
     * Every result is first passed to the question paper fragment when it exists, whatever the
     * request code, and is then matched here by request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val questionPaperFragment = supportFragmentManager.findFragmentByTag("PracticeTestQuestionPaperFragment")
        questionPaperFragment?.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // After batch editing, a non-blank batch code returned in the data is copied onto the
            // stored batch and the test; the batch details are fetched again whether or not data
            // came back.
            9432 -> if (resultCode == 12311) {
                if (data != null) {
                    val batchDetails = data.getParcelableExtra<BatchBaseModel>("param_batch_details")
                    if (batchDetails != null && ViewUtils.isValidText(batchDetails.getBatchCode())) {
                        this.batchDetails?.setBatchCode(batchDetails.getBatchCode())
                        if (this.test != null)
                            this.test?.setBatchCode(batchDetails.getBatchCode())
                    }
                }
                this.batchDetails?.let { presenter.fetchBatchDetails(it.batchId, it.courseId) }
            }

            101 -> if (data != null) {
                val result = data.getStringExtra("PARAM_TEST_STATE")
                // The test is made, and goes to the listing, only when the webview reports the
                // listing screen state. Any other state leaves the activity open.
                if (result == AppConstants.TestScreen.TEST_LISTING_SCREEN.value) {
                    (questionPaperFragment as? QuestionPaperFragment)?.onNext()
                }
            }
            else -> {}
        }
    }

    /**
     * Collects the local paths of attachments not yet uploaded; if there are any they are
     * size-checked and uploaded in a dialog, otherwise the stored attachments go straight to
     * handleAttachments. With no screen tag nothing is collected.
     */
    override fun onAttachmentsNext() {
        val attachmentPaths = ArrayList<String>()
        if(currentScreenTag != null)
            attachmentPaths.addAll(getAttachmentPaths())
        if (attachmentPaths.size > 0) {
            if (areFilesValid(attachmentPaths)) {
                val totalFiles = attachmentPaths.size
                AttachmentUploadDialog(this, attachmentPaths, presenter.getDataManager(), object : AttachmentUploadDialog.AttachmentUploadListener {
                    override fun onUploadCancelled() {
                        showToast(R.string.attachment_upload_cancelled)
                    }

                    override fun onUploadCompleted(attachmentsArray: ArrayList<Attachment>) {
                        // Failures are counted before deciding: with 3 files and 3 failures the
                        // all-failed message is shown, with 1 failure the counted message; in both
                        // cases no test is created until a retry succeeds.
                        val errorCount = markUploadedAttachments(attachmentsArray)
                        when {
                            errorCount > 0 -> {
                                if (errorCount == totalFiles) {
                                    showUploadError(errorCount, true)
                                } else {
                                    showUploadError(errorCount, false)
                                }
                            }
                            else -> handleAttachments(attachmentsArray)
                        }
                    }
                }).show()
            } else {
                showToast(R.string.file_should_be_1kb_40mb)
            }
        } else {
            // Nothing to upload: already-uploaded attachments, or an empty stored list, still go
            // through handleAttachments, which may create a CMS test without files.
            if (attachments != null) {
                handleAttachments(attachments!!)
            }
        }
    }

    /**
     * Only the practice question paper screen creates a test from attachments, and only when the
     * list is non-empty or the bank's range stands in for them. On any other screen, or with
     * neither, nothing happens.
     */
    fun handleAttachments(attachments: ArrayList<Attachment>) {
        when (currentScreenTag) {
            "PracticeTestQuestionPaperFragment" -> {
                if (attachments.size > 0 || isCmsTest)
                    createTestWithAttachments(attachments)
            }
        }
    }

    /**
     * Used by the retry button of the upload error dialog. It collects pending paths only on the
     * question paper screen, skips the size check, and always reports failures with the counted
     * message rather than the all-failed one.
     */
    fun uploadAttachments() {
        val attachmentPaths = ArrayList<String>()
        if (currentScreenTag == "PracticeTestQuestionPaperFragment")
            attachmentPaths.addAll(getAttachmentPaths())
        if (attachmentPaths.size > 0) {
            AttachmentUploadDialog(this, attachmentPaths, presenter.getDataManager(), object : AttachmentUploadDialog.AttachmentUploadListener {
                override fun onUploadCancelled() {
                    showToast(R.string.attachment_upload_cancelled)
                }

                override fun onUploadCompleted(attachmentsArray: ArrayList<Attachment>) {
                    val errorCount = markUploadedAttachments(attachmentsArray)
                    when {
                        errorCount > 0 -> showUploadError(errorCount, false)
                        else -> handleAttachments(attachmentsArray)
                    }
                }
            }).show()
        } else {
            if (attachments != null) {
                handleAttachments(attachments!!)
            }
        }
    }

    /**
     * Returns an empty list while no attachments have been stored.
     */
    fun getAttachmentPaths(): ArrayList<String> {
        val attachmentPaths = ArrayList<String>()
        if (attachments != null) {
            val localPaths = getLocalAttachmentPaths(attachments!!)
            attachmentPaths.addAll(localPaths)
        }
        return attachmentPaths
    }

    /**
     * Returns false at the first existing file that ErrorLogger.isFileSizeValid rejects; paths
     * with no file behind them are skipped, and an empty list counts as valid.
     */
    fun areFilesValid(filePaths: ArrayList<String>): Boolean {
        for (filePath in filePaths) {
            val file = File(filePath)
            if (file.exists() && !ErrorLogger.isFileSizeValid(file)) {
                return false
            }
        }
        return true
    }

    /**
     * Every attachment, failed or not, is passed on to the question paper screen so it can show
     * each upload's state; the return value is the number of failures.
     */
    fun markUploadedAttachments(attachments: ArrayList<Attachment>): Int {
        var errorCount = 0
        for (attachment in attachments) {
            // Upload state 2 marks a failed upload
            if (attachment.isUploaded == 2) errorCount++
            updateAttachmentInFragment(attachment)
        }
        return errorCount
    }

    /**
     * The update is applied only when the question paper fragment is found and visible; otherwise
     * it is dropped.
     */
    private fun updateAttachmentInFragment(attachment: Attachment) {
        val fragment = supportFragmentManager.findFragmentByTag("PracticeTestQuestionPaperFragment")
        (fragment as? QuestionPaperFragment)?.run {
            if (isVisible)
                updateAttachment(attachment)
        }
    }
    /**
     * Always records the action; batch fields are added only when a model is passed, each turned
     * into a string, so null fields arrive as the text null. Any exception is logged and
     * swallowed, so analytics never breaks navigation.
     */
    fun sendBatchAnalytics(action:String ,batchBaseModel: BatchBaseModel? = null){
        try {
            val analyticsHashMap= HashMap<String,Any>()
            analyticsHashMap["ACTION"] = action

            batchBaseModel?.let {
                analyticsHashMap["batch_id"] = batchBaseModel.batchId.toString()
                analyticsHashMap["batch_code"] = batchBaseModel.batchCode.toString()
                analyticsHashMap["batch_name"] = batchBaseModel.name.toString()
                analyticsHashMap["batch_category"] = batchBaseModel.categoryName.toString()
                analyticsHashMap["batch_subject"] = batchBaseModel.subjectName.toString()
                analyticsHashMap["batch_course"] = batchBaseModel.courseName.toString()
                analyticsHashMap["tutor_id"] = presenter.getDataManager().getUserId().toString()
            }

            EventTracker.trackEvent(analyticsHashMap, this)
        }catch (ex:Exception){
            ErrorLogger.logException(ex)
        }
    }

    companion object



    /**
     * Unlike sendBatchAnalytics, the batch values are sent as they are, not as strings, and with
     * no batch details the event goes out with an empty map. Exceptions are logged and swallowed.
     */
    fun sendBatchEvent(eventName: String, batchDetails: BatchBaseModel?) {
        try {
            val event = HashMap<String, Any>()
            if (batchDetails != null) {
                event["batch_id"] = batchDetails.batchId
                event["batch_name"] = batchDetails.name
                event["tutor_id"] = presenter.getDataManager().getUserId()
            }
            Analytics.logEvent(eventName, event, this)
        } catch (ex: Exception) {
            ErrorLogger.logException(ex)
        }
    }
    /**
     * The all-failed case uses a fixed message; otherwise the count is put in front of the text,
     * so 2 failures read as "2 " followed by the string. Try again runs uploadAttachments, which
     * reads the pending paths again from the stored attachments.
     */
    fun showUploadError(errorCount: Int, allFilesFailed: Boolean) {
        val errorMessage: String = if (allFilesFailed) {
            getString(R.string.selected_files_failed_to_upload)
        } else {
            errorCount.toString() + " " + getString(R.string.x_files_failed_to_upload)
        }
        ConfirmDialog(this, 3, R.drawable.ic_error, getString(R.string.failed_to_upload), errorMessage,
            getString(R.string.try_again_caps), object : ConfirmDialog.ConfirmDialogListener {
                override fun onPositiveButtonClicked(requestCode: Int) {
                    uploadAttachments()
                }

                override fun onNegativeButtonClicked(requestCode: Int) {}
            }, true, getString(R.string.dismiss), true).show()
    }
    /**
     * An online test logs the online assign event only when the presenter reports analytics
     * enabled; every other case, an online test with analytics off included, logs the class test
     * event. The test and share data are returned with RESULT_OK before the activity finishes.
     */
    fun finishWithResult(test: TestBaseModel, shareData: AppSharingData?) {
        if (test.testType == AppConstants.TestType.Online.value && presenter.isAnalyticsEnabled()) {
            sendBatchEvent("batch_online_test_assign", batchDetails)
        } else {
            sendBatchEvent("batch_class_test_assign", batchDetails)
        }

        if (test.testType == AppConstants.TestType.Practice.value && presenter.isAnalyticsEnabled()) {
            DppAnalytics.logEvent("DPP_assigned", HashMap(), this)
        }

        showMessage(getString(R.string.test_assigned_successfully))
        val intent = Intent()
        intent.putExtra("param_test", test)
        intent.putExtra("PARAM_SHAREABILITY_DATA", shareData)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
