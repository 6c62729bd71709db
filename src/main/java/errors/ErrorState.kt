package errors

/** A state that stands for a failure, carrying what went wrong. */
interface ErrorState {
    val exception: Throwable
}
