/*
 * Holds one speaker as read from the users table, built whole in the constructor and only read
 * afterwards. FragmentSpeakers creates it from a cursor row and writes it back through its
 * getters.
 */
package com.sellerex.lectures_bayanat.model;

/**
 * One speaker, a row of the users table (see DbTables.Users).
 */
public class Users {

    /**
     * Kept as text because it is read with getString; SQLite turns the integer key into its
     * decimal text.
     */
    private String userId;
    private String userName;
    private String image;
    private String createdAt;
    private String updatedAt;
    /**
     * Read with getInt, so a null column becomes 0.
     */
    private int speechesCount;

    public Users(String userId, String userName, String image, String createdAt, String updatedAt, int speechesCount) {
        this.userId = userId;
        this.userName = userName;
        this.image = image;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.speechesCount = speechesCount;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getImage() {
        return image;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getSpeechesCount() {
        return speechesCount;
    }
}
