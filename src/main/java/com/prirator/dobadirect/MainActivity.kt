package com.prirator.dobadirect

import android.content.Intent
import android.os.Bundle
import com.zennoza.third_core.push.click.PopupNotifyClick
import com.zennoza.third_core.push.click.PopupNotifyClickListener

/**
 * The launcher: the app's main React page, named by the setting reactMainPage, since a launcher
 * intent carries no targetReactPageBundle. A tap on a tray notification opens it with the
 * message's data, which it hands to PopupNotifyClick: opened as the app's own notification is, and
 * reported.
 */
class MainActivity : RNCommonActivity() {
    private val notifyClick = PopupNotifyClick(object : PopupNotifyClickListener {
        override fun onSysNoticeOpened(notifyId: Int, title: String, summary: String, extra: String) {
            MyPushReceiver().onNotificationOpen(this@MainActivity, title, summary, extra)
        }
    })

    override fun getMainComponentName(): String = System.getProperty("reactMainPage", "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notifyClick.onCreate(this, intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        notifyClick.onNewIntent(this, intent)
    }
}
