package com.prirator.dobadirect

/**
 * The launcher: the app's main React page, named by the setting reactMainPage, since a launcher
 * intent carries no targetReactPageBundle.
 */
class MainActivity : RNCommonActivity() {
    override fun getMainComponentName(): String = System.getProperty("reactMainPage", "")
}
