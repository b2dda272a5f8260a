package core.app.main.ui.common.videostore.batchdetail.content

import android.os.Bundle
import androidx.fragment.app.Fragment
import co.valmera.app.data.model.videostore.content.ContentBaseModel

/**
 * The fragments of a course's content: a folder's items, or one item with its download.
 */
object ContentFragmentFactory {

    /** isFreeContent 1 lists only the folder's free items. */
    fun newInstance(folderId: Int, courseId: Int, isFreeContent: Int): Fragment = ContentFragment().apply {
        arguments = Bundle().apply {
            putInt(ContentFragment.ARG_FOLDER_ID, folderId)
            putInt(ContentFragment.ARG_COURSE_ID, courseId)
            putInt(ContentFragment.ARG_FREE_CONTENT, isFreeContent)
        }
    }

    fun newInstanceForModel(folderId: Int, model: ContentBaseModel): Fragment = ContentItemFragment().apply {
        arguments = Bundle().apply {
            putInt(ContentFragment.ARG_FOLDER_ID, folderId)
            putSerializable(ContentItemFragment.ARG_CONTENT, model)
        }
    }
}
