/*
 * Declares two suspending Retrofit POST calls, each sending a captchaId header plus a JSON body;
 * get yields a BaseBean of CaptchaGetResponseBean, check a BaseBean of String.
 */
package com.zennoza.captcha.data

import com.zennoza.captcha.data.remote.BaseBean
import com.zennoza.captcha.data.remote.CaptchaCheckRequestBean
import com.zennoza.captcha.data.remote.CaptchaGetRequestBean
import com.zennoza.captcha.data.remote.CaptchaGetResponseBean

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface CaptchaUrlService {
    /**
     * The leading slash makes Retrofit resolve this path from the base URL's host root, so any
     * path segment in the base URL is dropped.
     */
    @POST("/captcha/mobile/get")
    suspend fun captchaGet(@Header("captchaId") captchaId: String, @Body captchaGetRequestBean: CaptchaGetRequestBean): BaseBean<CaptchaGetResponseBean>
    @POST("/captcha/mobile/check")
    suspend fun captchaCheck(@Header("captchaId") captchaId: String, @Body captchaCheckRequestBean: CaptchaCheckRequestBean): BaseBean<String>
}
