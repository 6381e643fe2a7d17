package com.bellenor.interfaces;

/**
 * A favourite of get_favorite.php's list, filled by Gson.
 */
public class FavoriteList {

    private String favorite_id;
    private String nid;
    private String title;
    private String image_id;
    private String author;

    public String getFavorite_id() {
        return favorite_id;
    }

    public String getNid() {
        return nid;
    }

    public String getTitle() {
        return title;
    }

    public String getImage_id() {
        return image_id;
    }

    public String getAuthor() {
        return author;
    }
}
