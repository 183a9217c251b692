/*
 * Holds one nullable, mutable preferred-app choice; toString labels it selectedPreferredApp.
 */
package com.elrinix.planningcenteronline.settings.notifications.teamandschedule

class PreferredAppOption constructor(
    var preferredApp: String?
) {
    override fun toString(): String {
        return "PreferredAppOption(selectedPreferredApp='$preferredApp')"
    }
}
