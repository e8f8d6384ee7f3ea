/*
 * Retrofit API with one suspend POST that reports a message's click status and returns the common
 * response wrapper.
 */
package com.zennoza.push_common.notification

import com.zennoza.push_common.net.BaseResponseBean
import retrofit2.http.Body
import retrofit2.http.POST

interface NotificationService {

    @POST("user/update_click_status")
    suspend fun updateClickStatus(@Body updateClickStatusBean: UpdateClickStatusBean): BaseResponseBean<Any>
}
