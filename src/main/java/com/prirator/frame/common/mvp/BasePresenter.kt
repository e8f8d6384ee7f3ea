/*
 * Holds an optional view: attachView stores it, detachView nulls it, isViewAttached checks whether
 * one is set.
 */
package com.prirator.frame.common.mvp

/**
 * Description : Base Mvp Presenter.
 */
abstract class BasePresenter {
	var mvpView: BaseView? = null

	fun <T : BaseView> attachView(mvpView: T) {
		this.mvpView = mvpView
	}

	fun detachView() {
		mvpView = null
	}

	fun isViewAttached(): Boolean {
		return mvpView != null
	}
}
