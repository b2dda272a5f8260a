/*
 * Dagger component that injects the app's activities and fragments: each one-argument void method
 * is a members-injection entry that fills the @Inject fields of the passed screen from
 * ActivityModule and from what ApplicationComponent exposes. An instance is built with an
 * ApplicationComponent and, being @PerActivity, keeps one copy of each @PerActivity binding for
 * its own lifetime. Screens must call their method before reading injected fields.
 */
package co.valmera.app.di.component;

import co.valmera.app.di.PerActivity;
import co.valmera.app.di.module.ActivityModule;
import co.valmera.app.ui.common.creditmanagement.CreditManagementActivity;
import co.valmera.app.ui.common.creditmanagement.info.CreditInfoActivity;
import co.valmera.app.ui.common.userprofile.paymentsfragment.paymentslisting.PaymentsListingActivity;
import co.valmera.app.ui.student.payfee.PayFeeActivity;
import co.valmera.app.ui.tutor.attendance.AttendanceActivity;
import co.valmera.app.ui.tutor.feemanagement.PaymentsActivity;
import co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.EzCreditSchemesActivity;
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity;
import co.valmera.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity;
import co.valmera.app.ui.tutor.feemanagement.students.paymentdetails.StudentPaymentDetailsActivity;
import co.valmera.app.ui.tutor.feemanagement.unpaid.UnpaidFragment;
import co.valmera.app.ui.tutor.attendance.viewmark.AttendanceFragment;

import co.valmera.app.ui.common.settings.SettingsActivity;
import co.valmera.app.ui.common.counselling.CounsellingActivity;
import co.valmera.app.ui.common.chat.chatwindow.ShowAllFiltersActivity;

import co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity;

import co.valmera.app.ui.tutor.createclass.CreateClassActivity;
import co.valmera.app.ui.tutor.createclass.UpdateClassActivity;
import co.valmera.app.ui.common.userprofile.editparent.AddEditParentActivity;
import co.valmera.app.ui.common.freeresources.studymaterial.folderdetail.FolderDetailActivity;

import co.valmera.app.ui.tutor.batchdetails.students.addstudent.addmanually.AddContactManuallyActivity;
import co.valmera.app.ui.common.liveClasses.courseList.CourseListLiveActivity;
import co.valmera.app.ui.tutor.grow.videos.MyVideosActivity;
import co.valmera.app.ui.common.edituserprofile.EditUserProfile;

import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.createbatch.CreateBatchActivity;
import co.valmera.app.ui.tutor.createbatch.batchinfo.BatchInfoFragment;
import co.valmera.app.ui.tutor.createbatch.selectstudents.SelectStudentsFragment;

import co.valmera.app.ui.tutor.referearn.ReferEarnActivity;

import co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails.CownerDetailsActivity;

import dagger.Component;

/**
 * The scope on the component must match that of every scoped binding it owns; a binding with
 * another scope, such as PerService, fails at compile time.
 */
@PerActivity
@Component(dependencies = ApplicationComponent.class, modules = ActivityModule.class)
public interface ActivityComponent {

    /**
     * Overloads are chosen by the argument's static type, so inject(this) picks the method whose
     * parameter is that class; Dagger fills members of the parameter's type and its supertypes,
     * never those added by a subclass.
     */
    void inject(AttendanceActivity activity);

    /**
     * Fragments need entries of their own; injecting the host activity does not reach a fragment's
     * fields.
     */
    void inject(AttendanceFragment fragment);

    /**
     * Members-injection methods may take any name; only the single parameter and void return
     * matter, so this and the other named variants behave like inject.
     */
    void injectCreditManagementActivity(CreditManagementActivity activity);

    void inject(CreditInfoActivity activity);

    void inject(PayFeeActivity activity);

    void inject(SettingsActivity activity);

    void injectCounsellingActivity(CounsellingActivity activity);

    void inject(ShowAllFiltersActivity activity);

    /**
     * Fully qualified parameter types work the same as the imported ones above; each names one
     * screen class.
     */
    void inject(co.valmera.app.ui.student.cms.taketest.TestTakingActivity activity);

    void inject(co.valmera.app.ui.common.ranking.LeaderboardTabFragment fragment);

    void inject(co.valmera.app.ui.student.peerchallenge.PeerChallengeWebViewActivity activity);

    void inject(co.valmera.app.ui.tutor.createtest.assignTest.AssignTestToStudentsActivity activity);

    void inject(co.valmera.app.ui.student.batchdetails.homework.StudentHomeworkDetailActivity activity);

    void inject(BatchTabsSettingsActivity activity);

    void inject(CreateClassActivity activity);

    void inject(UpdateClassActivity activity);

    void inject(PaymentsInstallmentsActivity activity);

    void inject(RecordPaymentActivity activity);

    void inject(StudentPaymentDetailsActivity activity);

