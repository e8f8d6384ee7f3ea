/*
 * Activity base that wraps its context in the language from FMFCommonConfigHelper and, when
 * isAutoSaveBundle is on, carries intent extras across state saving. onSaveInstanceState stores
 * the extras, and onCreate merges them back into the intent and marks it with a savedInstanceState
 * extra. Clicks are passed to EventProcessor.
 */
package com.prirator.frame.common.base

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ixnodor.agent.app.mobile.view.EventProcessor
import com.prirator.frame.common.FMFCommonConfigHelper
import com.prirator.frame.common.util.FMFCommonUtil
import java.util.ArrayList

/**
 * Activity基类
 */
@SuppressLint("Registered")
open class FMFCompatActivity : AppCompatActivity(),
    View.OnClickListener {

    private val SAVE_BUNDLE = "savebundle"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //恢复onSaveInstanceState里面保存的intent数据
        if (FMFCommonConfigHelper.isAutoSaveBundle() && savedInstanceState?.getBundle(SAVE_BUNDLE) != null) {
            // The non-null assertion relies on the check in the condition above; merged extras
            // replace intent keys of the same name.
            intent.putExtras(savedInstanceState.getBundle(SAVE_BUNDLE)!!)
            //标记intent数据来自恢复,交给子类去处理
            intent.putExtra("savedInstanceState", true)
        }
    }

    /**
     * 按应用选择的语言包装Context
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(
            FMFCommonUtil.wrap(
                newBase,
                FMFCommonConfigHelper.getCurrentLanguage()
            )
        )

    }

    /**
     * 开启isAutoSaveBundle时保存intent里面的数据
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (FMFCommonConfigHelper.isAutoSaveBundle()) {
            // If the intent has no extras, a null bundle is stored and onCreate skips restoring.
            outState.putBundle(SAVE_BUNDLE, intent.extras)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        // The view goes in a one-element list with this class path, method name and JVM method
        // descriptor.
        val list: MutableList<Any?> = ArrayList()
        list.add(v)
        EventProcessor.monitorListener(
            list,
            "com/prirator/frame/common/base/FMFCompatActivity",
            "onClick",
            "onClick(Landroid/view/View;)V"
        )
    }

}
