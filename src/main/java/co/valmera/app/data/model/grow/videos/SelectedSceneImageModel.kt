package co.valmera.app.data.model.grow.videos

import android.net.Uri

/**
 * An image the tutor picked for a template variable, shown before it is uploaded.
 */
class SelectedSceneImageModel(val variableName: String, val uri: Uri, val url: String?)
