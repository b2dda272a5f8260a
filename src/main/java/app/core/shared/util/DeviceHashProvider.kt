package app.core.shared.util

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

/**
 * The hash an SMS must carry for the SMS Retriever to hand it to this app: the first 11
 * characters of the Base64 SHA-256 of "<package> <signing certificate>", one per certificate.
 */
class DeviceHashProvider(private val context: Context) {

    @Suppress("DEPRECATION")
    fun getHashes(): List<String> {
        val packageName = context.packageName
        val signatures = try {
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        val certificates = signatures?.map { it.toCharsString() }?.takeIf { it.isNotEmpty() } ?: listOf("")
        return certificates.map { hash("$packageName $it") }
    }

    private fun hash(appInfo: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(appInfo.toByteArray(StandardCharsets.UTF_8))
        return Base64.encodeToString(digest.copyOfRange(0, 9), Base64.NO_PADDING or Base64.NO_WRAP).substring(0, 11)
    }
}
