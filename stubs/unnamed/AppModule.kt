// Stand-in for the maker's app framework module type.
package unnamed

/** A framework module. */
interface AppModule
