/*
 * Holds access key id and secret, security token, endpoint, cname and expiration as strings.
 */
package com.telravio.privacy.repository.bean

import androidx.annotation.Keep

/**
 * Every field defaults to null, so an instance can be built with no arguments.
 */
@Keep
data class OssTokenBean(
    val accessKeyId: String? = null,
    val accessKeySecret: String? = null,
    val cname: String? = null,
    val endpoint: String? = null,
    val expiration: String? = null,
    val securityToken: String? = null
)
