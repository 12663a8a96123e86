package com.welvotia.database.containers;

/**
 * A site user another user follows. UserBookmarkObj only holds it; nothing here reads its parts.
 */
public class Customer {
}
