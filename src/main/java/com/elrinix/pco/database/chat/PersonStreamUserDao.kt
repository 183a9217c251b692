/*
 * Room data access for the person_stream_user table: insert and delete whole rows, and observe the
 * single row for one organization and person.
 */
package com.elrinix.pco.database.chat

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface PersonStreamUserDao {
    /**
     * Room's default conflict strategy applies, so inserting a second row with the same key pair
     * fails.
     */
    @Insert
    fun insert(personStreamUser: PersonStreamUser)

    @Delete
    fun delete(personStreamUser: PersonStreamUser)

    /**
     * With no matching row, the LiveData holds null.
     */
    @Query("SELECT * FROM person_stream_user where organization_id = :organizationId and person_id = :personId limit 1")
    fun findByOrganizationAndPerson(organizationId: Int, personId: Int): LiveData<PersonStreamUser>
}
