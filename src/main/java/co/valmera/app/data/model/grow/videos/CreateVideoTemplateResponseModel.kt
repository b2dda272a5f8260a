/*
 * The server's reply when a video is made: a message and the new video's id.
 */
package co.valmera.app.data.model.grow.videos

class CreateVideoTemplateResponseModel(var message: String? = null, var data: Data? = null) {
    class Data(var videoId: String? = null)
}
