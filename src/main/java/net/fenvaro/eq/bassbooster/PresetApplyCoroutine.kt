/*
 * Suspend block that marks the given position as selected in a ColorAdapter. invoke makes a fresh
 * instance for the supplied completion and calls invokeSuspend directly. That call does its one
 * step and returns Unit without suspending.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package net.fenvaro.eq.bassbooster

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import unnamed.ColorAdapter

/**
 * 配色弹窗中启动的挂起块：把选中位置设置到配色列表适配器。
 */
class PresetApplyCoroutine(
    private val target: ColorAdapter,
    private val position: Int,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), (CoroutineScope, Continuation<in Unit>) -> Any? {
    override fun invokeSuspend(result: Result<Any?>): Any? {
        target.setSelectedPosition(position)
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        PresetApplyCoroutine(target, position, completion as Continuation<Any?>) as Continuation<Unit>

    /**
     * Because nothing suspends, the selection is already set when invoke returns.
     */
    override fun invoke(scope: CoroutineScope, completion: Continuation<in Unit>): Any? =
        (create(scope, completion) as PresetApplyCoroutine).invokeSuspend(Result.success(Unit))
}
