package com.prirator.frame.react

/**
 * Implemented by the React fragment, which sends the page name with its resume and pause events.
 */
interface FMFReactActivityPageProperties {

    /**
     * Get the react page name for the communication of react native and android.
     */
    fun getPageName(): String

    /**
     * Get the react page id.
     */
    fun getPageId(): String
}
