package net.fenvaro.eq.bassbooster.widget

/** The quick-settings switch widget's actions. */
object SwitchWidgetVisual {
    /** Sent when the main screen goes away. */
    const val DELETE = "audio.sound.effect.bass.virtrualizer.equalizerswitch_widget_delete"
}
