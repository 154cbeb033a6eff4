// Stand-in for the maker's app framework feature switch.
package unnamed

/** Keeps the on/off value it is given. */
class FeatureConfig private constructor() {
    private var enabled = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    companion object {
        private val instance = FeatureConfig()

        fun getInstance(): FeatureConfig = instance
    }
}
