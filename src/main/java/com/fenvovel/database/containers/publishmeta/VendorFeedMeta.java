/*
 * Describes one vendor feed for a region: its vendor version, generation number, ingest result,
 * schema, full flag, tag, and create and update dates. Feeds sort by generation, and getKey gives
 * the same key as a VendorMeta with equal vendor and region keys.
 */
package com.fenvovel.database.containers.publishmeta;

import com.fenvovel.content.dns.GlobalNaming;

import java.sql.Date;

public class VendorFeedMeta implements Comparable<VendorFeedMeta> {
	private GlobalNaming.VendorKey vendorKey;
	private GlobalNaming.SpaceKey regionKey;
	private String vendorVersion;
	private int generation;
	private boolean ingestSucceed;

	private String schema;
	private boolean isFull;
	private String tag;
	/**
	 * Both dates are java.sql.Date, not plain java.util.Date.
	 */
	private Date createDate;
	private Date updateDate;

	public String getKey() {
		// Delegates to VendorMeta.getVendorRegionKey, so the key format is defined in one place.
		return VendorMeta.getVendorRegionKey(vendorKey, regionKey);
	}

	@Override
	public int compareTo(VendorFeedMeta o) {
		// Orders by ascending generation: generation 3 against 5 gives -2, so 3 sorts first; equal
		// generations compare as 0 whatever the other fields hold.
		return this.generation - o.generation;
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

	public String getVendorVersion() {
		return vendorVersion;
	}

	public void setVendorVersion(String vendorVersion) {
		this.vendorVersion = vendorVersion;
	}

	public int getGeneration() {
		return generation;
	}

	public void setGeneration(int generation) {
		this.generation = generation;
	}

	public boolean isIngestSucceed() {
		return ingestSucceed;
	}

	public void setIngestSucceed(boolean ingestSucceed) {
		this.ingestSucceed = ingestSucceed;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public boolean isFull() {
		return isFull;
	}

	public void setFull(boolean isFull) {
		this.isFull = isFull;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
