package com.welvotia.database.containers;

/**
 * A search a user saved and subscribed to in the fun feed. Nothing in this library reads or fills
 * its parts; FFSubscription only holds and marshals it.
 */
public class SavedSearch {
}