    void inject(EzCreditSchemesActivity activity);

    void inject(PaymentsListingActivity activity);

    void inject(PaymentsActivity activity);

    void inject(UnpaidFragment fragment);

    void inject(AddEditParentActivity activity);

    void inject(FolderDetailActivity activity);

    void inject(AddContactManuallyActivity activity);

    void inject(MyVideosActivity activity);

    void inject(CourseListLiveActivity activity);

    void inject(EditUserProfile activity);

    void inject(BatchDetailsActivity activity);

    void inject(CreateBatchActivity activity);

    void inject(BatchInfoFragment fragment);

    void inject(SelectStudentsFragment fragment);

    /**
     * Each inject overload needs a distinct parameter type, since Java rejects two methods with
     * one name and the same signature.
     */
    void inject(ReferEarnActivity activity);

    void inject(co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity activity);

    void inject(co.valmera.app.ui.common.utils.CommonOnlinePayActivity activity);

    void inject(CownerDetailsActivity activity);

    void inject(co.valmera.app.ui.common.selectcontacts.SelectContactsFragment fragment);

    void inject(co.valmera.app.ui.tutor.batchdetails.students.addstudent.addfromcontacts.AddStudentFromContactsActivity activity);

    void inject(co.valmera.app.ui.tutor.createtest.CreateTestActivity activity);

    void inject(co.valmera.app.ui.tutor.createbatch.batchupdate.UpdateBatchActivity activity);

    void inject(co.valmera.app.ui.common.videostore.genericfilters.allfilters.AllFiltersActivity activity);

    // the start: splash and login
    void inject(co.valmera.app.ui.common.splash.KSplashActivity activity);

    void inject(co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity activity);

    /**
     * The fragment and its host are injected by separate calls, so the fragment's fields stay
     * unset until it makes this call itself.
     */
    void inject(co.valmera.app.ui.common.loginV2.OtpFragment fragment);

    void inject(co.valmera.app.ui.parent.linkstudent.SearchStudentActivity activity);

    // home screens
    void inject(co.valmera.app.ui.tutor.home.HomeActivity activity);

    /**
     * The tutor and student homes are separate overloads; a home class that extends another still
     * needs its own entry for its added fields.
     */
    void inject(co.valmera.app.ui.student.home.StudentHomeActivity activity);

    // Notifications

    void inject(co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity activity);

    void inject(co.valmera.app.ui.common.notifications.create.notificationRecipients.NotificationRecipientsActivity activity);

    void inject(co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsActivity activity);

    void inject(co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity activity);

    // Free resources

    void inject(co.valmera.app.ui.common.freeresources.FreeResourcesActivity activity);

    void inject(co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity activity);

    /**
     * StudyMaterialFragment and NewFolderActivity share scoped objects only when both are injected
     * by the same component instance.
     */
    void inject(co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment fragment);

    void inject(co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity activity);

    // Lists area: timetable, event form, chats list, a batch's students, student reports and attendance

    void inject(co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment fragment);

    /**
     * Activities and fragments mix freely in this component; the parameter's type alone decides
     * which injector runs.
     */
    void inject(co.valmera.app.ui.tutor.home.timetable.create.CreateEventActivity activity);

    void inject(co.valmera.app.ui.tutor.home.chatslist.ChatsListFragment fragment);

    void inject(co.valmera.app.ui.tutor.batchdetails.students.BatchStudentFragment fragment);

    void inject(co.valmera.app.ui.tutor.batchdetails.students.StudentsFragment fragment);

    void inject(co.valmera.app.ui.tutor.batchdetails.students.RequestedStudentsActivity activity);

    void inject(co.valmera.app.ui.student.dashboard.StudentDashboardFragment fragment);

    void inject(co.valmera.app.ui.student.attendance.StudentAttendanceFragment fragment);

    // Chat window, chatV2 and the web view

    void inject(co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity activity);

    void inject(co.valmera.app.ui.common.chatV2.FeedbackActivity activity);

    void inject(co.valmera.app.ui.common.chatV2.options.CategoryActivity activity);

    void inject(co.valmera.app.ui.common.aboutus.CommonWebViewActivity activity);

    // Profile

    void inject(co.valmera.app.ui.common.userprofile.UserProfileActivity activity);

    void inject(co.valmera.app.ui.common.userprofile.ProfileTabFragment fragment);

    // Offline downloads (offline area)

    void inject(co.valmera.app.ui.common.offline.download.OfflineDownloadActivity activity);

    void inject(co.valmera.app.ui.common.offline.download.OfflineDownloadFilesActivity activity);

    // Course store: the course list, a course's details and its content

    void inject(co.valmera.app.ui.common.videostore.courseListing.CourseListingActivity activity);

    void inject(co.valmera.app.ui.common.videostore.coursedetail.CourseDetailActivity activity);

