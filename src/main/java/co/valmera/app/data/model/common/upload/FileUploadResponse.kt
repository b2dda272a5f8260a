package co.valmera.app.data.model.common.upload

/**
 * Where the backend keeps a file the app uploaded.
 */
class FileUploadResponse(var url: String? = null)
