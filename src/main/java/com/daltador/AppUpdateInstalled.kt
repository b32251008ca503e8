/*
 * Takes the downloaded update file, dismisses the progress dialog, then passes the file to the
 * activity's APK install launch.
 */
package com.daltador

import androidx.appcompat.app.AlertDialog
import java.io.File

internal class AppUpdateInstalled(
    private val progressDialog: AlertDialog,
    private val activity: MainActivity
) : (File) -> Unit {

    override fun invoke(file: File) {
        progressDialog.dismiss()
        activity.launchApkInstall(file)
    }
}
