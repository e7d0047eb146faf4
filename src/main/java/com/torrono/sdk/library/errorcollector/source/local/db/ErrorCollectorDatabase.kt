/*
 * Room database whose single DAO, returned by errorDao, is handed to the repository by
 * ErrorCollectorImp.
 */
package com.torrono.sdk.library.errorcollector.source.local.db

import com.torrono.sdk.library.errorcollector.source.local.dao.ErrorCollectorDao
import androidx.room.RoomDatabase

abstract class ErrorCollectorDatabase : RoomDatabase() {

    abstract fun errorDao(): ErrorCollectorDao
}
