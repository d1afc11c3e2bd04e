/*
 * Room DAO that caches training class list rows and reads back the newest by updateTime.
 */
package app.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.elmetra.base.room.entity.TrainingClassListData
import io.reactivex.Completable
import io.reactivex.Flowable

/**
 * 训练课列表只做缓存最近5个数据使用
 *
 */

@Dao
interface TrainingClassListDao {

    /**
     * LIMIT 5 only caps what is read, since nothing here deletes older rows; the Flowable emits
     * again whenever the table changes.
     */
    @Query("SELECT * FROM TrainingClassListData ORDER BY updateTime DESC LIMIT 5")
    fun queryRecent(): Flowable<MutableList<TrainingClassListData>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrReplace(trainingClassListData: TrainingClassListData):Completable

}
