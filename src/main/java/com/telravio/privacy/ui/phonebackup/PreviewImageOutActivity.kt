/*
 * Shows a single photo full screen, with no paging and no download, delete or share actions. The
 * photo arrives as the "photoBean" intent extra, and Glide loads its path center-cropped into the
 * image view once the back button is set up.
 */
package com.telravio.privacy.ui.phonebackup

import android.content.Context
import android.content.Intent
import android.view.View
import com.bumptech.glide.Glide
import com.cssq.base.R
import com.cssq.base.base.AdBaseActivity
import com.telravio.privacy.databinding.ActivityPreviewOutImageBinding
import com.telravio.privacy.repository.bean.PhotoBean
import com.telravio.privacy.ui.phonebackup.viewmodel.PhotoBackupOutActivityViewModel

class PreviewImageOutActivity :
    AdBaseActivity<PhotoBackupOutActivityViewModel, ActivityPreviewOutImageBinding>() {

    companion object {
        fun startActivity(context: Context, photoBean: PhotoBean) {
            val intent = Intent(context, PreviewImageOutActivity::class.java)
            intent.putExtra("photoBean", photoBean)
            context.startActivity(intent)
        }
    }

    private var photoBean: PhotoBean? = null
    private var autoSelect = true

    override fun initDataObserver() {
    }

    override fun initView() {
        mDataBinding.toolbar.tvTitle.text = ""
        mDataBinding.toolbar.ivBack.setImageResource(R.drawable.icon_back_white)
        mDataBinding.toolbar.ivBack.setOnClickListener {
            onBackPressed()
        }
        // The non-null cast throws if the extra is missing or is not a PhotoBean, so once it
        // succeeds photoBean is set and the load below always gets that photo's path.
        photoBean = intent.getSerializableExtra("photoBean") as PhotoBean

        Glide.with(this).load(photoBean?.path).centerCrop().into(mDataBinding.previewImage)

    }

    override fun statusBarView(): View = mDataBinding.toolbar.vStatusBar

    override fun getLayoutId(): Int = com.cszshide.great.R.layout.activity_preview_out_image
}
