/*
 * Holds two global lists of IMessageParse implementations, one for defaults and one for registered
 * parsers, which callers fill through the add methods. Parsers keep insertion order, and
 * duplicates are not filtered out.
 */
package com.zennoza.third_core.push.parse

import com.zennoza.third_core.push.parse.base.IMessageParse

object MessageParseManager {


    val defaultMessageParses = mutableListOf<IMessageParse>()


    val registerMessageParses = mutableListOf<IMessageParse>()

    fun addDefaultMessageParse(messageParse: IMessageParse) {
        defaultMessageParses.add(messageParse)
    }

    fun addRegisterMessageParse(messageParse: IMessageParse) {
        registerMessageParses.add(messageParse)
    }


}
