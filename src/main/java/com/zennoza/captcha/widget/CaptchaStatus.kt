package com.zennoza.captcha.widget

/**
 * States of the drag captcha; only this enum is shown, not the transitions between them.
 */
enum class CaptchaStatus {
    INITIAL,//初始
    DRAGGING,//拖拽中
    CONFIRM,//验证通过or 失败
    COMPLETE,//刷新
    FAILING,//获取点失败
    MANY_TIMES//校验多次禁止拖动
}
