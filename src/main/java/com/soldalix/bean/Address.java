/*
 * Holds one saved address: an id plus a nested Detail with names, street lines, region codes,
 * phone and a default flag. Both types implement Serializable, so Detail must stay Serializable or
 * serializing an Address fails.
 */
package com.soldalix.bean;

import java.io.Serializable;

public class Address implements Serializable
{
    String addressID;
    Detail address;

    public String getAddressID() {
        return addressID;
    }

    public Detail getAddress() {
        return address;
    }

    /**
     * The stored address; main is 1 for the default one.
     */
    public static class Detail implements Serializable
    {
        /**
         * Field names keep their underscores, and the getters mirror them, as in getFirst_name.
         */
        String first_name, last_name, line1, line2, city, state, zip, country, country_code, province_code, phone;
        /**
         * An int, not a boolean; getMain returns it as stored, so callers compare it with 1.
         */
        int main;

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public String getLine1() {
            return line1;
        }

        public String getLine2() {
            return line2;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getZip() {
            return zip;
        }

        public String getCountry() {
            return country;
        }

        public String getCountry_code() {
            return country_code;
        }

        public String getProvince_code() {
            return province_code;
        }

        public String getPhone() {
            return phone;
        }

        public int getMain() {
            return main;
        }
    }
}
