/*
 * Adds the messaging adapters to the shared MetrixMoshi through its enhance hook.
 */
package ir.dorravo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.messaging.EventAdapterFactory
import ir.dorravo.messaging.Parcel
import ir.dorravo.messaging.ParcelEventAdapterFactory
import ir.dorravo.messaging.StampedParcel

/**
 * Registers the polymorphic Event and ParcelEvent adapters and the write-only Parcel adapter.
 * Must run before anything takes adapters or converters from [moshi].
 */
internal fun extendMoshi(moshi: MetrixMoshi) {
    moshi.enhance { builder ->
        builder.add(EventAdapterFactory.build())
        builder.add(ParcelEventAdapterFactory.build())
        // Applies only to an unannotated Parcel or StampedParcel, and both get the same
        // Parcel.Adapter. Any other type, or an annotated request, returns null so that Moshi asks
        // the next factory.
        builder.add(JsonAdapter.Factory { type, annotations, m ->
            val rawType = Types.getRawType(type)
            if (annotations.isEmpty() && (rawType == Parcel::class.java || rawType == StampedParcel::class.java))
                Parcel.Adapter(m)
            else null
        })
    }
}
