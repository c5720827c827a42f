/*
 * Parcelable description of the SDK side of a payment. data is rebuilt on every read from the OS
 * level and ObjectFactory's current session id.
 */
package base

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import events.ObjectFactory
import org.json.JSONObject

/** What the gateway is told about the SDK's side of a payment (the pay body's "sdkContext"). */
class SDKContext() : Parcelable {
    val data: Any?
        get() = JSONObject().put("platform", "ANDROID").put("osVersion", Build.VERSION.SDK_INT)
            .put("sessionId", ObjectFactory.sessionId)

    override fun describeContents() = 0

    /**
     * Nothing is written to the parcel, because every field is derived when read; CREATOR rebuilds
     * an empty instance.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {}

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SDKContext> {
            override fun createFromParcel(source: Parcel) = SDKContext()
            override fun newArray(size: Int) = arrayOfNulls<SDKContext>(size)
        }
    }
}
