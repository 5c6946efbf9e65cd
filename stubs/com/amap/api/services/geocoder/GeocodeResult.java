/* Stand-in for the AMap search SDK (com.amap.api.services.geocoder.GeocodeResult): the answer to an address search, which this app never starts. */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
