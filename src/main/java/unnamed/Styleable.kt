package unnamed

import audio.sound.effect.bass.virtrualizer.equalizer.R

/** The styleable attribute sets the Java views read. */
object Styleable {
    @JvmField
    val SwitchButton: IntArray = R.styleable.SwitchButton
}
