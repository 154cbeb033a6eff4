/*
 * Stores a virtualizer slider position as virtualizerLevel, shows it, and forwards both effect
 * levels to the listener.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun virtualizerChangeCoroutine(
    fragment: EqualizerFragment,
    progress: Int
) {

    fragment.virtualizerLevel = progress * 10
    // Dividing by ten undoes the scaling, so progress 4 stores 40 and shows "4%".
    fragment.virtualizerText?.text = (fragment.virtualizerLevel / 10).toString() + "%"

    //call equalizerBassCoroutine on the default dispatcher
    withContext(Dispatchers.Default){
        equalizerBassCoroutine(fragment)
    }

    if (progress == 0) {
        fragment.virtualizerView?.refresh()
    }
}
