/*
 * Single-method callbacks through which dialogs report a tap, a confirmation, an entered name or a
 * refresh request.
 */
package app.callbacks

fun interface ActionCallback {
    fun onAction()
}

fun interface ConfirmCallback {
    fun onConfirm()
}

fun interface PlayListNameCallback {
    fun onNameEntered(playListName: String)
}

fun interface RefreshCallback {
    fun onRefresh()
}
