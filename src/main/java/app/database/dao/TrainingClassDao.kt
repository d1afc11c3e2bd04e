/*
 * Room DAO for training class detail rows keyed by class_id; each call returns an RxJava Single or
 * Completable that runs when subscribed.
 */
package app.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.elmetra.base.room.entity.TrainingClassDetailData
import io.reactivex.Completable
import io.reactivex.Single

/**
 * 训练课详情无限制使用Room
 *
 */

@Dao
interface TrainingClassDao {
    /**
     * Room's Single signals an error instead of emitting when no row has this class_id.
     */
    @Query("SELECT * FROM TrainingClassDetailData WHERE class_id = :classId")
    fun queryByClassId(classId: Long):Single<TrainingClassDetailData>

    @Delete
    fun delete(trainingClassDetailData: TrainingClassDetailData):Completable

    /**
     * REPLACE removes a conflicting row before inserting, so this works as an upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrReplace(trainingClassDetailData: TrainingClassDetailData):Completable

    @Update
    fun update(trainingClassDetailData: TrainingClassDetailData): Completable
}
