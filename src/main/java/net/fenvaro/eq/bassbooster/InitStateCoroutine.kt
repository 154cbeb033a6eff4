/*
 * Suspend block that reads the vibration setting, registers the playback receiver and records into
 * the shared MusicState whether music is active. It never suspends: invoke builds a copy tied to
 * the completion and runs invokeSuspend once, returning Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package net.fenvaro.eq.bassbooster

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import unnamed.MusicState

/**
 * MainActivity 初始化数据时启动的挂起块：读取振动设置、注册接收器并记录当前是否在播放音乐。
 */
class InitStateCoroutine(
    private val activity: MainActivity,
    private val musicState: MusicState,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), (CoroutineScope, Continuation<in Unit>) -> Any? {
    override fun invokeSuspend(result: Result<Any?>): Any? {
        val preferences = MainActivity.getSettingsPrefs(activity)
        MainActivity.setVibrateEnabled(
            activity,
            preferences?.getBoolean("is_vibration", true) ?: false
        )
        MainActivity.getReceiverManager(activity)?.register(activity, MainActivity.getPlaybackReceiver(activity))
        val audioManager = MainActivity.getAudioManager(activity)
        // Without an AudioManager, playback is recorded as stopped.
        musicState.isPlaying = audioManager?.isMusicActive ?: false

        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        InitStateCoroutine(activity, musicState, completion as Continuation<Any?>) as Continuation<Unit>

    override fun invoke(scope: CoroutineScope, completion: Continuation<in Unit>): Any? =
        (create(scope, completion) as InitStateCoroutine).invokeSuspend(Result.success(Unit))
}
