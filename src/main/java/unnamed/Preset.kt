package unnamed

/**
 * One equalizer preset row. Levels are in mB, one per band. type is 1..22 for the built-in
 * presets (their row ids) and 0 for presets the user saved.
 */
class Preset(val id: Long, var name: String, val levels: IntArray, val type: Int)
