/*
 * Shows one photo as a pager page. newInstance stores the PhotoBean in the arguments bundle, and
 * lazyLoadData reads it back when the page is loaded and has Glide draw its path center-cropped
 * into the image view.
 */
package com.telravio.privacy.ui.phonebackup

import android.os.Bundle
import com.bumptech.glide.Glide
import com.cssq.base.base.BaseLazyFragment
import com.cssq.base.base.BaseViewModel
import com.cszshide.great.R
import com.telravio.privacy.databinding.FragmentPreviewImageBinding
import com.telravio.privacy.repository.bean.PhotoBean

class PreviewImageFragment :
    BaseLazyFragment<BaseViewModel<*>, FragmentPreviewImageBinding>() {

    companion object {
        fun newInstance(photoBean: PhotoBean): PreviewImageFragment {
            val fragment = PreviewImageFragment()
            val bundle = Bundle()
            bundle.putSerializable("photoBean", photoBean)
            // Arguments are restored when the system recreates the fragment, so the photo survives
            // without a constructor parameter.
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initDataObserver() {

    }

    override fun initView() {

    }

    override fun lazyLoadData() {
        // The safe cast means a missing or wrong-type argument leaves the image empty instead of
        // crashing.
        val photoBean = arguments?.getSerializable("photoBean") as? PhotoBean
        if (photoBean != null) {

            Glide.with(this).load(photoBean.path).centerCrop().into(mDataBinding.previewImage)

        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_preview_image
}
