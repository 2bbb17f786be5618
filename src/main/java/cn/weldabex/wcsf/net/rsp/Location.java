/*
 * Holds an address with nullable boxed latitude and longitude.
 */
package cn.weldabex.wcsf.net.rsp;

public class Location {
    public String address;

    public Double mLatitude;

    public Double mLongitude;

}
