/*
 * Carries one lecture as plain fields with getters and setters, mirroring the columns of the files
 * table plus the speaker's name. Being Serializable, it can travel in Bundles and in the ArrayList
 * handed to the play listeners. The 0 or 1 flags are kept as ints as they are stored in the table.
 */
package com.sellerex.lectures_bayanat.model;

import java.io.Serializable;

/**
 * One lecture, a row of the files table joined to its speaker's name and image.
 */
public class Files implements Serializable {

    /**
     * Primary key of the files table.
     */
    private int filesId;
    private int userId;
    /**
     * Not a column of the files table; it must be filled from the users table.
     */
    private String userName;
    private String title;
    /**
     * Holds the remote address until a download completes, after which the row stores the local
     * file path instead (see DownloadsTest).
     */
    private String url;
    private String size;
    /**
     * 0 or 1, matching the column's default of 0.
     */
    private int isFavourite;
    /**
     * 0 or 1; a 1 removes the lecture from the main list and shows it in the hidden list.
     */
    private int isHidden;
    private String type;
    private String length;
    private String language;
    private String languageCode;
    /**
     * 1 once the lecture is saved on the device, back to 0 after a failed download or a delete.
     */
    private int isOffline;
    private String image;
    private int views;
    private String dateCreated;
    private String dateUpdated;

    public int getFilesId() {
        return filesId;
    }

    public void setFilesId(int filesId) {
        this.filesId = filesId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(int isFavourite) {
        this.isFavourite = isFavourite;
    }

    public int getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(int isHidden) {
        this.isHidden = isHidden;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public int getIsOffline() {
        return isOffline;
    }

    public void setIsOffline(int isOffline) {
        this.isOffline = isOffline;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateUpdated(String dateUpdated) {
        this.dateUpdated = dateUpdated;
    }
}
