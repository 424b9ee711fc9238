package com.belvera.lifesaver

import android.Manifest
import android.content.DialogInterface

import androidx.core.app.ActivityCompat

/**
 * Action 0 asks for SEND_SMS and action 1 for CALL_PHONE, both with request code 101. Any other
 * action throws.
 */
class PermissionRequestClickListener(
    private val action: Int,
    private val activity: MainActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when(action){
            0 -> ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.SEND_SMS), 101)
            1 -> ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CALL_PHONE), 101)
            else -> throw NullPointerException()
        }
    }

}
