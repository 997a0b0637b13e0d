package app.core

import android.content.pm.PackageInfo
import android.os.Build

/** Placeholder until helper screens' UpdateManager is on main: the member ServiceUtils calls. */
object UpdateManager {
    fun getSignatures(info: PackageInfo): List<ByteArray> {
        val signers = if (Build.VERSION.SDK_INT >= 28) info.signingInfo?.apkContentsSigners else info.signatures
        return signers?.map { it.toByteArray() } ?: emptyList()
    }
}
