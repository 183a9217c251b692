/*
 * Holds a nullable, mutable preferred app and prints it labelled selectedPreferredApp.
 */
package com.elrinix.planningcenteronline.settings

class PreferredAppOption(
    var preferredApp: String?
) {

    override fun toString(): String {
        return "PreferredAppOption(selectedPreferredApp='$preferredApp')"
    }
}
