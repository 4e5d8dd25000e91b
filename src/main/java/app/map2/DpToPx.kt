package app.map2

import com.bumptech.glide.e_2

/** [dp] in pixels of this screen, rounded. */
fun dpToPx(dp: Float): Int = (dp * e_2.m().resources.displayMetrics.density + 0.5f).toInt()
