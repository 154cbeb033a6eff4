/*
 * Calls setBusy(false) on the given dialog callback and does nothing else.
 */
package unnamed

suspend fun updateDismissCoroutine(callback: EditDialog.Callback) {
    callback.setBusy(false)
}
