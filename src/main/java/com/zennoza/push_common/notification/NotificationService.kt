package com.zennoza.push_common.notification

import com.zennoza.push_common.net.BaseResponseBean
import retrofit2.http.Body
import retrofit2.http.POST

interface NotificationService {

    /**
     * The path ends with a trailing space inside the string, which is part of the request URL as
     * written.
     */
    @POST("user/update_click_status ")
    suspend fun updateClickStatus(@Body updateClickStatusBean: UpdateClickStatusBean): BaseResponseBean<Any>
}
