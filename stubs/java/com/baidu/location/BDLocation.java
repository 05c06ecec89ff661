// Stand-in for the Baidu location SDK (com.baidu.location): a location fix with its city (null when unknown).
package com.baidu.location;

public class BDLocation {
    final String city;

    BDLocation(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
