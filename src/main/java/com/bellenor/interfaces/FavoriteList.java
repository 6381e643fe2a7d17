/*
 * Gson fills favorite_id and the inherited ContentList fields from the same JSON object.
 */
package com.bellenor.interfaces;

/**
 * A favourite of get_favorite.php's list, filled by Gson: an article list item with its
 * favorite_id.
 */
public class FavoriteList extends ContentList {

    private String favorite_id;

    public String getFavorite_id() {
        return favorite_id;
    }
}
