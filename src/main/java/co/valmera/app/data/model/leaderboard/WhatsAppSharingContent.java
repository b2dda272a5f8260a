package co.valmera.app.data.model.leaderboard;

import android.graphics.Bitmap;

/**
 * What a share sends: a picture of the card and its text.
 */
public class WhatsAppSharingContent {
    private final Bitmap bitmap;
    private final String shareText;

    public WhatsAppSharingContent(Bitmap bitmap, String shareText) {
        this.bitmap = bitmap;
        this.shareText = shareText;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getShareText() {
        return shareText;
    }
}
