/*
 * Fragment base that logs onCreate and onDestroy through FMFLogUtil.e, under a tag built from the
 * subclass's getChildTag, before calling super.
 */
package com.prirator.frame.common.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.prirator.frame.common.util.FMFLogUtil

/**
 * Fragment基类
 */
abstract class FMFFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        FMFLogUtil.e("========${getChildTag()}============", "=======onCreate=======")
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        FMFLogUtil.e("========${getChildTag()}============", "=======onDestroy=======")
        super.onDestroy()
    }

    /**
     * 生命周期log日志TAG
     */
    abstract fun getChildTag(): String
}
