/*
 * Finds the name of the Java module that a continuation's class belongs to, using reflection so
 * the code still loads where the module API is absent. The three method lookups run once, and
 * their result, or FALLBACK if any lookup throws, is cached in cachedMethods. getModuleName
 * returns null for FALLBACK or whenever a step yields null.
 */
package unnamed

import java.lang.reflect.Method
import kotlin.coroutines.Continuation

internal object ModuleNameResolver {
    private val FALLBACK = ModuleMethods(null, null, null)
    private var cachedMethods: ModuleMethods? = null

    fun getModuleName(continuation: Continuation<*>): String? {
        val m = cachedMethods ?: initMethods(continuation)
        // An identity check: only the shared FALLBACK instance marks a failed lookup.
        if (m === FALLBACK) return null

        val module = m.getModuleMethod?.invoke(continuation.javaClass) ?: return null
        val descriptor = m.getDescriptorMethod?.invoke(module) ?: return null
        return m.getNameMethod?.invoke(descriptor) as? String
    }

    private fun initMethods(continuation: Continuation<*>): ModuleMethods {
        return try {
            val getModuleMethod = Class::class.java.getDeclaredMethod("getModule")

            // Loaded through the continuation class's own class loader.
            val moduleClass = continuation.javaClass.classLoader.loadClass("java.lang.Module")
            val getDescriptorMethod = moduleClass.getDeclaredMethod("getDescriptor")

            val moduleDescriptorClass = continuation.javaClass.classLoader.loadClass("java.lang.module.ModuleDescriptor")
            val getNameMethod = moduleDescriptorClass.getDeclaredMethod("name")

            ModuleMethods(getModuleMethod, getDescriptorMethod, getNameMethod)
        } catch (e: Exception) {
            FALLBACK
        }.also {
            cachedMethods = it
        }
    }

    internal class ModuleMethods(
        val getModuleMethod: Method?,
        val getDescriptorMethod: Method?,
        val getNameMethod: Method?
    )
}
