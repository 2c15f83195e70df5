/*
 * Holds two independent lists of Zallelia, flatlays and results. Each getter returns its own list
 * typed as Object, or a new plain Object when that list is null, so one list can be present while
 * the other is missing.
 */
package com.soldalix.service.retrofitRes;

import com.soldalix.bean.Zallelia;

import java.util.List;

public class ZalleliaListRes {
    List<Zallelia> flatlays;
    List<Zallelia> results;

    public Object getFlatlays() {
        return flatlays == null ? new Object() : flatlays;
    }

    public Object getResults() {
        return results == null ? new Object() : results;
    }

    @Override
    public String toString() {
        return "ZalleliaListRes{" +
                "flatlays=" + flatlays +
                ", results=" + results +
                '}';
    }

    public ZalleliaListRes(List<Zallelia> flatlays, List<Zallelia> results) {
        this.flatlays = flatlays;
        this.results = results;
    }
}
