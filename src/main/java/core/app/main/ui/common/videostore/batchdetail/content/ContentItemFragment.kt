/*
 * Shows one content item's name and format from the ContentBaseModel in its arguments, and its
 * button starts the download. A tap queues the file with FileDownloadWorker, saves a DownloadItem
 * with the application's downloadTracker so it appears among offline downloads, then shows a short
 * toast.
 */
package core.app.main.ui.common.videostore.batchdetail.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import co.valmera.app.R
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import co.valmera.app.ui.common.videostore.batchdetail.FileDownloadWorker
import co.valmera.app.utils.FileUtils
import lib.app.core.data.model.offline.DownloadItem

/**
 * One file of a course's content, with its download: the file is fetched in the background and
 * kept among the offline downloads under the course's name.
 */
class ContentItemFragment : androidx.fragment.app.Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_store_content_item, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both parts must be present: requireArguments throws when there is no Bundle, and the
        // non-null cast fails if ARG_CONTENT is absent. ContentFragmentFactory.newInstanceForModel
        // sets both.
        val model = requireArguments().getSerializable(ARG_CONTENT) as ContentBaseModel
        view.findViewById<TextView>(R.id.tv_content_title).text = model.name
        view.findViewById<TextView>(R.id.tv_content_type).text = model.format
        view.findViewById<Button>(R.id.btn_download_content).setOnClickListener { download(model) }
    }

    private fun download(model: ContentBaseModel) {
        val context = requireContext()
        // A model with no name is never downloaded, because the name is the saved file's name, the
        // record's title and the input to FileUtils.getFile.
        val fileName = model.name ?: return
        // The download is queued first, then the record is saved. Its id prefixes the model's id
        // with "store_", so id 42 gives "store_42". The course name is the action bar's title, and
        // it is null when the host has no support action bar.
        FileDownloadWorker.enqueueDownload(context, model.url, fileName)
        (context.applicationContext as ValmeraApplication).downloadTracker.saveItem(DownloadItem(
            id = "store_" + model.id,
            courseName = (activity as? AppCompatActivity)?.supportActionBar?.title?.toString(),
            title = fileName,
            filePath = FileUtils.getFile(context, fileName)?.path,
            mimeType = model.format,
            url = model.url,
            type = model.type?.toString()
        ))
        Toast.makeText(context, R.string.downloading_file, Toast.LENGTH_SHORT).show()
    }

    companion object {
        /**
         * The key newInstanceForModel writes the model under and onViewCreated reads it back from.
         */
        const val ARG_CONTENT = "PARAM_CONTENT_MODEL"
    }
}
