package com.prirator.frame.react.module

import com.prirator.frame.react.FMFReactConfigHelper
import kotlin.properties.Delegates

/**
 * The loaded-state observer captures moduleName at construction, and bundleIsLoaded is excluded
 * from equals, hashCode and copy.
 */
data class FMFReactBundleData(
        var bundleName: String = "",
        var moduleName: String = "") {

    // Changes to the loaded state are reported to the config helper for this module
    var bundleIsLoaded: Boolean by Delegates.observable(false, FMFReactConfigHelper.onBundleLoadedStatusChange(moduleName))

}
