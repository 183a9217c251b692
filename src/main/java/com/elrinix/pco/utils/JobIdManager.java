package com.elrinix.pco.utils;

public class JobIdManager {

    /**
     * objectId must be 1 to 32767 inclusive. Example: groupId 2 and objectId 5 give 2 * 32768 + 5
     * = 65541.
     */
    public static int composeJobId(int groupId, int objectId) {
        if (objectId <= 0 || objectId >= 32768) {
            String errorMessage = String.format("objectId %s must be between %s and %s",
                    objectId, 0, 32768);
            throw new IllegalArgumentException(errorMessage);
        }
        // group id in the high bits, object id in the low 15 bits
        int groupMask = groupId;
        groupMask <<= 15;
        groupMask += objectId;
        return groupMask;
    }

}
