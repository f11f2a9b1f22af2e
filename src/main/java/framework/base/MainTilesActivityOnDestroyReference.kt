package framework.base

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound property reference to MainTilesActivity.mApiChat
internal class MainTilesActivityOnDestroyReference(receiver: MainTilesActivity) :
    MutablePropertyReference0(receiver) {
    override fun get(): Any? {
        return (receiver as MainTilesActivity).mApiChat
    }

    /**
     * The cast fails for any value that is not an ApiChat, null included (the property is lateinit).
     */
    override fun set(value: Any?) {
        (receiver as MainTilesActivity).mApiChat=value as ApiChat
    }

    override val name: String get() = "mApiChat"

    override fun getOwner(): KDeclarationContainer =Reflection.getOrCreateKotlinClass(MainTilesActivity::class.java)
    /**
     * Name and JVM getter signature must match mApiChat for reflective equality and lookup.
     */
    override fun getSignature(): String ="getMApiChat()Lframework/base/ApiChat;"
}
