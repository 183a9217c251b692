/*
 * Answers whether the current user may view or edit people and teams. Each check first asks the
 * data helper for a granular permission list and, when that list is present and non-empty, tests
 * it for a fixed level. Otherwise it falls back to the coarse permission for the same area.
 * Nothing is cached, so every call reads the permissions afresh.
 */
package com.elrinix.pco.permission

import android.content.Context

import com.elrinix.pco.content.people.PeopleDataHelper
import com.elrinix.pco.content.people.PeopleDataHelperFactory

object GranularPermissionsHelper {
    private val peopleDataHelper: PeopleDataHelper

    fun canEditPeople(context: Context): Boolean {
        val permissions = peopleDataHelper.getPeopleGranularPermissions(context)
        // A null list and an empty list both take the fallback path, so the granular check applies
        // only when at least one granular entry exists.
        return if (permissions?.isNotEmpty() == true) {
            PermissionHelper.hasGranularPermission(permissions, 6)
        } else {
            PermissionHelper.hasEditPermission(
                peopleDataHelper.getPeoplePermission(
                    context
                )
            )
        }
    }

    fun canViewPeople(context: Context): Boolean {
        val permissions = peopleDataHelper.getPeopleGranularPermissions(context)
        return if (permissions?.isNotEmpty() == true) {
            PermissionHelper.hasGranularPermission(permissions, 4)
        } else {
            PermissionHelper.hasViewPermission(
                peopleDataHelper.getPeoplePermission(
                    context
                )
            )
        }
    }

    fun canEditTeams(context: Context): Boolean {
        val permissions = peopleDataHelper.getTeamsGranularPermissions(context)
        return if (permissions?.isNotEmpty() == true) {
            PermissionHelper.hasGranularPermission(permissions, 6)
        } else {
            PermissionHelper.hasEditPermission(
                peopleDataHelper.getTeamsPermission(
                    context
                )
            )
        }
    }

    fun canViewTeams(context: Context): Boolean {
        val permissions = peopleDataHelper.getTeamsGranularPermissions(context)
        return if (permissions?.isNotEmpty() == true) {
            PermissionHelper.hasGranularPermission(permissions, 4)
        } else {
            PermissionHelper.hasViewPermission(
                peopleDataHelper.getTeamsPermission(
                    context
                )
            )
        }
    }

    /**
     * Runs once, when the object is first used, so the factory must be able to supply a helper by
     * then.
     */
    init {
        peopleDataHelper = PeopleDataHelperFactory.getInstance().getPeopleDataHelper()
    }
}
