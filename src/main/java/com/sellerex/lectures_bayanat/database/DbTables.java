/*
 * Holds table and column names for the local database, plus zero-based column positions that
 * cursors are read by. Each nested annotation type groups one table, with String members naming
 * its columns and int members giving their positions.
 */
package com.sellerex.lectures_bayanat.database;

public class DbTables {

    /**
     * Positions assume a select of files.* with the columns in this order; DownloadFragment reads
     * its cursor by these numbers, so reordering the table's columns breaks that mapping.
     */
    public @interface Files {
        int filesId = 0;
        int userId = 1;
        int title = 2;
        int url = 3;
        int size = 4;
        int isFavourite = 5;
        int type = 6;
        int length = 7;
        int language = 8;
        int image = 9;
        int views = 10;
        int isOffline = 11;
        int dateCreated = 12;
        int updatedAt = 13;
        int languageCode = 14;
        int userName = 15;

        String TABLE_NAME = "files";
        String FILES_ID = "id";
        String USER_ID = "user_id";
        String TITLE = "title";
        String URL = "url";
        String SIZE = "size";
        String IS_FAVOURITE = "is_fav";
        String TYPE = "type";
        String LENGTH = "length";
        String LANGUAGE = "language";
        String LANGUAGE_CODE = "language_code";
        String IMAGE = "image";
        String VIEWS = "views";
        String OFFLINE = "offline";
        String CREATED_AT = "created_at";
        String UPDATED_AT = "updated_at";
        /**
         * Has no position constant; DownloadFragment sets it to 1, together with offline set to 0,
         * when a file is deleted.
         */
        String IS_HIDDEN = "hidden";
    }

    public @interface Category {
        String TABLE_NAME = "categories";
        String CATEGORYID = "id";
        String CATEGORY_TITLE = "title";
        String PARENT_ID = "parent_id";

        int categoryID = 0;
        int categoryTitle = 1;
        int parentId = 2;
    }

    public @interface CategoryFile {
        /**
         * fileId is position 0 and categoryId position 1, the reverse of the order the name
         * constants are declared in.
         */
        int categoryId = 1;
        int fileId = 0;

        String TABLE_NAME = "category_files";
        String CATEGORY_ID = "category_id";
        String FILE_ID = "file_id";
    }

    public @interface Notification {
        int notificationId = 0;
        int title = 1;
        int description = 2;
        int dateCreated = 3;
        int presentAtDate = 4;

        String TABLE_NAME = "notifications";
        String NOTIFICATION_ID = "id";
        String TITLE = "title";
        String DESCRIPTION = "description";
        String DATE_CREATED = "created_at";
        String PRESENT_AT_DATE = "present_on";
    }

    /**
     * These names also serve as JSON keys in SpeakersAPICalls, so they must match the server's
     * field names as well as the table's column names.
     */
    public @interface Users {
        int userId = 0;
        int userName = 1;
        int userImage = 2;
        int created_at = 3;
        int updated_at = 4;
        int speeches_count = 5;
        String TABLE_NAME = "users";
        String USER_ID = "id";
        String USER_NAME = "name";
        String USER_IMAGE = "image";
        String CREATED_AT = "created_at";
        String UPDATED_AT = "updated_at";
        String SPEECHES_COUNT = "speeches_count";
    }



}
