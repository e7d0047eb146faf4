/*
 * Lazily builds and holds the SDK's data layer: a Room database with three DAOs, three OkHttp
 * clients, Retrofit APIs, repositories, the event upload processor and queue, and file and
 * download helpers. Every property is created by lazy on first access, so objects are built in
 * dependency order no matter where they are declared. Many initializers read CoreModule
 * (appContext, sdkConfigure, flatRouter), so CoreModule must be set up before any of them is
 * touched. init(application) is the entry point that starts the file manager, the event upload
 * runner and the ad cache repository.
 */
package com.torrono.sdk.core.data.koin

import ads.lib.impl.util.AdUtils
import ads.lib.impl.core.base.provider.CacheConfig
import ads.lib.impl.core.base.provider.HttpProvider
import ads.lib.impl.core.setting.CacheSwitches
import ads.lib.impl.core.data.common.download.Downloader
import ads.lib.impl.core.data.common.download.DownloaderImpl
import ads.lib.impl.core.data.db.migration.AppDatabaseMigrations
import ads.lib.impl.core.data.network.NetClient
import ads.lib.impl.core.data.network.HostVerifier
import ads.lib.impl.core.data.network.HttpLogger
import ads.lib.impl.core.data.network.NoInterceptorLogger
import ads.lib.impl.core.data.network.interceptor.ErrorInterceptor
import ads.lib.impl.core.data.network.interceptor.HeaderInterceptor
import ads.lib.impl.core.data.network.interceptor.JsonInterceptor
import ads.lib.impl.core.data.network.interceptor.NetworkCacheInterceptor
import ads.lib.impl.core.data.network.ssl.util.SslHttpsUtils
import ads.lib.impl.core.data.source.adcache.AdCacheRepository
import ads.lib.impl.core.data.source.adcache.AdCacheRepositoryImpl
import ads.lib.impl.core.data.source.config.ConfigRepositoryImpl
import ads.lib.impl.core.data.source.config.remote.ConfigApi
import ads.lib.impl.core.data.source.eventtrack.EventTrackRepositoryImpl
import ads.lib.impl.core.data.source.eventtrack.upload.EventTrackProcessor
import ads.lib.impl.core.data.source.eventtrack.upload.EventTrackQueue
import ads.lib.impl.core.data.source.eventtrack.upload.UploadTask
import ads.lib.impl.core.data.source.trackinglink.repository.TrackingLinkRepository
import ads.lib.impl.core.data.source.trackinglink.repository.TrackingLinkRepositoryImpl
import adsdk.internal.core.data.repository.source.adcache.local.db.AdDataModelDao
import adsdk.internal.core.data.repository.source.eventtrack.local.db.EventTrackDao
import adsdk.internal.core.data.repository.source.trackinglink.local.db.TrackingLinkDao
import android.app.Application
import androidx.room.Room
import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.common.abtest.FlatBucketsTest
import com.torrono.sdk.core.data.common.converter.FlatJsonConverter
import com.torrono.sdk.core.data.common.download.FlatDownloadManager
import com.torrono.sdk.core.data.db.AppDatabase
import com.torrono.sdk.core.data.network.FlatFileManager
import com.torrono.sdk.core.data.source.adcache.AdCacheManager
import com.torrono.sdk.core.data.source.adcache.remote.AdInfoApi
import com.torrono.sdk.core.data.source.config.ConfigRepository
import com.torrono.sdk.core.data.source.config.FlatConfig
import com.torrono.sdk.core.data.source.eventtrack.EventTrackRepository
import com.torrono.sdk.core.data.source.eventtrack.remote.EventTrackApi
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

internal object DataModule {

  /**
   * One database instance backs all three DAO properties, so the first access to any DAO opens
   * "flat.db".
   */
  val appDatabase: AppDatabase by lazy { initAppDatabase() }
  val eventTrackDao: EventTrackDao by lazy { initEventTrackDao(appDatabase) }
  val trackingLink: TrackingLinkDao by lazy { initTrackingLink(appDatabase) }
  val adDataModelDao: AdDataModelDao by lazy { initAdDataModelDao(appDatabase) }
  val okHttpClient: OkHttpClient by lazy { initOkHttpClient() }
  /**
   * The !! throws NullPointerException on first access when flatRouter has no httpProvider; lazy
   * does not keep a failed result, so a later access runs the initializer again.
   */
  val eventTrackApi: EventTrackApi? by lazy {
    initEventTrackApi(
      CoreModule.flatRouter.httpProvider!!
    )
  }
  val adInfoApi: AdInfoApi? by lazy {
    initAdInfoApi(
      CoreModule.flatRouter.httpProvider!!
    )
  }
  /**
   * eventTrackQueue is declared further down, which works because it is only resolved when this
   * initializer runs.
   */
  val eventTrackRepository: EventTrackRepository by lazy {
    initEventTrackRepository(
      eventTrackApi,
      eventTrackDao,
      eventTrackQueue
    )
  }
  val trackingLinkRepository: TrackingLinkRepository by lazy {
    initTrackingLinkRepository(
      trackingLink
    )
  }
  /**
   * Wraps the event repository; init hands it to AdUtils.start together with an UploadTask.
   */
  val uploadRunner: EventTrackProcessor by lazy { EventTrackProcessor(eventTrackRepository) }
  val eventTrackQueue: EventTrackQueue by lazy { EventTrackQueue() }
  val flatNet: NetClient by lazy { initFlatNet() }

