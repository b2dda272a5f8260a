// Stand-in for Play Core's install listener (Play Core is not served here).
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
