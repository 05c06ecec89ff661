/*
 * Holds the city name that LocationService stores from a location fix.
 */
package com.jp.n7.model;

public class BdAddress {

    private String RegCity;

    public String getRegCity() {
        return RegCity;
    }

    public void setRegCity(String regCity) {
        RegCity = regCity;
    }
}
