/*
 * Reply of the address list and add routes: a message plus the list of saved Address entries.
 */
package com.soldalix.service.res;

import com.soldalix.bean.Address;
import java.util.List;

public class AddressRes
{
    String message;
    List<Address> address;

    public String getMessage() {
        return message;
    }

    public List<Address> getAddress() {
        return address;
    }
}
