/*
 * Hand-built mutable property reference to BlePlugin.activity: get and set read and write the
 * plugin's activity field through the receiver, while name, owner and signature describe it as
 * BlePlugin's activity property.
 */
package eu.soltavia.ble

import android.app.Activity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class BlePluginActivityReference(plugin: BlePlugin) : MutablePropertyReference0(plugin) {
    override fun get(): Any? {
        return (receiver as BlePlugin).activity
    }

    override fun set(value: Any?) {
        (receiver as BlePlugin).activity = value as Activity
    }

    override val name: String
        get() = "activity"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(BlePlugin::class.java)
    }

    override fun getSignature(): String {
        return "getActivity()Landroid/app/Activity;"
    }

}
