/*
 * Sets up error collection: init checks its inputs, opens a Room database, builds the API through
 * the given HttpProvider and starts an UploadRunner that shares one UploadThrottle with the
 * repository. assert, error and warn all store a Throwable through that repository, and warn wraps
 * its text in a WarningException. init must run before any other method, because the lateinit
 * fields are only assigned there.
 */
package com.torrono.sdk.library.errorcollector

import torrono.sdk.base.errorcollector.source.impl.ErrorCollectorRepositoryImpl
import torrono.sdk.base.errorcollector.source.impl.upload.UploadRunner
import torrono.sdk.base.errorcollector.source.impl.upload.UploadThrottle
import torrono.sdk.base.library.contract.errorcollector.ErrorCollector
import torrono.sdk.base.library.contract.errorcollector.HttpProvider
import torrono.sdk.base.library.exception.ErrorCollectorException
import torrono.sdk.base.library.exception.WarningException
import torrono.sdk.base.util.AdUtils
import android.content.Context
import androidx.room.Room
import com.torrono.sdk.library.errorcollector.source.ErrorCollectorRepository
import com.torrono.sdk.library.errorcollector.source.local.db.ErrorCollectorDatabase
import com.torrono.sdk.library.errorcollector.source.remote.ErrorCollectorApi

class ErrorCollectorImp : ErrorCollector {

    lateinit var repository: ErrorCollectorRepository
    lateinit var uploadRunner: UploadRunner
    lateinit var database: ErrorCollectorDatabase

    override fun init(
        context: Context?,
        appId: String,
        baseUrl: String?,
        dbName: String?,
        httpProvider: HttpProvider?
    ) {
        // Throws ErrorCollectorException if the provider or context is null or the base URL is
        // null or empty; appId is not checked.
        if (httpProvider == null || baseUrl.isNullOrEmpty() || context == null) {
            throw ErrorCollectorException("ErrorCollectorImp init is fail")
        }
        // Only a null dbName gets the default file name.
        val databaseName = dbName ?: "error_collector.db"
        database = Room.databaseBuilder(
            context.applicationContext,
            ErrorCollectorDatabase::class.java,
            databaseName
        )
            .fallbackToDestructiveMigration()
            .build()
        // The runner and the repository get this same throttle instance, so they share its state.
        val uploadThrottle = UploadThrottle()
        val api = httpProvider.retrofit(baseUrl, ErrorCollectorApi::class.java)
        val repositoryImpl =
            ErrorCollectorRepositoryImpl(
                appId,
                api,
                database.errorDao(),
                uploadThrottle,
                httpProvider
            )
        repository = repositoryImpl
        uploadRunner = UploadRunner(
            uploadThrottle,
            repositoryImpl
        )
        AdUtils.launch(uploadRunner) { start() }
    }

    override suspend fun assert(exception: Throwable) {
        repository.insertItem(exception)
    }

    suspend fun error(exception: Throwable) {
        repository.insertItem(exception)
    }

    suspend fun warn(message: String) {
        repository.insertItem(WarningException(message))
    }

    suspend fun uploadDataTask() {
        // only requires the upload runner to be initialised
        uploadRunner
    }

    suspend fun destroy() {
        database.close()
        repository.destroy()
    }
}