  /**
   * Built like okHttpClient but with redirects turned off and no network-cache or JSON
   * interceptors, so a 3xx response reaches the caller as it is.
   */
  val okHttpClient302: OkHttpClient by lazy { create302OkHttpClient() }
  /**
   * Has no header, error or logging interceptor and keeps OkHttp's default hostname verifier.
   */
  val okHttpClientWithoutInterceptor: OkHttpClient by lazy {
    createOkHttpClientWithoutInterceptor()
  }
  val fileManager: FlatFileManager by lazy { FlatFileManager() }
  /**
   * downloader is declared after this line but is resolved lazily. It reuses okHttpClient, so
   * downloads pass through that client's interceptors.
   */
  val downloadManager: FlatDownloadManager by lazy { FlatDownloadManager(downloader = downloader) }
  val downloader: Downloader by lazy { DownloaderImpl(okHttpClient = okHttpClient) }

  val bucketsTest: FlatBucketsTest by lazy { FlatBucketsTest() }

  val configApi: ConfigApi by lazy {
    val sdkConfigure = CoreModule.sdkConfigure
    // Uses baseUrl, the same host as AdInfoApi. This also throws if httpProvider is null.
    CoreModule.flatRouter.httpProvider!!.retrofit(
      sdkConfigure.baseUrl(),
      ConfigApi::class.java
    )
  }
  // 未提供配置时使用默认配置
  val config: CacheConfig by lazy { CoreModule.flatRouter.flatConfig ?: FlatConfig() }

  /**
   * Receives either the router's config or the default FlatConfig, whichever config resolved to.
   */
  val configRepository: ConfigRepository by lazy {
    ConfigRepositoryImpl(
        configApi,
        flatJsonConverter,
        config
    )
  }


  /**
   * One Gson instance reaches the config repository, the ad cache classes and JsonInterceptor
   * through flatJsonConverter.
   */
  val gson: Gson by lazy { Gson() }
  val flatJsonConverter: FlatJsonConverter by lazy { FlatJsonConverter(gson) }

