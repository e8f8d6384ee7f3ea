/*
 * Callbacks reporting a captcha check: remote or local success with a key, or an error.
 */
package com.zennoza.captcha.widget

import com.zennoza.captcha.CheckResult

interface CaptchaCheckResultListener {
    fun successRemote(key: String)//远程校验成功 例如通过后台接口校验
    fun successLocal(key: String, message: String) //本地校验成功 例如通过本地代码校验是否验证成功
    fun error(checkResult: CheckResult, message: String) //提示信息
}
