package unnamed

/**
 * Column options for EqualizerDb: the default value (mB) of every level column.
 */
class DbOptions(val defaultLevel: Int)
