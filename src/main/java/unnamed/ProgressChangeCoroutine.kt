/*
 * Stores a bass slider position as bassLevel, shows it, and forwards both effect levels to the
 * listener.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun progressChangeCoroutine(
    fragment: EqualizerFragment,
    progress: Int
) {

    fragment.bassLevel = progress * 10
    // Dividing by ten undoes the scaling, so progress 7 stores 70 and shows "7%".
    fragment.bassText?.text = (fragment.bassLevel / 10).toString() + "%"
    //call equalizerValueCoroutine on the default dispatcher
    withContext(Dispatchers.Default){
        equalizerValueCoroutine(fragment)
    }

    if (progress == 0) {
        fragment.bassView?.refresh()
    }
}
