package framework.base.util

/** Stops a start that cannot go on, e.g. a permission the manifest lacks or a missing voting file. */
class CustomException(message: String) : RuntimeException(message)
