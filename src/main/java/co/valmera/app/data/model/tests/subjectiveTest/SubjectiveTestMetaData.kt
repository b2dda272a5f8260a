package co.valmera.app.data.model.tests.subjectiveTest

import com.google.gson.annotations.SerializedName

/**
 * Which subjective test of a course a student answers: the test, the student's attempt and the
 * course content that holds it.
 */
class SubjectiveTestMetaData {
    @SerializedName("testId")
    var testId: Int? = null
    @SerializedName("studentTestId")
    var studentTestId: Int? = null
    @SerializedName("contentId")
    var contentId: Int? = null
}
