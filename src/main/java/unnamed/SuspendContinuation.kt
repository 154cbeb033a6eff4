package unnamed

/** The continuation whose class ModuleNameResolver asks for its module. */
typealias SuspendContinuation = kotlin.coroutines.Continuation<*>
