/*
 * Wraps a list of BrandRes. getBrands returns the list typed as Object, or a fresh plain Object
 * when the list is null.
 */
package com.soldalix.service.retrofitRes;

import java.util.List;

public class BrandListRes {

    List<BrandRes> brands = null;

    public BrandListRes(List<BrandRes> brands) {
        this.brands = brands;
    }

    @Override
    public String toString() {
        return "BrandListRes{" +
                "brands=" + brands +
                '}';
    }

    public Object getBrands() {
        return brands == null ? new Object() : brands;
    }
}
