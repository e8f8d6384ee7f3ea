/*
 * Verifies a captcha answer by chaining two remote calls and returning the outcome as LiveData.
 * The get request supplies a token and secret key, which encrypt the caller's point string for the
 * check request. A failed get skips the check and goes straight to the result mapping. Check
 * results become remote success or failure, while thrown errors become a local success.
 */
package com.zennoza.captcha.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.zennoza.captcha.CheckResult
import com.zennoza.captcha.ConstantConfig
import com.zennoza.captcha.data.model.CaptchaCheckResultModel
import com.zennoza.captcha.data.remote.CaptchaGetResult
import com.zennoza.captcha.data.remote.CaptchaModel
import com.zennoza.captcha.repository.CaptchaRepository
import com.zennoza.captcha.util.aesEncrypt
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transform
import kotlin.text.Charsets

class CaptchaViewModel : ViewModel() {
    /**
     * The repository is created on the first checkCaptcha call and then reused.
     */
    private val captchaRepository by lazy { CaptchaRepository() }

    fun checkCaptcha(
        pointString: String,
        clientUid: String,
        captchaId: String
    ): LiveData<CaptchaModel> {
        return liveData {
            captchaRepository.captchaGet(
                captchaType = ConstantConfig.CAPTCHA_TYPE, clientUid = clientUid,
                ts = System.currentTimeMillis(), version = ConstantConfig.VERSION,
                captchaId = captchaId).transform {
                if (it is CaptchaGetResult.Success) {
                    // The point string's UTF-8 bytes are AES-encrypted with the UTF-8 bytes of the
                    // secretKey from the get response. If encryption yields null, an empty string
                    // is sent.
                    emitAll(captchaRepository.captchaCheck(
                        captchaType = ConstantConfig.CAPTCHA_TYPE, clientUid = clientUid,
                        ts = System.currentTimeMillis(), token = it.value.token,
                        version = ConstantConfig.VERSION, encryptedCaptchaTrailInfo = pointString
                            .toByteArray(Charsets.UTF_8)
                            .aesEncrypt(it.value.secretKey.toByteArray(Charsets.UTF_8)) ?: "",
                        captchaId = captchaId))
                }else if (it is CaptchaGetResult.Failure){
                    // Wrapping a get failure as a check-result model lets the collector below
                    // treat it like a check result.
                    emit(CaptchaCheckResultModel(it.checkResult, it.message))
                }
            }.catch {
                // Any error in the remote flow is reported to the LiveData as an offline local result
                this@liveData.emit(CaptchaModel.SuccessLocal(ConstantConfig.LOCAL_KEY, it.toString()))
            }.collect {
                // Only CheckResult.SUCCESS becomes SuccessRemote; every other result, including a
                // failed get, becomes Failure.
                if (it.checkResult == CheckResult.SUCCESS){
                    emit(CaptchaModel.SuccessRemote(it.message))
                }else {
                    emit(CaptchaModel.Failure(it.checkResult, it.message))
                }
            }
        }
    }

}
