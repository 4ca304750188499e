/*
 * Shows a swipeable, full-screen gallery of backed-up photos that opens on the photo passed in the
 * intent, and lets the user download, delete or share the photo on screen. Each list from the view
 * model is filtered down to data items, and a fresh pager adapter builds one fragment per photo. A
 * page callback keeps photoBean and currentPosition on the visible page, and all three buttons
 * read them. Downloads go straight through when ProjectConfig marks the member as ad-free;
 * otherwise they pass through a gate dialog. Deleting needs a granted permission and also removes
 * the page from the adapter.
 */
package com.telravio.privacy.ui.phonebackup

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.cssq.base.R
import com.cssq.base.base.AdBaseActivity
import com.cssq.base.config.ProjectConfig
import com.telravio.privacy.databinding.ActivityPreviewImageBinding
import com.telravio.privacy.repository.bean.PhotoBean
import com.telravio.privacy.ui.phonebackup.adapter.ITEM_TYPE_DATA
import com.telravio.privacy.ui.phonebackup.viewmodel.PhotoBackupActivityViewModel
import com.telravio.privacy.ui.vip.VipActivity
import unnamed.AppDialogs
import unnamed.DeviceInfoHolder
import unnamed.PermissionState
import unnamed.SceneType

class PreviewImageActivity :
    AdBaseActivity<PhotoBackupActivityViewModel, ActivityPreviewImageBinding>() {

    companion object {
        /**
         * The photo travels as an extra under "photoBean", and initView reads it back with a
         * non-null cast, so the key must stay the same on both sides.
         */
        fun startActivity(context: Context, photoBean: PhotoBean) {
            val intent = Intent(context, PreviewImageActivity::class.java)
            intent.putExtra("photoBean", photoBean)
            context.startActivity(intent)
        }
    }

    /**
     * Starts as the photo from the intent, then follows the visible page and is reset by
     * removeItem; it is null when no photo is left.
     */
    private var photoBean: PhotoBean? = null
    private var adapter: ViewPager2Adapter? = null
    /**
     * Index of the visible page in the adapter's list, which the delete button uses to remove the
     * matching page.
     */
    private var currentPosition = 0
    private var dialog: Dialog? = null
    /**
     * When true, every new list moves the pager to the photo the screen was opened with.
     */
    var isAutoSelect = true
        private set

    override fun initDataObserver() {
        // Runs on every emission, rebuilding the photo list, the adapter and the page callback
        // each time.
        mViewModel.itemsLiveData().observe(this) {

            val photos = ArrayList<PhotoBean>()
            // Only ITEM_TYPE_DATA items become pages, so page indices need not match indices in
            // the view model's list.
            it.forEachIndexed { _, listItem ->
                if (listItem.itemType == ITEM_TYPE_DATA) {
                    photos.add(listItem.data as PhotoBean)
                }
            }

            // position of the photo this screen was opened with
            var currentItem = 0
            // If no id matches, currentItem stays 0 and the pager opens on the first photo. For
            // ids [4, 8, 9] and an opened id of 8, it becomes 1.
            photos.forEachIndexed { index, bean ->
                if (photoBean?.id == bean.id) {
                    currentItem = index
                }
            }

            adapter = ViewPager2Adapter(photos)
            // Keeps up to ten pages on each side of the visible one alive, so nearby images are
            // already loaded when the user swipes.
            mDataBinding.viewPager.offscreenPageLimit = 10
            mDataBinding.viewPager.adapter = adapter

            // The closure captures the same photos list the adapter owns, so getOrNull here sees
            // the removals made by removeItem.
            mDataBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)

                    // From here on, download, delete and share act on the visible photo, not the
                    // one passed in the intent; with no photo left they have none to act on.
                    photoBean = photos.getOrNull(position)

                    currentPosition = position

                }
            })

            if (isAutoSelect) {
                // Setting the item fires onPageSelected, which points photoBean at the matching
                // bean from the new list.
                mDataBinding.viewPager.currentItem = currentItem
            }

        }
    }

    override fun initView() {
        mDataBinding.toolbar.tvTitle.text = ""
        mDataBinding.toolbar.ivBack.setImageResource(R.drawable.icon_back_white)
        mDataBinding.toolbar.ivBack.setOnClickListener {
            onBackPressed()
        }
        // Throws if the extra is missing or is not a PhotoBean.
        photoBean = intent.getSerializableExtra("photoBean") as PhotoBean
        mViewModel.attach(this)

        mDataBinding.downloadButton.setOnClickListener {

            if (ProjectConfig.config.isMemberADFree) {
                photoBean?.let {
                    mViewModel.download(this, it, true)
                }
            } else {
                dialog = AppDialogs.showAdGateDialog(
                    requireContext(),
                    SceneType.PHOTO,
                    {
                        // The gate is dismissed once the video shows, and the download runs only
                        // in onReward, after the PHOTO scene has been recorded.
                        startRewardVideoAD(onShow = {
                            dialog?.dismiss()
                        }, onReward = {

                            DeviceInfoHolder.recordScene(SceneType.PHOTO)

                            photoBean?.let {
                                mViewModel.download(this, it, true)
                            }

                        })

                    }, {
                        startActivity(Intent(this, VipActivity::class.java))
                    }, {

                        // This third callback records the scene and downloads without playing a
                        // video.
                        DeviceInfoHolder.recordScene(SceneType.PHOTO)

                        photoBean?.let {
                            mViewModel.download(this, it, true)
                        }

                    })
            }
        }

        mDataBinding.deleteButton.setOnClickListener {
            // Without the permission, the tap only asks for it, and the user has to tap again to
            // delete.
            if (PermissionState.isGranted()) {

                photoBean?.let {
                    mViewModel.delete(this, it)

                    // The page is removed right after delete is called, without waiting for any
                    // result from it.
                    adapter?.removeItem(currentPosition)
                }

            } else {
                PermissionState.request(this)
            }
        }

        mDataBinding.shareButton.setOnClickListener {
            // The photo is captured at tap time, so the name dialog shares that photo even if the
            // pager moves before a name is entered.
            photoBean?.let {
                AppDialogs.showPhotoNameDialog(
                    this
                ) { fileNameStr ->
                    mViewModel.share(this, fileNameStr, it)
                }
            }
        }
    }

    override fun statusBarView(): View = mDataBinding.toolbar.vStatusBar

    override fun getLayoutId(): Int = com.cszshide.great.R.layout.activity_preview_image

    /**
     * Owns the mutable list of pages, and removeItem is the only place that changes it.
     */
    inner class ViewPager2Adapter(private val photos: MutableList<PhotoBean>) :
        FragmentStateAdapter(this@PreviewImageActivity) {

        fun removeItem(i: Int) {
            // i must be a valid index; on an empty list removeAt throws.
            photos.removeAt(i)
            // The photo that moves into the removed one's position is the one the buttons act on now;
            // after the last photo the pager moves back one page and onPageSelected sets it.
            photoBean = photos.getOrNull(i)
            // Makes the pager requery item ids, so the fragment for the removed photo is dropped
            // and not reused for another photo.
            notifyDataSetChanged()
        }

        override fun createFragment(position: Int): Fragment {
            val fragment = PreviewImageFragment.newInstance(photos[position])
            return fragment
        }
        override fun getItemCount() = photos.size

        // Ids follow the photo, so a removed photo's page goes with it and later pages are rebuilt for their photos.
        override fun getItemId(position: Int) = photos[position].id.toLong()

        /**
         * Must agree with getItemId, so ids are assumed unique. For ids [5, 7, 9], removing 7
         * means 7 is no longer contained, and its fragment is discarded.
         */
        override fun containsItem(itemId: Long) = photos.any { it.id.toLong() == itemId }
    }
}
