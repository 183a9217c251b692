/*
 * Room entity that caches one StreamUser's id, API key, token and unread count for each
 * organization and person, with companion converters in both directions. fromStreamUser always
 * builds a row, even from a null model, and toStreamUser turns a null row into a null model.
 */
package com.elrinix.pco.database.chat

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.elrinix.pco.models.people.StreamUser

/**
 * The composite primary key allows at most one stored row for each organization and person pair.
 */
@Entity(tableName = "person_stream_user", primaryKeys = ["organization_id", "person_id"])
data class PersonStreamUser(
    @ColumnInfo(name = "organization_id")
    val organizationId: Int,
    @ColumnInfo(name = "person_id")
    val personId: Int,
    val streamUserId: String?,
    val streamUserApiKey: String?,
    val streamUserToken: String?,
    val streamUserTotalUnreadCount: Int
) {
    companion object {
        @JvmStatic
        fun fromStreamUser(organizationId: Int, personId: Int, streamUser: StreamUser?): PersonStreamUser {
            // A null streamUser still yields a row: the three string columns become null and the
            // unread count falls back to 0.
            return PersonStreamUser(
                organizationId,
                personId,
                streamUser?.id,
                streamUser?.apiKey,
                streamUser?.token,
                streamUser?.unreadCount ?: 0
            )
        }

        /**
         * Copies the four stored columns onto a fresh StreamUser; organization and person ids are
         * not carried over.
         */
        fun toStreamUser(personStreamUser: PersonStreamUser?): StreamUser? {
            return if (personStreamUser != null) {
                StreamUser().apply {
                    id = personStreamUser.streamUserId
                    apiKey = personStreamUser.streamUserApiKey
                    token = personStreamUser.streamUserToken
                    unreadCount = personStreamUser.streamUserTotalUnreadCount
                }
            } else {
                null
            }
        }
    }
}
