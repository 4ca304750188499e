package com.cssq.startover_lib.taskchain

/** The start-up tasks that TaskChainHelper runs one after another. */
enum class TaskType {
    INTERSTITIAL_1,
    PRIVACY,
    CUSTOM_1
}
