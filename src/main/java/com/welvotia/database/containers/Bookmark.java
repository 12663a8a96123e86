package com.welvotia.database.containers;

/**
 * A user's bookmark. UserBookmarkObj only holds it; nothing here reads its parts.
 */
public class Bookmark {
}
