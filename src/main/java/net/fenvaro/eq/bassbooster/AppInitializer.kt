package net.fenvaro.eq.bassbooster

/** Start-up work of the main screen: makes sure the preset database is there. */
object AppInitializer {
    fun init() = EqualizerDatabase.ensureSchema()
}
