/*
 * Callbacks for callers of Captcha: the results of the check, plus how the dialog was closed.
 */
package com.zennoza.captcha.widget.captcha_dialog

import com.zennoza.captcha.CheckResult

interface CaptchaListener {
    fun successRemote(key: String)//远程校验成功 例如通过后台接口校验
    fun successLocal(key: String, message: String) //本地校验成功 例如通过本地代码校验是否验证成功
    fun onError(checkResult: CheckResult, message: String) //提示信息

    fun onClose(closeType: CloseType)//弹窗关闭
}
