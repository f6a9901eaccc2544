/*
 * Turns the device's last known position into a LocationInfo, adding a reverse-geocoded address
 * when one is found. With coarse or fine location permission, it asks every enabled provider for
 * its last known fix and keeps the one with the latest timestamp. It then asks Geocoder for at
 * most one address at those coordinates. A missing permission, no location service, or no cached
 * fix yields null. A geocoding failure only drops the address part.
 */
package ir.dorravo.localdata

import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import ir.dorravo.utils.PermissionChecker
import ir.dorravo.utils.log.Mlog
import java.util.Locale
import javax.inject.Inject

internal class LocationResolver @Inject constructor(
    private val context: Context,
) {
    /**
     * Looked up once, on first use. The service can be null, in which case resolveLocation returns
     * null.
     */
    private val locationManager: LocationManager? by lazy { context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? }

    @SuppressLint("MissingPermission")// Permissions are checked before
    fun resolveLocation(): LocationInfo? {
        // Either permission is enough to read last known locations.
        val hasPermission = PermissionChecker.hasPermission(context, PermissionChecker.ACCESS_COARSE_LOCATION) ||
            PermissionChecker.hasPermission(context, PermissionChecker.ACCESS_FINE_LOCATION)

        val bestLocation: Location? = if (hasPermission) {
            // getProviders(true) lists only the currently enabled providers.
            val providers = locationManager?.getProviders(true)
            if (providers != null) {
                var newest: Location? = null
                for (provider in providers) {
                    val location = locationManager?.getLastKnownLocation(provider)
                    location?.let {
                        Mlog.debug("Location", "retrieved last known location", "Provider" to provider, "location" to "${it.latitude}, ${it.longitude}")
                        // The newest fix wins. For example, a GPS fix at time 1000 and a network
                        // fix at time 5000 leave the network fix.
                        if (newest == null || it.time > newest.time) {
                            newest = it
                        }
                    }

                }
                // Null when no provider had a cached fix, which makes the method return null.
                newest
            } else {
                return null
            }
        } else {
            return null
        }

        return if (bestLocation == null) {
            null
        } else {
            val geocoder = Geocoder(context, Locale.getDefault())
            val addresses: List<Address>? = try {
                geocoder.getFromLocation(
                    bestLocation.latitude,
                    bestLocation.longitude,
                    1
                )
            } catch (e: Exception) {
                Mlog.error("Location", "Error trying to get location addresses", "message" to e.localizedMessage)
                // An empty list means the result still carries the raw coordinates, just without
                // an address.
                listOf()
            }
            // If location information for the given coordinates was found then use it
            // as more user-friendly address. Otherwise only the coordinates are reported.
            val address = if (!addresses.isNullOrEmpty()) {
                val knownAddress = addresses[0]
                // The address keeps the geocoder's own latitude and longitude, which can differ
                // from the fix's coordinates.
                LocationAddressInfo(
                    featureName = knownAddress.featureName,
                    adminArea = knownAddress.adminArea,
                    subAdminArea = knownAddress.subAdminArea,
                    locality = knownAddress.locality,
                    subLocality = knownAddress.subLocality,
                    thoroughfare = knownAddress.thoroughfare,
                    subThoroughfare = knownAddress.subThoroughfare,
                    premises = knownAddress.premises,
                    postalCode = knownAddress.postalCode,
                    countryCode = knownAddress.countryCode,
                    countryName = knownAddress.countryName,
                    latitude = knownAddress.latitude,
                    longitude = knownAddress.longitude
                )
            } else {
                null
            }

            LocationInfo(
                latitude = bestLocation.latitude,
                longitude = bestLocation.longitude,
                addressInfo = address
            )
        }
    }
}
