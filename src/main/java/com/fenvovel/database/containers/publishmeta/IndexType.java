/*
 * Lists the two index kinds, rollup and delta, that PublishMeta stores.
 */
package com.fenvovel.database.containers.publishmeta;

public enum IndexType {
	rollup,
	delta;
}
