/*
 * Describes a vendor and region pair with a full flag and a generation window, and defines the
 * vendor_region key string that VendorFeedMeta also uses.
 */
package com.fenvovel.database.containers.publishmeta;

import com.fenvovel.content.dns.GlobalNaming;

public class VendorMeta {
	private GlobalNaming.VendorKey vendorKey;
	private GlobalNaming.SpaceKey regionKey;
	private boolean isFull;
	private int generationWindow;

	public static String getVendorRegionKey(GlobalNaming.VendorKey vendor, GlobalNaming.SpaceKey region) {
		// Joins the string forms of the two keys with an underscore, so vendor V and region R give
		// V_R; a null key appears as the text null.
		return vendor + "_" + region;
	}

	public String getKey() {
		return VendorMeta.getVendorRegionKey(vendorKey, regionKey);
	}

	public GlobalNaming.VendorKey getVendorKey() {
		return vendorKey;
	}

	public void setVendorKey(GlobalNaming.VendorKey vendorKey) {
		this.vendorKey = vendorKey;
	}

	public GlobalNaming.SpaceKey getRegionKey() {
		return regionKey;
	}

	public void setRegionKey(GlobalNaming.SpaceKey regionKey) {
		this.regionKey = regionKey;
	}

	public boolean isFull() {
		return isFull;
	}

	public void setFull(boolean isFull) {
		this.isFull = isFull;
	}

	public int getGenerationWindow() {
		return generationWindow;
	}

	public void setGenerationWindow(int generationWindow) {
		this.generationWindow = generationWindow;
	}

}
