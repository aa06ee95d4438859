// Stand-in for Baidu location's com.baidu.location.Address (SDK not served), written from this app's
// callers: the city a location lies in (null when unknown).
package com.baidu.location;

public class Address {
    public final String city;

    Address(String city) {
        this.city = city;
    }
}
