/*
 * Applies the preset color at a position. It saves the color and index on the caller's thread,
 * then runs the SystemUtil update, theme refresh and popup dismissal on the main dispatcher.
 * invokeSuspend is a two-state machine driven by label. State 0 does the writes and starts the
 * main-thread block with this object as its continuation. If that block suspends, this object is
 * later resumed in state 1, which only rethrows any failure.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package net.fenvaro.eq.bassbooster

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ColorAdapter
import unnamed.ColorPrefs
import unnamed.SystemUtil

/**
 * 选择预置配色：先保存颜色与索引，再切到主线程应用该配色并关闭弹窗。
 */
class ItemSelectCoroutine(
    private val position: Int,
    private val activity: MainActivity,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), (CoroutineScope, Continuation<in Unit>) -> Any? {
    // 0：尚未切到主线程；1：主线程部分已完成后恢复
    private var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                // position indexes both ColorAdapter.COLORS and colorList, so it must be valid for
                // both. For example, position 3 saves COLORS[3] and sets the theme to
                // colorList[3]. Unlike the custom-color path, no accent color is overwritten.
                val n = ColorAdapter.COLORS[this.position]
                ColorPrefs.saveColor(activity.applicationContext, n)
                ColorPrefs.saveColorIndex(activity.applicationContext, this.position)
                val applyOnMain: suspend () -> Unit = {
                    withContext(Dispatchers.Main) {
                        SystemUtil.colorIndex = this@ItemSelectCoroutine.position
                        val channels = SystemUtil.colorList
                        if (channels != null) {
                            // With no colorList, only the index changes and the theme keeps its
                            // previous value.
                            SystemUtil.theme = channels[this@ItemSelectCoroutine.position]
                        }
                        MainActivity.refreshTheme(activity)
                        if (!activity.isFinishing) {
                            MainActivity.getPopupWindow(activity)?.dismiss()
                        }
                    }
                }
                // label is set before the block starts, so a resume after suspension enters state
                // 1 instead of repeating the saves.
                label = 1
                @Suppress("UNCHECKED_CAST")
                val continuation = this as Continuation<Unit>
                if (applyOnMain.startCoroutineUninterceptedOrReturn(continuation) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            // Rethrows an exception raised in the main-thread block; on success, execution falls
            // through to return Unit.
            1 -> result.getOrThrow()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        ItemSelectCoroutine(position, activity, completion as Continuation<Any?>) as Continuation<Unit>

    override fun invoke(scope: CoroutineScope, completion: Continuation<in Unit>): Any? =
        (create(scope, completion) as ItemSelectCoroutine).invokeSuspend(Result.success(Unit))
}
