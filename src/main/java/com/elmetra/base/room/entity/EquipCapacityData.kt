package com.elmetra.base.room.entity

import androidx.annotation.Keep

/**
 * A device capability that a course uses (its fields come with the code that reads them).
 */
@Keep
class EquipCapacityData : EquipInfo()