  /**
   * adInfoApi is nullable and is passed on unchanged.
   */
  val adCacheRepository: AdCacheRepository by lazy {
    AdCacheRepositoryImpl(
      CoreModule.appContext,
      adInfoApi,
      flatJsonConverter,
      adDataModelDao, downloadManager
        , fileManager
    )
  }
  /**
   * Shares config, fileManager and flatJsonConverter with adCacheRepository, so both work with the
   * same instances.
   */
  val adCacheManager: AdCacheManager by lazy { AdCacheManager(CoreModule.appContext, config, adCacheRepository, fileManager, flatJsonConverter) }
  private fun create302OkHttpClient(): OkHttpClient {
    // HTTP logging includes full bodies only when CacheSwitches.debug is set. Otherwise the level
    // is NONE and nothing is logged.
    val logInterceptor = HttpLoggingInterceptor(HttpLogger())
    logInterceptor.level =
      if (CacheSwitches.debug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE

    // Each client calls getSslSocketFactory on its own rather than sharing one result.
    val sslParams = SslHttpsUtils.getSslSocketFactory()
    // Application interceptors run in the order they are added: logging, then headers, then error
    // handling.
    return OkHttpClient.Builder()
      .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
      .hostnameVerifier(HostVerifier())
      .addInterceptor(logInterceptor)
      .addInterceptor(HeaderInterceptor())
      .addInterceptor(ErrorInterceptor())
      .connectTimeout(10, TimeUnit.SECONDS)
      .readTimeout(20, TimeUnit.SECONDS)
      .writeTimeout(20, TimeUnit.SECONDS)
      .followRedirects(false) // 禁制OkHttp的重定向操作
      .followSslRedirects(false)
      .cookieJar(NetClient.CookieJars.NoCookies())
      .build()

  }

  private fun createOkHttpClientWithoutInterceptor(): OkHttpClient {
    // Uses NoInterceptorLogger in place of HttpLogger, keeping this client's logs apart from the
    // others.
    val logInterceptor = HttpLoggingInterceptor(NoInterceptorLogger())
    logInterceptor.level =
      if (CacheSwitches.debug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
    val sslParams = SslHttpsUtils.getSslSocketFactory()
    return OkHttpClient.Builder()
      .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
      .connectTimeout(10, TimeUnit.SECONDS)
      .readTimeout(20, TimeUnit.SECONDS)
      .writeTimeout(20, TimeUnit.SECONDS)
      .followRedirects(false) // 禁制OkHttp的重定向操作
      .followSslRedirects(false)
      .cookieJar(NetClient.CookieJars.NoCookies())
      .build()

  }

  private fun initAdDataModelDao(db: AppDatabase): AdDataModelDao {
    // Logs the failure and rethrows it, so the exception still reaches whoever read the lazy
    // property and the property stays uninitialized.
    return try {
      db.getAdDataModelDao()
    } catch (e: Exception) {
      FLog.error(e)
      throw e
    }
  }

  /**
   * Returns null only when httpProvider is null, but both callers pass it with !!.
   */
  private fun initAdInfoApi(httpProvider: HttpProvider?): AdInfoApi? {
    return httpProvider?.retrofit(CoreModule.sdkConfigure.baseUrl(), AdInfoApi::class.java)
  }

  private fun initAppDatabase(): AppDatabase {
    return try {
      // Applies the 1→2 and 2→3 migrations. Any other version change Room cannot map falls back to
      // destructive migration, which drops all tables and their data.
      Room.databaseBuilder(
        CoreModule.appContext.applicationContext,
        AppDatabase::class.java,
        "flat.db"
      ).addMigrations(
        AppDatabaseMigrations.MIGRATION_1_2,
        AppDatabaseMigrations.MIGRATION_2_3
      ).fallbackToDestructiveMigration().build()
    } catch (e: Exception) {
      FLog.error(e)
      throw e
    }
  }

  private fun initEventTrackApi(httpProvider: HttpProvider?): EventTrackApi? {
    // Events go to logUrl rather than baseUrl, so tracking can use a different host from the
    // config and ad info APIs.
    val logUrl = CoreModule.sdkConfigure.logUrl
    return httpProvider?.retrofit(logUrl, EventTrackApi::class.java)
  }

  private fun initEventTrackDao(db: AppDatabase): EventTrackDao {
    return try {
      db.getEventTrackDao()
    } catch (e: Exception) {
      FLog.error(e)
      throw e
    }
  }

  private fun initEventTrackRepository(
    api: EventTrackApi?,
    eventTrackDao: EventTrackDao,
    eventTrackQueue: EventTrackQueue
  ): EventTrackRepository {
    // As with the DAOs, a construction failure is logged and rethrown rather than swallowed.
    return try {
      EventTrackRepositoryImpl(
        api,
        CoreModule.sdkConfigure,
        eventTrackDao,
        eventTrackQueue
      )
    } catch (e: Exception) {
      FLog.error(e)
      throw e
    }
  }

  private fun initFlatNet(): NetClient {
    // The argument order is main client, no-redirect client, no-interceptor client. The first
    // access builds all three clients.
    return NetClient(okHttpClient, okHttpClient302, okHttpClientWithoutInterceptor)
  }

  private fun initOkHttpClient(): OkHttpClient {

    val logInterceptor = HttpLoggingInterceptor(HttpLogger())
    logInterceptor.level =
      if (CacheSwitches.debug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE

    val sslParams = SslHttpsUtils.getSslSocketFactory()
    // addInterceptor order is kept even though JsonInterceptor is added after the timeouts, so it
    // runs last among the application interceptors. NetworkCacheInterceptor is a network
    // interceptor, so OkHttp skips it for responses served from cache.
    return OkHttpClient.Builder()
      .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
      .hostnameVerifier(HostVerifier())
      .addInterceptor(logInterceptor)
      .addInterceptor(HeaderInterceptor())
      .addInterceptor(ErrorInterceptor())
      .addNetworkInterceptor(NetworkCacheInterceptor())
      .connectTimeout(10, TimeUnit.SECONDS)
      .readTimeout(20, TimeUnit.SECONDS)
      .writeTimeout(20, TimeUnit.SECONDS)
      .addInterceptor(JsonInterceptor(flatJsonConverter))
      .build()
  }

  private fun initTrackingLink(db: AppDatabase): TrackingLinkDao {
    return try {
      db.getTrackingLinkDao()
    } catch (e: Exception) {
      FLog.error(e)
      throw e
    }
  }

  /**
   * Like the other builders, this logs and rethrows any construction failure.
   */
  private fun initTrackingLinkRepository(trackingLinkDao: TrackingLinkDao): TrackingLinkRepository {
    return try {
      TrackingLinkRepositoryImpl(
        trackingLinkDao
      )
    } catch (e: Exception) {
      FLog.error(e)
      throw e
    }
  }

  /**
   * Nothing but fileManager uses the application argument; the other objects get their context
   * from CoreModule.appContext.
   */
  fun init(application: Application) {
    fileManager.init(application)
    // Starting the runner forces the event repository chain to be built: the database, the event
    // DAO, the queue and eventTrackApi, which needs httpProvider.
    AdUtils.start(uploadRunner, UploadTask(null))
    // Runs last and forces adInfoApi, the ad DAO and the download manager to be built. fileManager
    // is already initialized by this point.
    adCacheRepository.init()
  }

}
