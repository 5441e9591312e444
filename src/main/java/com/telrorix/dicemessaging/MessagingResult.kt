/*
 * Carries either a success value or an error, and lets callers transform a success while an error
 * passes through unchanged.
 */
package com.telrorix.dicemessaging

sealed class MessagingResult<out T>(
    open val data: T? = null,
    open val error: Any? = null,
) {
    class ErrorResult(
        override val error: Any,
    ) : MessagingResult<Nothing>(error = error)

    class SuccessResult<T>(
        override val data: T,
    ) : MessagingResult<T>(data = data)

    /**
     * An error is copied into a new ErrorResult without calling transform, so transform only ever
     * runs on the data of a SuccessResult.
     */
    fun <R> mapWhenSuccess(transform: (T) -> R): MessagingResult<R> =
        when (this) {
            is ErrorResult -> {
                ErrorResult(error = error)
            }

            is SuccessResult<T> -> {
                SuccessResult(transform(data))
            }
        }
}