    void inject(co.valmera.app.ui.common.videostore.batchdetail.ContentActivity activity);

    void inject(core.app.main.ui.common.videostore.batchdetail.content.ContentFragment fragment);

    // Tutor batch screens: announcements, homework, resources, enquiries

    void inject(co.valmera.app.ui.tutor.batchdetails.announcements.view.AnnouncementPreviewActivity activity);

    void inject(co.valmera.app.ui.tutor.composemessage.CreateMessageActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.homework.detail.HomeworkDetailActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.homework.studenthw.StudentHwActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity activity);

    /**
     * Overloads resolve at compile time; passing a screen typed as Activity or a common base finds
     * no matching method and does not compile.
     */
    void inject(co.valmera.app.ui.tutor.enquiry.details.EnquiryDetailsActivity activity);

    void inject(co.valmera.app.ui.tutor.enquiry.edit.EditEnquiryActivity activity);

    void inject(co.valmera.app.ui.tutor.enquiry.details.history.EnquiryHistoryActivity activity);

    // Coupons

    void inject(co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.createCoupon.CreateCoupon activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection activity);

    void inject(co.valmera.app.ui.tutor.couponManagement.couponHelp.CouponHelp activity);

    // Sign-up, onboarding and a new tutor's appointment

    void inject(co.valmera.app.ui.common.signup.SignupActivity activity);

    /**
     * SignupActivity and SignUpActivityV2 are distinct types, so each needs the entry it has here.
     */
    void inject(co.valmera.app.ui.common.signup.SignUpActivityV2 activity);

    void inject(co.valmera.app.ui.common.registrationtutor.AfterTutorSignupActivity activity);

    void inject(co.valmera.app.ui.common.otp.OtpActivity activity);

    // Links and notification taps

    void injectNotificationLanding(co.valmera.app.ui.common.deeplink.NotificationLandingActivity activity);

    /**
     * Link and notification entries are named methods; callers use these names rather than inject.
     */
    void injectDeepLink(co.valmera.app.ui.common.deeplink.DeepLinkActivity activity);

    // Grow video player

    void inject(co.valmera.app.ui.tutor.grow.videos.GrowVideoPlayActivity activity);

    // Live classes

    void inject(co.valmera.app.ui.common.liveClasses.AgoraLiveClassesActivity activity);

    // Test details (tests area): a test's results for the tutor and for the student, editing a test

    void inject(co.valmera.app.ui.tutor.testdetails.TestPerformanceActivity activity);

    /**
     * TestStatsFragment is injected separately from its activity's entry above.
     */
    void inject(co.valmera.app.ui.tutor.testdetails.stats.TestStatsFragment fragment);

    void inject(co.valmera.app.ui.tutor.testdetails.testupdate.UpdateTestActivity activity);

    /**
     * Nothing here returns a screen; the component is only a set of entry points, with creation
     * left to Android and field filling left to these calls.
     */
    void inject(co.valmera.app.ui.student.testdetails.StudentTestPerformanceActivity activity);

    // The online player

    void inject(co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity activity);

    void inject(co.valmera.app.ui.common.notifications.details.NotificationDetailActivity activity);

    /**
     * Two web view activities get separate entries; a shared base class would not let one method
     * inject both subclasses' own fields.
     */
    void inject(co.valmera.app.ui.common.aboutus.CommonRefreshWebViewActivity activity);

    void inject(co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity activity);

    // Store: dynamic screens, recommending a course, answer sheets, sub-categories

    void injectDynamicScreen(co.valmera.app.ui.common.dynamicscreen.DynamicScreenActivity activity);

    void inject(co.valmera.app.ui.common.videostore.recommendCourse.RecommendCourseActivity activity);

    void inject(co.valmera.app.ui.common.videostore.recommendCourse.selectReceipt.RecommendReceiptActivity activity);

    void inject(co.valmera.app.ui.common.videostore.subjectiveTest.UploadAnswerSheetActivity activity);

    // Tutor batch screens: the tutor's enquiries

    void inject(co.valmera.app.ui.tutor.enquiry.list.EnquiryListActivity activity);
    // Store: editing a course and its sub-categories

    void inject(co.valmera.app.ui.common.videostore.editCourse.EditCourseActivity activity);

    /**
     * MultiItemSelectActivity gets its own entry; being reached from EditCourseActivity does not
     * inject it.
     */
    void inject(co.valmera.app.ui.common.videostore.editCourse.subcategorySelection.MultiItemSelectActivity activity);
    // Store web view

    void inject(co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewActivity activity);

    /**
     * The web view fragment and its activity each have an entry; like the others this returns
     * void, so callers get no object back and read the injected fields directly.
     */
    void inject(co.valmera.app.ui.common.videostore.webview.StoreCommonWebViewFragment fragment);
}
