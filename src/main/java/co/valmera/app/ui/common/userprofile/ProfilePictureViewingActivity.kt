/*
 * Shows a user's profile picture full screen, loading the image URL and name from the launching
 * intent's extras into a circular image view.
 */
package co.valmera.app.ui.common.userprofile

import android.os.Bundle
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import co.valmera.app.R

import com.github.siyamed.shapeimageview.CircularImageView

import co.valmera.app.utils.ImageLoader

class ProfilePictureViewingActivity : AppCompatActivity() {
    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_picture_viewing)

        // The image loads only when USER_PROFILE_IMAGE is present and non-empty; otherwise the
        // layout's default image stays and USER_NAME may be null.
        if(intent.hasExtra("USER_PROFILE_IMAGE") && !TextUtils.isEmpty(intent.getStringExtra("USER_PROFILE_IMAGE") )) {
            val userProfileImage = intent.getStringExtra("USER_PROFILE_IMAGE")
            val userName    = intent.getStringExtra("USER_NAME")
            ImageLoader.loadProfileImage(findViewById<CircularImageView>(R.id.civUserImage), userProfileImage, userName)
        }
    }
}
