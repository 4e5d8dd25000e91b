package app.trail2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.sheet.BaseSheetFragment
import app.binding.ToolbarBinding
import app.host.ActivityHost
import com.google.android.material.button.MaterialButton

/**
 * Bottom sheet of three action buttons and a cancel button, each wired to ActionClickListener with
 * its own index.
 */
class ActionSheetFragment : BaseSheetFragment() {

    private var binding: ToolbarBinding? = null

    override fun onAttach(context: ActivityHost) {
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout is inflated directly, so binding stays null and clearing it on detach has no
        // effect.
        return inflater.inflate(R.layout.main_layout_home, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val btnStar = view.findViewById<MaterialButton>(R.id.shortcut_3d)
        val btnHelp = view.findViewById<MaterialButton>(R.id.shortcut_2d)
        val btnSupport = view.findViewById<MaterialButton>(R.id.shortcut_current)
        val btnCancel = view.findViewById<TextView>(R.id.cancel_button)

        // Indexes 0 to 2 map to the three shortcut buttons and 3 to cancel; ActionClickListener
        // tells them apart by this number.
        btnStar.setOnClickListener(ActionClickListener(this, 0))
        btnHelp.setOnClickListener(ActionClickListener(this, 1))
        btnSupport.setOnClickListener(ActionClickListener(this, 2))
        btnCancel.setOnClickListener(ActionClickListener(this, 3))
    }

    override fun getTheme(): Int {
        return R.style.ThemeOverlay_Trail_BottomSheet
    }


}
