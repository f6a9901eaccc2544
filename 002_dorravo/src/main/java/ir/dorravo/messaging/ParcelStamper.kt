package ir.dorravo.messaging

import ir.dorravo.messaging.stamp.ParcelStamp
import ir.dorravo.messaging.stamp.ParcelStampType

/* Wraps a parcel with one stamp for every ParcelStampType.
*  Parcels that are already stamped are returned as they are.
*/
internal class ParcelStamper {

    /**
     * There is one stamp for each ParcelStampType, in the enum's declaration order.
     */
    private fun createStamps(): List<ParcelStamp> = ParcelStampType.values().map { ParcelStamp.getStampByType(it) }

    /**
     * An already stamped parcel is returned unchanged, so stamping it again never nests or
     * duplicates stamps.
     */
    fun stampParcel(parcel: Parcel): StampedParcel = if (parcel is StampedParcel) {
        parcel
    } else {
        StampedParcel(parcel, createStamps())
    }
}
