/*
 * Supplies Parcel.Adapter for exactly the Parcel type and returns null for every other type, so
 * Moshi moves on to its next factory.
 */
package ir.dorravo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import ir.dorravo.messaging.Parcel
import java.lang.reflect.Type

internal object ParcelAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        return if (type == Parcel::class.java) Parcel.Adapter(moshi) else null
    }
}
