package unnamed

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import audio.sound.effect.bass.virtrualizer.equalizer.R

/** Asks for the audio-settings permission the effects need, once the service is connected. */
object PermissionHelper {
    private const val REQUEST_CODE = 1001
    private const val PERMISSION = Manifest.permission.MODIFY_AUDIO_SETTINGS

    fun checkPermissions(activity: Activity) {
        if (ContextCompat.checkSelfPermission(activity, PERMISSION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(PERMISSION), REQUEST_CODE)
        }
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE && grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
            Toast.makeText(activity, R.string.app_error, Toast.LENGTH_SHORT).show()
        }
    }

    /** True for the result of this helper's request, after which the levels are sent again. */
    fun handleActivityResult(activity: Activity, requestCode: Int) = requestCode == REQUEST_CODE
}
