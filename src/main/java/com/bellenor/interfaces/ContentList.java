/*
 * Read-only holder of a list entry's fields, all kept as strings, so view_count and favorite_count
 * must be parsed before any arithmetic. It has no setters: Gson sets the private fields by name,
 * also when it fills the subclasses FavoriteList and ContentDetail.Related.
 */
package com.bellenor.interfaces;

/**
 * An article or topic of a list answer, filled by Gson.
 */
public class ContentList {

    private String nid;
    private String title;
    private String image_id;
    private String view_count;
    private String favorite_count;
    private String author;
    private String promo;
    private String miaoshu;
    private String introduce;

    public String getNid() {
        return nid;
    }

    public String getTitle() {
        return title;
    }

    public String getImage_id() {
        return image_id;
    }

    public String getView_count() {
        return view_count;
    }

    public String getFavorite_count() {
        return favorite_count;
    }

    public String getAuthor() {
        return author;
    }

    public String getPromo() {
        return promo;
    }

    public String getMiaoshu() {
        return miaoshu;
    }

    public String getIntroduce() {
        return introduce;
    }
}
