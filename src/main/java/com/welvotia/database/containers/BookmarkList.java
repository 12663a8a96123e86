package com.welvotia.database.containers;

/**
 * A named list of a user's bookmarks. UserBookmarkObj only holds it; nothing here reads its parts.
 */
public class BookmarkList {
}
