/*
 * Gives a custom view its own ViewModelStore, so ViewModels can be scoped to the view rather than
 * to an activity or fragment. The store is created on first request and cleared when the view
 * leaves the window.
 */
package com.zennoza.captcha.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

open class ViewModelStoreOwnerView : View, ViewModelStoreOwner {

    private var mViewModelStore: ViewModelStore? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Creates the store on the first call and returns that same instance afterwards.
     */
    override fun getViewModelStore(): ViewModelStore {
        if (mViewModelStore == null) {
            mViewModelStore = ViewModelStore()
        }
        return mViewModelStore!!
    }

    override fun onDetachedFromWindow() {
        viewModelStore.clear()
        super.onDetachedFromWindow()
    }
}
