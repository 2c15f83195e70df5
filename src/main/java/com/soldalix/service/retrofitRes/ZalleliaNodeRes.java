/*
 * Pairs an id with one Zallelia node. getId passes the id through String.valueOf, so a missing id
 * comes back as the text "null" rather than null; toString prints both fields raw.
 */
package com.soldalix.service.retrofitRes;

import com.soldalix.bean.Zallelia;

public class ZalleliaNodeRes {
    String id;
    Zallelia zallelia;

    public String getId() {
        return String.valueOf(id);
    }

    /**
     * Absent zallelia gives a bare Object. Type-check before casting.
     */
    public Object getZallelia() {
        return zallelia == null ? new Object() : zallelia;
    }

    public ZalleliaNodeRes(String id, Zallelia zallelia) {
        this.id = id;
        this.zallelia = zallelia;
    }

    @Override
    public String toString() {
        return "ZalleliaNodeRes{" +
                "id='" + id + '\'' +
                ", zallelia=" + zallelia +
                '}';
    }
}
