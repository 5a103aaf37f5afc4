package com.velvalix.wallpapers.android.util;

import com.velvalix.wallpapers.android.pojo.CategoryList;
import com.velvalix.wallpapers.android.pojo.Wallpaper;

import java.util.ArrayList;

/**
 * State shared between screens: the lists each screen fills, the choice handed to the next screen,
 * and the screen the user was last on (the detail screen looks its wallpaper up in that screen's
 * list).
 */
public class Appconfig {

    public static final String SCREEN_CLEAR = "clear";
    public static final String SCREEN_LATEST = "latest";
    public static final String SCREEN_POPULAR = "popular";
    public static final String SCREEN_CATEGORY = "category";
    public static final String SCREEN_COLLECTION = "collection";
    public static final String SCREEN_FAVORITE = "favorite";
    public static final String SCREEN_MYUPLOAD = "myupload";
    public static final String SCREEN_SEARCH = "search";

    /** Preference key: the upload-state dialog was closed with OK. */
    public static final String IS_UPLOAD_STATE_SHOWN = "is_upload_state_shown";

    public static String LAST_SCREEN = SCREEN_LATEST;

    public static String CATEGORY_ID = "";
    public static String CATEGORY_NAME = "";
    public static String COLLECTION_NAME = "";
    public static String WALLPAPER_ID = "";
    public static String KEYWORD = "";

    // Set once the first page of a tab has been requested, so a recreated view reuses its list.
    public static boolean IS_LATEST_CALLED = false;
    public static boolean IS_CLEAR_CALLED = false;
    public static boolean IS_CATEGORY_LIST_CALLED = false;
    public static boolean IS_COLLECTION_LIST_CALLED = false;

    public static ArrayList<Wallpaper> latestList = new ArrayList<>();
    public static ArrayList<Wallpaper> clearList = new ArrayList<>();
    public static ArrayList<Wallpaper> popularList = new ArrayList<>();
    public static ArrayList<Wallpaper> favoriteList = new ArrayList<>();
    public static ArrayList<Wallpaper> categoryWallList = new ArrayList<>();
    public static ArrayList<Wallpaper> collectionWallList = new ArrayList<>();
    public static ArrayList<Wallpaper> searchList = new ArrayList<>();
    public static ArrayList<Wallpaper> myUploadArray = new ArrayList<>();

    public static ArrayList<CategoryList> categoryList = new ArrayList<>();
    public static ArrayList<CategoryList> collectionList = new ArrayList<>();
}
