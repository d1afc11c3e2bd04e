package app.skip

enum class SyncType {
    DATA, // 数据
    AGPS,
    STEP, // 计步数据
    SLEEP, // 睡眠数据
    SPORT, // 运动数据
    HEART, // 心率数据
    SWIM,//游泳数据
    BP, //表盘
    TP; //屏幕
    /**
     * Returns display labels rather than constant names, so it can't be used to look values up.
     */
    override fun toString(): String = when(this){
        DATA ->"数据"
        AGPS -> "AGPS"
        STEP -> "计步数据"
        SLEEP -> "睡眠数据"
        SPORT -> "运动数据"
        HEART -> "心率数据"
        SWIM ->"游泳数据"
        BP ->"表盘"
        TP ->"屏幕"
    }
}
