package app.trail

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.HotWord
import com.bumptech.glide.e_2

/** The search page's hot words, each row its rank and title; a tap searches the title. */
class HotwordsAdapter(private val onClick: (String) -> Unit) : RecyclerView.Adapter<HotwordsAdapter.Holder>() {
    private val items = ArrayList<HotWord>()

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun clearAndAddAll(list: List<HotWord>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(parent.context)
        text.maxLines = 1
        text.setPadding(e_2.k(12), e_2.k(8), e_2.k(12), e_2.k(8))
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val word = items[position]
        holder.text.text = "${word.idx}  ${word.title}"
        holder.text.setOnClickListener { onClick(word.title) }
    }

    override fun getItemCount(): Int = items.size
}
