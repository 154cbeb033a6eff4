/*
 * Declares one value handler in two forms: blocking and suspending.
 */
package unnamed

interface Processor {

    fun handle(immutable: Any?)

    suspend fun process(immutable: Any?)
}
