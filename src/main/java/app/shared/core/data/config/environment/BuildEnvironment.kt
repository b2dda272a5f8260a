package app.shared.core.data.config.environment

import android.app.Application
import android.content.pm.ApplicationInfo

/**
 * Whether this build lets its backend environment be chosen (debuggable builds only).
 */
class BuildEnvironment {
    companion object {
        @JvmStatic
        fun isEnabled(application: Application): Boolean =
            application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }
}
