/*
 * Seeds EqualizerDb: each named 10-band level row is inserted in list order, and levels() cuts a
 * row down to the band count of the table being filled.
 */
package unnamed

/**
 * The 22 built-in presets, seeded first into both preset tables (so their row ids, and types,
 * are 1..22). Levels in mB for 10 bands (31, 62, 125, 250, 500 Hz, 1, 2, 4, 8, 16 kHz). The
 * 5-band table takes bands 1, 3, 5, 7, 9 (62 Hz, 250 Hz, 1 kHz, 4 kHz, 16 kHz), the nearest to
 * the platform's 5-band centres (60, 230, 910, 3600, 14000 Hz).
 */
object BuiltInPresets {
    /**
     * Order matters: a preset's position plus one is its seeded row id and type, so inserting or
     * reordering entries changes which ids the built-ins get. Worked cut to 5 bands: "Bass" (800,
     * 700, 600, 400, 200, 0, 0, 0, 0, 0) takes indices 1, 3, 5, 7, 9 and gives 700, 400, 0, 0, 0.
     * levels() copies the whole array only when bands equals its size; any other count reads index
     * 2*i+1, which needs bands at most half the size (5 of 10), else the index runs past the end.
     */
    val presets: List<Pair<String, IntArray>> = listOf(
        "Normal" to intArrayOf(300, 300, 100, 0, 0, 0, 0, 0, 200, 300),
        "Classical" to intArrayOf(500, 500, 400, 300, 0, -200, 100, 400, 400, 400),
        "Dance" to intArrayOf(600, 600, 300, 0, 100, 200, 300, 400, 200, 100),
        "Flat" to intArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
        "Folk" to intArrayOf(300, 300, 100, 0, 0, 0, 100, 200, 0, -100),
        "Heavy Metal" to intArrayOf(400, 400, 200, 100, 500, 900, 600, 300, 100, 0),
        "Hip Hop" to intArrayOf(500, 500, 400, 300, 100, 0, 0, 100, 200, 300),
        "Jazz" to intArrayOf(400, 400, 300, 200, 0, -200, 0, 200, 400, 500),
        "Pop" to intArrayOf(-100, -100, 100, 200, 400, 500, 300, 100, -100, -200),
        "Rock" to intArrayOf(500, 500, 400, 300, 100, -100, 100, 300, 400, 500),
        "Bass" to intArrayOf(800, 700, 600, 400, 200, 0, 0, 0, 0, 0),
        "Treble" to intArrayOf(0, 0, 0, 0, 0, 0, 200, 400, 600, 800),
        "Vocal" to intArrayOf(-200, -200, -100, 100, 300, 500, 500, 300, 0, -100),
        "Acoustic" to intArrayOf(400, 400, 300, 100, 200, 200, 300, 300, 300, 200),
        "Electronic" to intArrayOf(500, 400, 100, 0, -200, 200, 100, 200, 500, 500),
        "Latin" to intArrayOf(400, 300, 0, 0, -200, -200, -200, 0, 300, 500),
        "Lounge" to intArrayOf(-300, -200, -100, 100, 400, 300, 0, -200, 200, 100),
        "Piano" to intArrayOf(300, 200, 0, 300, 300, 200, 400, 500, 300, 400),
        "R&B" to intArrayOf(300, 700, 600, 200, -200, -200, 200, 300, 300, 400),
        "Small Speakers" to intArrayOf(600, 500, 400, 300, 200, 0, -200, -300, -400, -500),
        "Deep" to intArrayOf(500, 400, 200, 100, 300, 200, 100, -200, -400, -500),
        "Loudness" to intArrayOf(600, 400, 0, 0, -200, 0, -100, -500, 500, 100),
    )

    /** The levels for a table of [bands] bands: all 10, or bands 1, 3, 5, 7, 9 for 5. */
    fun levels(levels: IntArray, bands: Int): IntArray =
        if (bands == levels.size) levels.copyOf() else IntArray(bands) { levels[2 * it + 1] }
}
