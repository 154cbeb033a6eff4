/*
 * Calls setBusy(false) on the callback; the delete path uses it when no row was removed.
 */
package unnamed

suspend fun dismissDialogCoroutine(callback: EditDialog.Callback) {
    callback.setBusy(false)
}
