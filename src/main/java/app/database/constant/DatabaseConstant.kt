package app.database.constant

/**
 * 数据库的一些常量
 */

object DatabaseConstant {

    // 用户表
    object UserEntry {
        // 表名
        const val tableName = "tb_user"
        // user_id
        const val userIdColumn = "user_id"
        // access_token
        const val accessTokenColumn = "access_token"
        // refresh_token
        const val refreshTokenColumn = "refresh_token"
        // 时间戳
        const val timestampColumn = "timestamp"
        // 过期时间
        const val expireInColumn = "expire_in"
        // 授权方式
        const val tokenTypeColumn = "token_type"
        // 是否是新创建的用户
        const val newCreatedColumn = "new_created"
    }

}
