/*
 * Casts the attached mvpView to T; a null or mismatched view throws.
 */
package com.prirator.frame.common.mvp

inline fun <reified T : BaseView> BasePresenter.getView(): T {
	return mvpView as T
}
