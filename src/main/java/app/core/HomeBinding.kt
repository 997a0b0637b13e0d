package app.core

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton

/** View binding of fragment_home.xml, the home screen; HomeFragment.onCreateView fills it. */
class HomeBinding(
    private val rootView: ScrollView,
    val btnActivateHome: Button,
    val btnBuyHome: Button,
    val btnConnInfo: TextView,
    val btnDiag: TextView,
    val btnJoinGroup: TextView,
    val btnSmartRoute: TextView,
    val btnToggle: MaterialButton,
    val dotStatus: View,
    val promoBanner: TextView,
    val tvDownload: TextView,
    val tvDownloadTotal: TextView,
    val tvDuration: TextView,
    val tvExpire: TextView,
    val tvNodeName: TextView,
    val tvStatus: TextView,
    val tvThemeToggle: TextView,
    val tvToday: TextView,
    val tvTotal: TextView,
    val tvTrafficHint: TextView,
    val tvUpdateText: TextView,
    val tvUpload: TextView,
    val tvUploadTotal: TextView,
    val updateBanner: LinearLayout
) : ViewBinding {
    override fun getRoot(): ScrollView = rootView
}
