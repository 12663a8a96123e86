/*
 * Holds one vanity URL record (id, url, client id, type and destination) plus two enums that
 * render client ids and types as strings. The record stores these two as plain strings, so nothing
 * in this class ties them to the enums.
 */
package com.welvotia.database.containers;

public class VanityURL {

    private String clientId;
    private String url;
    private String vanityType;
    private String destination;
    private Integer vanityUrlId;

    /**
     * toString gives "redirect" and "mask". The default branch throws IllegalArgumentException for
     * any constant added without its own case.
     */
    public static enum VanityType {
        REDIRECT, MASK;

        @Override
        public String toString() {
            switch(this) {
                case REDIRECT: return "redirect";
                case MASK: return "mask";
                default: throw new IllegalArgumentException();
            }
        }
    }

    /**
     * toString gives "0" for DESKTOP and "1" for MOBILE, so it differs from name(), which returns
     * the constant name.
     */
    public static enum ClientId {
        DESKTOP, MOBILE;

        @Override
        public String toString() {
            switch (this) {
                case DESKTOP: return "0";
                case MOBILE: return "1";
                default: throw new IllegalArgumentException();
            }
        }
    }


    /**
     * The parameter order is id, url, clientId, vanityType, destination, which differs from the
     * field order above. All values are stored unchecked.
     */
    public VanityURL(Integer vanityUrlId,
                      String url,
                      String clientId,
                      String vanityType,
                      String destination) {

        this.vanityUrlId = vanityUrlId;
        this.url = url;
        this.clientId = clientId;
        this.vanityType = vanityType;
        this.destination = destination;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVanityType() {
        return vanityType;
    }

    public void setVanityType(String vanityType) {
        this.vanityType = vanityType;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public Integer getVanityUrlId() {
        return vanityUrlId;
    }

    public void setVanityUrlId(Integer vanityUrlId) {
        this.vanityUrlId = vanityUrlId;
    }
}
