/*
 * Room DAO for tb_user rows looked up by user_id; the write methods are plain blocking calls on
 * the caller's thread.
 */
package app.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elmetra.base.room.entity.UserEntity

/**
 * 用户表
 *
 */

@Dao
interface UserDao {
    /**
     * The LiveData holds null while no row matches, and updates when the table changes.
     */
    @Query("SELECT * FROM tb_user WHERE user_id = :userId")
    fun queryByUserId(userId: String): LiveData<UserEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrReplace(userEntity: UserEntity)

    @Delete
    fun delete(userEntity: UserEntity)

    /**
     * Same annotation and conflict strategy as insertOrReplace, so the two behave alike.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun replace(userEntity: UserEntity)
}
