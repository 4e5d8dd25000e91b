package app.trail2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.sheet.BaseSheetFragment
import android.content.Context
import util.Bridge
import com.google.android.material.button.MaterialButton

/**
 * Bottom sheet of three action buttons and a cancel button, each wired to SignInOptionListener with
 * its own index.
 */
class ActionSheetFragment : BaseSheetFragment() {

    @JvmField
    var resultHandler: Bridge? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.main_layout_home, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        resultHandler = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val btnStar = view.findViewById<MaterialButton>(R.id.shortcut_3d)
        val btnHelp = view.findViewById<MaterialButton>(R.id.shortcut_2d)
        val btnSupport = view.findViewById<MaterialButton>(R.id.shortcut_current)
        val btnCancel = view.findViewById<TextView>(R.id.cancel_button)

        // Indexes 0 to 2 map to the three shortcut buttons and 3 to cancel; SignInOptionListener
        // tells them apart by this number.
        btnStar.setOnClickListener(SignInOptionListener(this, 0))
        btnHelp.setOnClickListener(SignInOptionListener(this, 1))
        btnSupport.setOnClickListener(SignInOptionListener(this, 2))
        btnCancel.setOnClickListener(SignInOptionListener(this, 3))
    }

    override fun getTheme(): Int {
        return R.style.ThemeOverlay_Trail_BottomSheet
    }


}
