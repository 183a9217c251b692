/*
 * Maps permission names to integer ranks and checks those ranks against fixed minimums.
 * Access-level names go through parseAccessLevel, and every hasX check and canEditPlan compares
 * that rank. Role names use a separate, lower scale in parseRoleLevel. isEditable and
 * isVisibleOrEditable compare raw strings and use neither scale.
 */
package com.elrinix.pco.permission;

import java.util.List;

public class PermissionHelper {

    /**
     * Null or unknown names give 0, which fails any threshold of 1 or more, and no name maps to 2.
     * Example: "Editor" gives 6, "Disabled" gives 1.
     */
    public static int parseAccessLevel(String accessLevel) {
        int accessLevelInt = 0;
        if (accessLevel != null) {
            if (accessLevel.equals("Disabled")) {
                accessLevelInt = 1;
            } else if (accessLevel.equals("Scheduled Viewer")) {
                accessLevelInt = 3;
            } else if (accessLevel.equals("Viewer")) {
                accessLevelInt = 4;
            } else if (accessLevel.equals("Scheduler")) {
                accessLevelInt = 5;
            } else if (accessLevel.equals("Editor")) {
                accessLevelInt = 6;
            } else if (accessLevel.equals("Administrator")) {
                accessLevelInt = 7;
            }
        }
        return accessLevelInt;
    }

    /**
     * This is a separate scale: each name ranks lower here than in parseAccessLevel ("Editor" is 4
     * here and 6 there), and "Disabled" gives 0, so results of the two methods must not be
     * compared. A null role gives 0 because the constant is the receiver of equals.
     */
    public static int parseRoleLevel(String role) {
        int roleLevelInt = 0;
        if ("Administrator".equals(role)) {
            roleLevelInt = 5;
        } else if ("Editor".equals(role)) {
            roleLevelInt = 4;
        } else if ("Scheduler".equals(role)) {
            roleLevelInt = 3;
        } else if ("Viewer".equals(role)) {
            roleLevelInt = 2;
        } else if ("Scheduled Viewer".equals(role)) {
            roleLevelInt = 1;
        }
        return roleLevelInt;
    }

    /**
     * Editor (6) or above can edit any plan, while Scheduler (5) can edit only when orgId is in
     * personTeamOrgIds. The list is read only when the level is exactly 5, so it must be non-null
     * in that case. orgId is boxed to Integer, so contains matches by value.
     */
    public static boolean canEditPlan(String planPermission, int orgId, List<Integer> personTeamOrgIds) {
        return hasLevelAtLeast(planPermission, 6)
                || (hasLevelAtLeast(planPermission, 5) && personTeamOrgIds.contains(orgId));
    }

    public static boolean isEditable(String permission) {
        return "editable".equals(permission);
    }

    public static boolean isVisibleOrEditable(String permission) {
        return "visible".equals(permission) || "editable".equals(permission);
    }

    /**
     * A neededLevel of 0 or less passes even for null or unknown names, because they parse to 0.
     */
    public static boolean hasLevelAtLeast(String memberPermission, int neededLevel) {
        return parseAccessLevel(memberPermission) >= neededLevel;
    }

    /**
     * True when at least one of the granular permissions (access-level names, e.g. "Editor") is at
     * neededLevel or above. A null or empty list grants nothing.
     */
    public static boolean hasGranularPermission(List<String> permissions, int neededLevel) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (hasLevelAtLeast(permission, neededLevel)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Editor (6) or above.
     */
    public static boolean hasEditPermission(String permission) {
        return hasLevelAtLeast(permission, 6);
    }

    /**
     * Viewer (4) or above.
     */
    public static boolean hasViewPermission(String permission) {
        return hasLevelAtLeast(permission, 4);
    }
}
