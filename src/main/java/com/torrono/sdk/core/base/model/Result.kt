/*
 * Models an outcome as Success with a value, Failure with an exception, or the Empty singleton.
 * map and flatMap run the function only on Success and turn any thrown Exception into a Failure,
 * wrapping checked ones in RuntimeException. Failure and Empty pass through unchanged.
 */
package com.torrono.sdk.core.base.model

import java.io.Serializable

sealed class Result<out A> : Serializable {

    class Success<out A>(internal val data: A) : Result<A>() {
        override fun <B> flatMap(f: (A) -> Result<B>): Result<B> = try{ f(data)  }catch (ex: RuntimeException){ Failure(ex)}catch (ex: Exception){Failure(RuntimeException(ex))}
        override fun <B> map(f: (A) -> B): Result<B> = try{ Success(f(data)) }catch (ex: RuntimeException){Failure(ex)}catch (ex: Exception){Failure(RuntimeException(ex))}
    }

    class Failure(val exception: Exception) : Result<Nothing>() {
        override fun <B> flatMap(f: (Nothing) -> Result<B>): Result<B> = Failure(exception)
        override fun <B> map(f: (Nothing) -> B): Result<B> = Failure(exception)
    }

    object Empty: Result<Nothing>() {
        override fun <B> flatMap(f: (Nothing) -> Result<B>): Result<B> = Empty
        override fun <B> map(f: (Nothing) -> B): Result<B> = Empty
    }

    fun isSuccess(): Boolean = this is Success<A>
    fun isFailure(): Boolean = this is Failure

    fun exception(): Exception? = if (this is Result.Failure) this.exception else null
    fun get(): A? = if (this is Result.Success<A>) this.data else null

    fun getOrElse(defaultValue: () -> @UnsafeVariance A): A =
        if (this is Result.Success<A>) this.data else defaultValue()

    /**
     * Both Failure and Empty fall through to defaultValue, and any exception it throws becomes a
     * Failure, as in map.
     */
    fun orElse(defaultValue: () -> Result<@UnsafeVariance A>): Result<A> = if (this is Result.Success<A>) this else try {
        defaultValue()
    } catch (e: RuntimeException) {
        failure(e)
    } catch (e: Exception) {
        failure(RuntimeException(e))
    }

    abstract fun <B> map(f: (A) -> B): Result<B>
    abstract fun <B> flatMap(f: (A) -> Result<B>) : Result<B>


    companion object {
        operator fun <A> invoke(): Result<A> = Empty
        // A null argument gives a Failure holding a RuntimeException with no message, never Empty.
        // A call with no argument resolves to the overload above and gives Empty.
        operator fun <A> invoke(a: A? = null): Result<A> = if (a == null) Failure(RuntimeException()) else Success(a)
        fun <A> failure(message: String): Result<A> = Failure(IllegalStateException(message))
        fun <A> failure(exception: RuntimeException): Result<A> = Failure(exception)
        // A checked exception is wrapped in IllegalStateException. A RuntimeException binds to the
        // overload above and is kept as is.
        fun <A> failure(exception: Exception): Result<A> = Failure(IllegalStateException(exception))
    }
}
