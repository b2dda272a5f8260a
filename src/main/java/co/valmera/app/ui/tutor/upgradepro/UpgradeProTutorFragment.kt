package co.valmera.app.ui.tutor.upgradepro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import co.valmera.app.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * The sheet that tells a tutor on the free plan what the Pro plan gives. It sells nothing itself.
 */
class UpgradeProTutorFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_upgrade_pro_tutor, container, false)
        view.findViewById<TextView>(R.id.tv_upgrade_pro_title).setText(R.string.home_upgrade_pro_title)
        view.findViewById<Button>(R.id.btn_upgrade_pro_close).setOnClickListener { dismiss() }
        return view
    }

    companion object {
        const val TAG = "UpgradeProTutorFragment"
    }
}
