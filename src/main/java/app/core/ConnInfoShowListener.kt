/*
 * When the dialog shows, this starts refreshConnInfo in the given scope and stores its job in the
 * session, so closing the dialog can stop it.
 */
package app.core

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.elvefen.client.databinding.DialogConnInfoBinding
import com.elvefen.client.vpn.VlessVpnService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** On show: refreshes the dialog's values every second and makes its "断开" button disconnect. */
class ConnInfoShowListener(
    val dialog: AlertDialog,
    val session: ConnInfoSession,
    val scope: CoroutineScope,
    val context: Context,
    val binding: DialogConnInfoBinding
) : DialogInterface.OnShowListener {
    override fun onShow(d: DialogInterface?) {
        session.job = scope.launch { refreshConnInfo(context, binding) }
        // getButton returns the button only once the dialog is showing, which is why this is set
        // here. The click listener set here stops the VPN and dismisses the dialog itself.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
            VlessVpnService.stop(context)
            dialog.dismiss()
        }
    }
}
