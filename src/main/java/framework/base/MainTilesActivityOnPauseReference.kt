package framework.base

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound property reference to MainTilesActivity.runnable
internal class MainTilesActivityOnPauseReference(receiver: MainTilesActivity) :
    MutablePropertyReference0(receiver) {
    override fun get(): Any? {
        return (receiver as MainTilesActivity).runnable
    }

    /**
     * The cast fails for any value that is not a Runnable, null included (the property is lateinit).
     */
    override fun set(value: Any?) {
        (receiver as MainTilesActivity).runnable=value as Runnable
    }

    override val name: String get() = "runnable"

    override fun getOwner(): KDeclarationContainer =Reflection.getOrCreateKotlinClass(MainTilesActivity::class.java)
    /**
     * Name and JVM getter signature must match runnable for reflective equality and lookup.
     */
    override fun getSignature(): String ="getRunnable()Ljava/lang/Runnable;"
}
