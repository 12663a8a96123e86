/*
 * Carries four lists together: bookmark lists, bookmarks, followed lists and followed users. Each
 * is stored by reference, exactly as passed.
 */
package com.welvotia.database.containers;

import java.util.List;

public class UserBookmarkObj {

    private List<BookmarkList> bookmarkLists;
    private List<Bookmark> bookmarks;
    private List<BookmarkList> followedLists;
    private List<Customer> followedUsers;

    /**
     * Leaves followedLists and followedUsers null, so readers of those getters must allow for
     * null.
     */
    public UserBookmarkObj(List<BookmarkList> bookmarkLists,
                           List<Bookmark> bookmarks) {
        this.bookmarkLists = bookmarkLists;
        this.bookmarks = bookmarks;
    }

    /**
     * The customers argument is stored as followedUsers.
     */
    public UserBookmarkObj(List<BookmarkList> bookmarkLists,
                           List<Bookmark> bookmarks,
                           List<BookmarkList> followedLists,
                           List<Customer> customers) {
        this.bookmarkLists = bookmarkLists;
        this.bookmarks = bookmarks;
        this.followedLists = followedLists;
        this.followedUsers = customers;
    }

    public List<BookmarkList> getBookmarkLists() {
        return bookmarkLists;
    }

    public void setBookmarkLists(List<BookmarkList> bookmarkLists) {
        this.bookmarkLists = bookmarkLists;
    }

    public List<Bookmark> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(List<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public List<BookmarkList> getFollowedLists() {
        return followedLists;
    }

    public void setFollowedLists(List<BookmarkList> followedLists) {
        this.followedLists = followedLists;
    }

    public List<Customer> getFollowedUsers() {
        return followedUsers;
    }

    public void setFollowedUsers(List<Customer> followedUsers) {
        this.followedUsers = followedUsers;
    }
}
