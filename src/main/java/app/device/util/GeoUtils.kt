/*
 * Computes the great-circle distance between two latitude/longitude points, given in degrees, with
 * the haversine formula on a sphere of radius 6378.137 km, and returns the result in metres.
 */
package app.device.util

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * GeoUtils 地理工具类
 */
class GeoUtils {

    /**
     * GeoCalculator 位置工具
     */
    companion object GeoCalculator {

        /**
         * The radius is in kilometres. distance multiplies by it before converting to metres.
         */
        private var earthRadius = 6378.137

        /**
         * @param lat1 原点纬度
         * @param lng1 原点经度
         * @param lat2 新点纬度
         * @param lng2 新点经度
         *
         * @return 利用两点经纬度坐标算出两点间的地理距离
         */
        fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
            val radLat1: Double = toRadians(lat1)
            val radLat2: Double = toRadians(lat2)
            val a = radLat1 - radLat2
            val b: Double = toRadians(lng1) - toRadians(lng2)
            var s = 2 * asin(sqrt(sin(a / 2).pow(2.0) + cos(radLat1) * cos(radLat2) * sin(b / 2).pow(2.0)))
            s *= earthRadius
            // Rounding to four decimal places in kilometres makes the result a multiple of 0.1 m.
            // One degree of longitude on the equator gives 0.0174533 rad × 6378.137 = 111.319484
            // km, which rounds to 111.3195 and is returned as 111319.5.
            s = Math.round(s * 10000.0) / 10000.0
            s *= 1000
            return s
        }

        private fun toRadians(degree: Double): Double {
            return degree * Math.PI / 180.0
        }

    }

}
