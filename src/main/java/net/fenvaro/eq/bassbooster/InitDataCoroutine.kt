/*
 * Suspend block with two parameters that loads the color list for the activity. invoke creates a
 * fresh instance bound to the given completion and runs it immediately. invokeSuspend never
 * suspends and ignores its incoming result, so the whole block completes synchronously on
 * whichever dispatcher starts it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package net.fenvaro.eq.bassbooster

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import unnamed.SystemUtil

/**
 * MainActivity 初始化数据时启动的挂起块：加载配色列表。
 */
class InitDataCoroutine(
    private val activity: MainActivity,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), (CoroutineScope, Continuation<in Unit>) -> Any? {
    override fun invokeSuspend(result: Result<Any?>): Any? {
        SystemUtil.initColors(activity)
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        InitDataCoroutine(activity, completion as Continuation<Any?>) as Continuation<Unit>

    override fun invoke(scope: CoroutineScope, completion: Continuation<in Unit>): Any? =
        (create(scope, completion) as InitDataCoroutine).invokeSuspend(Result.success(Unit))
}
