/*
 * Wraps the join payload; Gson maps it by the field name data.
 */
package co.valmera.app.data.model.hms.responseModel

data class JoinHMSSessionResponseModel(
    val data: Data,

    )
