/*
 * Reports a notification-bar click to the server without blocking the caller. Each call starts its
 * own coroutine on the default dispatcher. A failed request is retried after a 3-second pause, and
 * the outcome is logged.
 */
package com.zennoza.push_common.notification

import com.zennoza.push_common.PushLogger
import com.zennoza.push_common.net.RetrofitFactory
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.launch

/**
 * 上报通知栏点击
 */
fun updateClick(updateClickStatusBean: UpdateClickStatusBean) {
    // Retry covers only the upstream request, so this handler is what logs exceptions thrown from
    // the collect block instead of leaving them uncaught.
    val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        PushLogger.e("通知栏点击上报失败:$throwable")
    }
    // A fresh scope per call, tied to no lifecycle, so updateClick returns immediately and nothing
    // can cancel the upload.
    CoroutineScope(Dispatchers.Default).launch(coroutineExceptionHandler) {
        flow {
            emit(
                RetrofitFactory.retrofit.create(NotificationService::class.java)
                    .updateClickStatus(updateClickStatusBean)
            )
        }.retry {
            PushLogger.e("通知栏点击上报失败,3s后重试")
            delay(3000)
            true
        }
            .collect {
                // A response that arrives but is not a success is only logged and is not retried.
                if (it.isSuccess()) {
                    PushLogger.i("通知栏点击上报成功")
                } else {
                    PushLogger.i("通知栏点击上报失败")
                }
            }
    }
}
