/*
 * Reads the device's most recent cached location and, when it can, reverse-geocodes it into an
 * address. getLocationInfo calls getLastKnownLocation, asks Geocoder for one address at that
 * point, and packs the coordinates plus an optional LocationAddressInfo into a LocationInfo. Both
 * return null when neither location permission is granted or no fix exists.
 */
package ir.dorravo.utils

import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import ir.dorravo.internal.log.Mlog
import java.util.Locale

internal class GeoUtils(private val context: Context) {
    private val locationManager: LocationManager? by lazy {
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
    }

    /**
     * Copies the Address fields one-to-one into the app's own type, including the coordinates.
     */
    private fun getAddressInfo(address: Address): LocationAddressInfo {
        return LocationAddressInfo(
            address.featureName,
            address.adminArea,
            address.subAdminArea,
            address.locality,
            address.subLocality,
            address.thoroughfare,
            address.subThoroughfare,
            address.premises,
            address.postalCode,
            address.countryCode,
            address.countryName,
            address.latitude,
            address.longitude
        )
    }

    /**
     * Either coarse or fine location permission is enough for the lookups below.
     */
    private fun hasLocationPermissions(): Boolean = with(PermissionChecker) {
        hasPermission(context, ACCESS_COARSE_LOCATION) || hasPermission(context, ACCESS_FINE_LOCATION)
    }

    /**
     * Polls each enabled provider's cached fix and keeps the one with the largest timestamp, so a
     * newer fix from one provider wins over an older fix from another. It returns null without
     * permission or when no provider holds a fix.
     */
    @SuppressLint("MissingPermission")
    fun getLastKnownLocation(): Location? {
        if (!hasLocationPermissions()) return null
        var latestLocation: Location? = null
        locationManager?.getProviders(true)?.forEach { provider ->
            val location = locationManager?.getLastKnownLocation(provider)
            if (location != null) {
                Mlog.debug(
                    "Location",
                    "retrieved last known location",
                    "Provider" to provider,
                    "location" to "${location.latitude}, ${location.longitude}"
                )
                // Find latest location from all providers
                if (latestLocation == null || (location.time > latestLocation!!.time)) {
                    latestLocation = location
                }
            }
        }
        return latestLocation
    }

    fun getLocationInfo(): LocationInfo? {
        return getLastKnownLocation()?.let { location ->
            val geoCoder = Geocoder(context, Locale.getDefault())
            // Geocoding errors are logged and treated as no result. The coordinates are still
            // returned, with a null address.
            val addresses: List<Address> = try {
                geoCoder.getFromLocation(location.latitude, location.longitude, 1) ?: listOf()
            } catch (e: Exception) {
                Mlog.error(
                    "Location",
                    "Error trying to get location addresses",
                    "message" to e.localizedMessage
                )
                listOf()
            }

            LocationInfo(
                location.latitude,
                location.longitude,
                if (addresses.isNotEmpty()) getAddressInfo(addresses[0]) else null
            )
        }
    }
}
