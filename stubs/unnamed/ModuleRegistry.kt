// Stand-in for the maker's app framework module registry.
package unnamed

/** No modules are registered. */
class ModuleRegistry {
    companion object {
        fun getModules(): List<Any> = emptyList()
    }
}
