/*
 * Flattens the grouped app list once, at construction, into rows where a String is a header and an
 * AppData is an app; view types, inflation and binding all dispatch on that split. A header is
 * added only when an item's initial is non-null and differs from the previous item's. So initials
 * A, A, B give the rows A, app, app, B, app, and an item with a null initial adds just its app.
 */
package com.telravio.privacy.ui.apptrlist.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.telravio.privacy.databinding.ItemAppListBinding
import com.telravio.privacy.databinding.ItemAppTitleBinding
import com.telravio.privacy.ui.apptrlist.models.AppData
import unnamed.ListItem

/** The installed apps under a header row (view type 1) for each initial; apps already hidden are marked. */
class ItemAdapter(data: List<ListItem<AppData>>) : RecyclerView.Adapter<ItemAdapter.Holder>() {
    interface OnItemClickListener {
        fun onItemClick(data: AppData, view: View, position: Int)
    }

    class Holder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)

    /** An initial (header) or an app, in order. */
    private val rows: List<Any> = data.flatMapIndexed { i, item ->
        listOfNotNull(item.initial?.takeIf { i == 0 || it != data[i - 1].initial }, item.data)
    }
    private var listener: OnItemClickListener? = null

    /**
     * The listener is read on each click, so one set after binding still takes effect.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /** The position of the header of [letter], or -1. */
    fun getPositionForLetter(letter: String): Int = rows.indexOfFirst { it is String && it == letter }

    override fun getItemViewType(position: Int) = if (rows[position] is String) 1 else 0

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val inflater = LayoutInflater.from(parent.context)
        return Holder(if (viewType == 1) ItemAppTitleBinding.inflate(inflater, parent, false) else ItemAppListBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        when (val binding = holder.binding) {
            is ItemAppTitleBinding -> binding.tvLetter.text = rows[position] as String
            is ItemAppListBinding -> {
                val app = rows[position] as AppData
                binding.ivIcon.setImageDrawable(app.icon)
                binding.tvName.text = app.appName
                // Set in both branches because recycled holders keep the previous row's
                // visibility.
                binding.tvAdded.visibility = if (app.isAdd) View.VISIBLE else View.GONE
                // Clicks on already added apps are ignored. The position is read at click time, so
                // it follows moves and may be RecyclerView.NO_POSITION after a removal.
                binding.root.setOnClickListener { if (!app.isAdd) listener?.onItemClick(app, it, holder.bindingAdapterPosition) }
            }
        }
    }
}
