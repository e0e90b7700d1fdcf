// Stand-in for the AMap search SDK's RegeocodeAddress.
package com.amap.api.services.geocoder;

/**
 * Keeps only city and city code, unlike the SDK's fuller address.
 */
public class RegeocodeAddress {
    private final String city;
    private final String cityCode;

    RegeocodeAddress(String city, String cityCode) {
        this.city = city;
        this.cityCode = cityCode;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
