/*
 * Fragment base that inflates its view once through onCreateCacheView and returns that same View
 * on later onCreateView calls, detaching it from any previous parent first. Lifecycle calls are
 * logged under the subclass tag.
 */
package com.prirator.frame.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.prirator.frame.common.util.FMFLogUtil

/**
 * Fragment基类
 *
 * 这么做的目的是为了加快打开界面的速度,我们将界面的视图进行缓存,
 * 再次执行onCreateView时复用缓存的视图.
 */
abstract class FMFCacheViewFragment : Fragment() {

    /**
     * Stays null until the first onCreateView, and stays null if onCreateCacheView returns null,
     * so the factory runs again next time. Nothing here clears it, so it lasts as long as the
     * fragment instance.
     */
    protected var cacheView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        FMFLogUtil.e("========${getChildTag()}============", "=======onCreateView=======")
        // Only the first non-null result is stored; a later onCreateView on the same instance,
        // such as after a back-stack return, reuses it.
        if (cacheView == null) {
            cacheView = onCreateCacheView(inflater, container, savedInstanceState)
        }
        // 缓存的视图可能还挂在之前的父布局上,先移除
        // A view can have only one parent; adding a reused view still attached to an old container
        // would throw IllegalStateException.
        (cacheView?.parent as? ViewGroup)?.removeView(cacheView)
        return cacheView
    }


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

    /**
     * 创建需要缓存的视图
     */
    abstract fun onCreateCacheView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
}
