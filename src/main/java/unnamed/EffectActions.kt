/*
 * Builds the broadcast action strings by appending a fixed suffix to the package name. Because of
 * that prefix, the same code installed under another package gets distinct actions.
 */
package unnamed

import android.content.Context

/**
 * The app-wide broadcast actions MainActivity listens for, each the package name with a suffix of
 * its own, like the literal "eq_switch_action" one.
 */
class EffectActions private constructor(private val prefix: String) {
    /**
     * The suffix is appended with no separator: for package "p" this gives "pexit_action".
     */
    fun exitAction() = prefix + "exit_action"
    fun effectsChangedAction() = prefix + "effects_changed_action"
    fun bassBoostAction() = prefix + "bass_boost_action"
    fun virtualizerAction() = prefix + "virtualizer_action"
    fun volumeBoostAction() = prefix + "volume_boost_action"
    fun settingsChangedAction() = prefix + "settings_changed_action"
    fun volumeChangedAction() = prefix + "volume_changed_action"

    companion object {
        /**
         * A new instance every call, but the same package always produces equal strings, so
         * senders and receivers agree without sharing an object.
         */
        fun getInstance(context: Context) = EffectActions(context.packageName)
    }
}
