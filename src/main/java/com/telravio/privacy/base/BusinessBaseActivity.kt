package com.telravio.privacy.base

import com.cssq.base.base.AdBaseActivity

/** The app's screens use the base library's screen as it is. */
typealias BusinessBaseActivity<VM, DB> = AdBaseActivity<VM, DB>
