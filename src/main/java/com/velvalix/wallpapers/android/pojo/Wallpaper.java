/*
 * Carries one wallpaper as plain strings, with a list for its tags. The constructor fills the
 * seven fields a list row needs, and every other field starts null until its setter runs. Counts
 * such as views and downloads are kept as text, so callers must parse them before doing
 * arithmetic. The setters change the object in place, so a screen that updates a wallpaper changes
 * every list that holds that same object.
 */
package com.velvalix.wallpapers.android.pojo;

import java.util.ArrayList;

/**
 * One wallpaper as the API lists it. An id of "-1" marks the ad row at the end of a paged list while
 * more pages exist.
 */
public class Wallpaper {

    private String id;
    private String name;
    private String title;
    private String original_url;
    private String user_id;
    private String full_name;
    /**
     * Changed in place through setIs_favorite, so a toggled favourite shows in every list that
     * refers to this object.
     */
    private String is_favorite;
    private String views;
    private String downloads;
    private String resolution;
    private String size;
    private String photographer_name;
    private String website_name;
    private String licence;
    private String licence_link;
    private String status;
    private String favorite_id;
    /**
     * Null until setTags runs.
     */
    private ArrayList<String> tags;

    /**
     * Views, downloads, resolution, size, the credit and licence fields, status, favorite_id and
     * tags stay null here, so code that reads them must check for null or set them first.
     */
    public Wallpaper(String id, String name, String title, String original_url, String user_id,
                     String full_name, String is_favorite) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.original_url = original_url;
        this.user_id = user_id;
        this.full_name = full_name;
        this.is_favorite = is_favorite;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(String is_favorite) {
        this.is_favorite = is_favorite;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPhotographer_name() {
        return photographer_name;
    }

    public void setPhotographer_name(String photographer_name) {
        this.photographer_name = photographer_name;
    }

    public String getWebsite_name() {
        return website_name;
    }

    public void setWebsite_name(String website_name) {
        this.website_name = website_name;
    }

    public String getLicence() {
        return licence;
    }

    public void setLicence(String licence) {
        this.licence = licence;
    }

    public String getLicence_link() {
        return licence_link;
    }

    public void setLicence_link(String licence_link) {
        this.licence_link = licence_link;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFavorite_id() {
        return favorite_id;
    }

    public void setFavorite_id(String favorite_id) {
        this.favorite_id = favorite_id;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this
     * wallpaper's tags.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    /**
     * Keeps a reference to the caller's list, so later changes the caller makes to that list show
     * here too.
     */
    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }
}
