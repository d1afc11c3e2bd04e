/*
 * Holds one workout's time span, distance, calories and heart-rate bounds, plus a pace list and
 * per-minute samples. getTotalSteps derives the step count from the minute samples instead of
 * storing it, so the result follows whatever minutes holds when called. Both lists start empty
 * rather than null.
 */
package app.sport.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动汇总
 */

public class SportSummary {

    /**
     * 开始运动时间戳
     */
    public long startTime;

    /**
     * 结束运动时间戳
     */
    public long endTime;

    /**
     * 总路程（km）
     */
    public float totalDistanceKm;

    /**
     * 总消耗(Kc)
     */
    public float totalCaloriesKc;

    /**
     * 最大心率
     */
    public int maxBpm;

    /**
     * 最小心率
     */
    public int minBpm;

    /**
     * 平均心率
     */
    public int avgBpm;

    /**
     * 实时配速
     */
    public List<Short> paces = new ArrayList<>();

    /**
     * 分钟
     */
    public List<MinuteSample> minutes = new ArrayList<>();

    /**
     * Sums step over every minute sample; an empty list gives 0 and steps of 30 and 45 give 75.
     * The int sum wraps on overflow.
     */
    public int getTotalSteps() {
        int steps = 0;
        for (int i = 0; i < minutes.size(); i += 1) {
            steps += minutes.get(i).step;
        }
        return steps;
    }

    /**
     * The printed labels differ from the field names, for example totalDisInKM for
     * totalDistanceKm, and each minute prints through MinuteSample.toString.
     */
    public String toString() {
        return "OneMoreDataModel{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", totalDisInKM=" + totalDistanceKm +
                ", totalCalInKC=" + totalCaloriesKc +
                ", maxBPM=" + maxBpm +
                ", minBPM=" + minBpm +
                ", avgBPM=" + avgBpm +
                ", paces=" + paces +
                ", minutes=" + minutes +
                '}';
    }

    /**
     * 以分钟计
     */
    public static class MinuteSample {

        /**
         * 当前分钟的时间戳
         */
        public long curMinute;

        /**
         * 该分钟的总步数
         */
        public int step;

        /**
         * 该分钟的总路程 Km
         */
        public float disInKm;

        /**
         * 每分钟心率
         */
        public int bpm1, bpm2, bpm3;

        /**
         * Prints under the label MinuteModel and shows disInKm as disInKM.
         */
        public String toString() {
            return "MinuteModel{" +
                    "curMinute=" + curMinute +
                    ", step=" + step +
                    ", disInKM=" + disInKm +
                    ", bpm1=" + bpm1 +
                    ", bpm2=" + bpm2 +
                    ", bpm3=" + bpm3 +
                    '}';
        }
    }
}
