package co.valmera.app.ui.common.routing;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the app over, from its launcher screen, with nothing of the old task left.
 */
public class AppRouter {
    private final Context context;

    public AppRouter(Context context) {
        this.context = context;
    }

    public void restart() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
