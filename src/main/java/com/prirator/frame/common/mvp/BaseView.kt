package com.prirator.frame.common.mvp

import android.content.Context

/**
 * Description : Base Mvp View
 */
interface BaseView {
	val appContext: Context
}
