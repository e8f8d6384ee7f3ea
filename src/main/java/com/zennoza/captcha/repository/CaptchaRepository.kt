/*
 * Fetches a puzzle captcha and submits its solution to a host read from the app's manifest
 * meta-data. Each request is wrapped in a cold Flow that runs on Dispatchers.IO. Each call builds
 * a Retrofit service and posts a request bean under the captcha id. It then maps the response code
 * through checkResponseCode2CheckResult into a success or failure value. Malformed responses are
 * thrown into the flow instead. Nothing is sent until the flow is collected, and each collection
 * repeats the request.
 */
package com.zennoza.captcha.repository

import android.content.pm.PackageManager

import com.zennoza.captcha.CaptchaManager
import com.zennoza.captcha.CheckResult
import com.zennoza.captcha.data.CaptchaUrlService
import com.zennoza.captcha.data.model.CaptchaCheckResultModel
import com.zennoza.captcha.data.net.RetrofitFactory
import com.zennoza.captcha.data.remote.CaptchaCheckRequestBean
import com.zennoza.captcha.data.remote.CaptchaGetRequestBean
import com.zennoza.captcha.data.remote.CaptchaGetResponseBean
import com.zennoza.captcha.data.remote.CaptchaGetResult
import com.zennoza.captcha.util.LogUtil
import com.zennoza.captcha.util.checkResponseCode2CheckResult
import com.google.gson.Gson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

internal class CaptchaRepository {

    /**
     * Read once per instance at construction, so CaptchaManager's context must already be
     * available when the repository is created.
     */
    private val baseUrl: String = run {
        val packageName = CaptchaManager.getContext().packageName
        CaptchaManager.getContext().packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            .metaData["captcha_host"].toString()
    }

    /**
     * 获取拼图验证
     *
     * @param captchaId String
     * @param clientUid String
     * @param ts Long
     * @param version String
     * @param captchaType String
     * @return Flow<CaptchaGetResult<CaptchaGetResponseBean>>
     */
    suspend fun captchaGet(
        captchaType: String,
        clientUid: String,
        ts: Long,
        version: String,
        captchaId: String,
    ): Flow<CaptchaGetResult<CaptchaGetResponseBean>> {
        // The body runs again on every collect. flowOn moves the network call to the IO dispatcher
        // while emissions still reach the collector's own context.
        return flow {
            val service = RetrofitFactory.createService(CaptchaUrlService::class.java, baseUrl)
            val bean = service.captchaGet(
                captchaId,
                CaptchaGetRequestBean(captchaType, clientUid, ts, version)
            )
            LogUtil.i(bean.toString())
            // A successful code whose repData is null counts as a broken response and is thrown.
            // Collectors must catch it rather than expect a Failure value.
            if (bean.isSuccessful()) {
                if (bean.repData != null) {
                    emit(CaptchaGetResult.Success(bean.repData))
                } else {
                    throw Throwable("Service is error, response data is null!")
                }
            } else {
                val error = checkResponseCode2CheckResult(bean.repCode)
                // When the server sends no message, the whole response is serialized to JSON
                // instead, so the Failure always carries some text.
                val errorMessage = bean.repMsg ?: Gson().toJson(bean)
                emit(CaptchaGetResult.Failure(error, errorMessage))
            }
        }.flowOn(Dispatchers.IO)
    }

    /**
     * 校验拼图结果
     *
     * @param captchaId String
     * @param clientUid String
     * @param ts Long
     * @param token String
     * @param version String
     * @param captchaType String
     * @param encryptedCaptchaTrailInfo String
     * @return Flow<CaptchaCheckResultModel>
     */
    suspend fun captchaCheck(
        captchaType: String,
        clientUid: String,
        ts: Long,
        token: String,
        version: String,
        encryptedCaptchaTrailInfo: String,
        captchaId: String,
    ): Flow<CaptchaCheckResultModel> {
        return flow {
            val service = RetrofitFactory.createService(CaptchaUrlService::class.java, baseUrl)
            val bean = service.captchaCheck(
                captchaId,
                CaptchaCheckRequestBean(
                    captchaType, clientUid, ts, token, version,
                    encryptedCaptchaTrailInfo
                )
            )
            // An empty repCode is rejected before isSuccessful is consulted, so only a non-empty
            // code is ever mapped to a CheckResult.
            if (bean.repCode.isNotEmpty()) {
                if (bean.isSuccessful()) {
                    // isSuccessful alone does not yield SUCCESS; the code must also map to
                    // CheckResult.SUCCESS. Otherwise it is reported with whatever CheckResult the
                    // code maps to.
                    if (checkResponseCode2CheckResult(bean.repCode) == CheckResult.SUCCESS) {
                        // On success the model carries repData as its string, or an empty string
                        // when the server sent none.
                        emit(
                            CaptchaCheckResultModel(
                                CheckResult.SUCCESS,
                                bean.repData ?: ""
                            )
                        )
                    } else {
                        val error = checkResponseCode2CheckResult(bean.repCode)
                        val errorMessage = bean.repMsg ?: Gson().toJson(bean)
                        emit(
                            CaptchaCheckResultModel(
                                error,
                                errorMessage
                            )
                        )
                    }
                } else {
                    // Unsuccessful codes go through the same mapping and the same JSON fallback
                    // message as the branch above.
                    val error = checkResponseCode2CheckResult(bean.repCode)
                    val errorMessage = bean.repMsg ?: Gson().toJson(bean)
                    emit(
                        CaptchaCheckResultModel(
                            error,
                            errorMessage
                        )
                    )
                }
            } else {
                // This throws inside the flow, so the collector sees it as an exception rather
                // than as a CaptchaCheckResultModel.
                throw Throwable("Service is error, response code is null!")
            }
        }.flowOn(Dispatchers.IO)
    }
}
