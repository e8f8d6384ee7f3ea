/*
 * Why the captcha dialog closed: the user dismissed it, or verification succeeded.
 */
package com.zennoza.captcha.widget.captcha_dialog

enum class CloseType {
    USER_CLOSE,//用户手动关闭
    VERIFY_SUCCESS_CLOSE,//校验成功后关闭
}
