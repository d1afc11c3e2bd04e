package app.skip

import shoe.model.device.DeviceTime

//单个温度值
data class AllDayTemperature(
    val time: DeviceTime,
    val source: AllDayTemperatureSource,
    val oriTemperature: Float, //原始温度值
    val temperature: Float, //校正之后的温度值
)
