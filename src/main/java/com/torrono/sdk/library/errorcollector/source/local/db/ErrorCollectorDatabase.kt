package com.torrono.sdk.library.errorcollector.source.local.db

import torrono.sdk.base.errorcollector.source.impl.local.dao.ErrorCollectorDao
import androidx.room.RoomDatabase

abstract class ErrorCollectorDatabase : RoomDatabase() {

    abstract fun errorDao(): ErrorCollectorDao
}
