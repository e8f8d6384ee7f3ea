/*
 * Retrofit endpoint that POSTs a ThirdPushRegisterBean as the body to user/manufacturer_register.
 * It is a suspend function, so it runs inside a coroutine, as in reportToken.
 */
package com.zennoza.third_core.register

import com.zennoza.push_common.net.BaseResponseBean
import retrofit2.http.Body
import retrofit2.http.POST

interface ThirdPushService {
    @POST("user/manufacturer_register")
    suspend fun reportThirdToken(@Body thirdPushRegisterBean: ThirdPushRegisterBean): BaseResponseBean<Any>

}
