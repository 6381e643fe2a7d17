/*
 * Holds one article's detail as strings, with nested types for a tag and for a related article.
 * Where Gson fills these types, it matches JSON keys to the field names exactly, which is why the
 * fields keep their underscores. Related adds nothing of its own, and Gson reads the private
 * ContentList fields it inherits.
 */
package com.bellenor.interfaces;

/**
 * The article of get_content.php, filled field by field from its answer.
 */
public class ContentDetail {

    private String nid;
    private String title;
    private String author;
    private String created;
    private String image_id;
    private String content;
    private String author_id;
    private String url;
    private String avatar_id;
    private String jianjie;
    private String author_jianjie;
    /**
     * favorite is a String like every other field, so callers compare or parse it themselves.
     */
    private String favorite;

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAvatar_id() {
        return avatar_id;
    }

    public void setAvatar_id(String avatar_id) {
        this.avatar_id = avatar_id;
    }

    public String getJianjie() {
        return jianjie;
    }

    public void setJianjie(String jianjie) {
        this.jianjie = jianjie;
    }

    public String getAuthor_jianjie() {
        return author_jianjie;
    }

    public void setAuthor_jianjie(String author_jianjie) {
        this.author_jianjie = author_jianjie;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    /**
     * A tag of the article; tag_id comes as a number.
     */
    public static class Tags {

        /**
         * Tags has only getters, so its two fields can be set only reflectively, as Gson does by
         * matching the keys tag_id and tag_name. When the JSON carries tag_id as a number, Gson
         * reads it into the String field as its text.
         */
        private String tag_id;
        private String tag_name;

        public String getTag_id() {
            return tag_id;
        }

        public String getTag_name() {
            return tag_name;
        }
    }

    /**
     * A related article, with the fields of a list item.
     */
    public static class Related extends ContentList {
    }
}
