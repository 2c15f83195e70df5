/*
 * Holds one brand entry: an id, a Brand, a follow flag and a user id. The getters replace nulls:
 * the ids pass through String.valueOf, so a null id reads as the text "null"; a missing brand
 * becomes a bare Object; a missing flag becomes FALSE.
 */
package com.soldalix.service.retrofitRes;

import com.soldalix.bean.Brand;

public class BrandRes {
    String brandID;


    Brand brand;


    Boolean isFollowBrand;


    String user_id;
    public String getBrandID() {
        return String.valueOf(brandID);
    }

    public Object getBrand() {
        return brand == null ? new Object() : brand;
    }

    public Boolean getFollowBrand() {
        return isFollowBrand == null ? Boolean.FALSE : isFollowBrand;
    }

    public String getUser_id() {
        return String.valueOf(user_id);
    }

    @Override
    public String toString() {
        return "BrandRes{" +
                "brandID='" + brandID + '\'' +
                ", brand=" + brand +
                ", isFollowBrand=" + isFollowBrand +
                ", user_id='" + user_id + '\'' +
                '}';
    }


    public BrandRes(String brandID, Brand brand, Boolean isFollowBrand, String user_id) {
        this.brandID = brandID;
        this.brand = brand;
        this.isFollowBrand = isFollowBrand;
        this.user_id = user_id;
    }
}
