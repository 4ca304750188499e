/*
 * Feeds a banner carousel with String items, choosing a layout per position and passing the tapped
 * item's string to an optional callback. Because getItemViewType returns the position itself,
 * onCreateHolder receives the position as viewType and maps it to a banner layout. That mapping
 * differs when AppInfo.channel equals a particular value. Binding only attaches a click handler,
 * so each page shows whatever its layout contains.
 */
package com.telravio.privacy.ui.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView
import com.cssq.base.config.AppInfo
import com.cszshide.great.R
import com.youth.banner.adapter.BannerAdapter

/**
 * Only subclasses can create instances, since the constructor is protected. The data list handed
 * to BannerAdapter starts as null.
 */
open class ImageAdapter protected constructor() :
    BannerAdapter<String, ImageAdapter.BannerViewHolder>(null) {

    /**
     * Receives the string of the tapped banner; while it is null, taps are ignored.
     */
    private var clickListener: ((String) -> Unit)? = null

    private fun onBannerClicked(adapter: ImageAdapter, data: String, view: View) {
        adapter.clickListener?.invoke(data)
    }

    override fun onBindView(holder: BannerViewHolder, data: String, position: Int, size: Int) {
        // Only the view with id iv_banner takes clicks. The data is captured at each bind, so a
        // reused holder reports its current item.
        holder.bannerView.findViewById<View>(R.id.iv_banner)
            .setOnClickListener { view -> onBannerClicked(this, data, view) }

    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        var view: View
        // With this channel, positions 1 and 4 share banner_1 and position 3 falls to banner_4.
        // Otherwise 3 gets banner_3 and 4 gets banner_4. Position 0, for example, gives banner_4
        // in both branches.
        if (AppInfo.channel == "003") {
            view = when (viewType) {
                1, 4 -> {
                    // Inflating with a null parent drops the root's layout params from the XML,
                    // which is why they are set below.
                    LayoutInflater.from(parent.context).inflate(R.layout.banner_1, null)
                }

                2 -> {
                    LayoutInflater.from(parent.context).inflate(R.layout.banner_2, null)
                }

                5 -> {
                    LayoutInflater.from(parent.context).inflate(R.layout.banner_5, null)
                }

                else -> {
                    LayoutInflater.from(parent.context).inflate(R.layout.banner_4, null)
                }
            }
        } else {
            view = when (viewType) {
                1 -> {
                    LayoutInflater.from(parent.context).inflate(R.layout.banner_1, null)
                }

                2 -> {
                    LayoutInflater.from(parent.context).inflate(R.layout.banner_2, null)
                }

                3 -> {
                    LayoutInflater.from(parent.context).inflate(R.layout.banner_3, null)
                }
                5 -> {
                    LayoutInflater.from(parent.context).inflate(R.layout.banner_5, null)
                }
                else -> {
                    LayoutInflater.from(parent.context).inflate(R.layout.banner_4, null)
                }
            }
        }

        // Makes the banner page fill its container in both directions, replacing the params lost
        // by the null-parent inflate.
        view.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        return BannerViewHolder(view)
    }

    class BannerViewHolder(@NonNull view: View) : RecyclerView.ViewHolder(view) {
        val bannerView = view
    }

    /**
     * Each position gets its own view type, so holders are not shared across positions and
     * viewType carries the position into onCreateHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
