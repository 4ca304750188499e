package com.cszshide.great.wxapi

/** WeChat answers a payment by starting this screen; the answer goes out as WXEntryActivity's do. */
class WXPayEntryActivity : WXEntryActivity()
