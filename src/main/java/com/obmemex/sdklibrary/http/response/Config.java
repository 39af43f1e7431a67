package com.obmemex.sdklibrary.http.response;

/**
 * The init reply's config block; is_adult is its only field.
 */
public class Config {

    private int is_adult;

    public int getIs_adult() {
        return is_adult;
    }

    public void setIs_adult(int is_adult) {
        this.is_adult = is_adult;
    }
}
