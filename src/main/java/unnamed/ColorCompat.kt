package unnamed

/** The pages' name for AndroidX's ContextCompat. */
typealias ColorCompat = androidx.core.content.ContextCompat
