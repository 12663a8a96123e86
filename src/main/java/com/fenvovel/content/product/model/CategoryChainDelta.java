/*
 * Describes one category or chain change: the id, its type, the changed dimension, the
 * add/update/delete flag, and the old and new values as text. Every field is set once in the
 * constructor and has only a getter. Each enum pairs its constant with a lower-case code string,
 * and getCode returns that string.
 */
package com.fenvovel.content.product.model;

/**
 * One change of a category or chain between two schemas (a category_chain_delta_detail row):
 * which dimension changed, how, and its old and new value.
 */
public class CategoryChainDelta {

	public enum CategoryChainDeltaType {
		/**
		 * getCode gives "category" or "chain", not the constant name.
		 */
		CATEGORY("category"), CHAIN("chain");

		private final String code;

		private CategoryChainDeltaType(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}

	public enum CategoryChainDeltaFlag {
		ADD("add"), UPDATE("update"), DELETE("delete");

		private final String code;

		private CategoryChainDeltaFlag(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}

	/**
	 * The column of chain_full_view or category_full_view that changed.
	 */
	public enum CategoryChainDeltaDimension {
		/**
		 * One dimension for each CategoryView field other than categoryId, in the same order.
		 */
		LABEL("label"), ALIAS("alias"), HIERARCHY_ID("hierarchy_id"), PARENT_CATEGORY_ID("parent_category_id"),
		HAS_CHILDREN("has_children"), VISIABLE("visiable"), DISCOVERABLE("discoverable"), SEARCHABLE("searchable");

		private final String code;

		private CategoryChainDeltaDimension(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}

	private Integer id;
	private CategoryChainDeltaType type;
	private CategoryChainDeltaDimension dimension;
	private CategoryChainDeltaFlag flag;
	/**
	 * Held as String for every dimension, so numeric columns such as hierarchy_id must be turned
	 * into text before a delta is built.
	 */
	private String oldValue;
	private String newValue;

	public CategoryChainDelta(Integer id, CategoryChainDeltaType type, CategoryChainDeltaDimension dimension,
			CategoryChainDeltaFlag flag, String oldValue, String newValue) {
		this.id = id;
		this.type = type;
		this.dimension = dimension;
		this.flag = flag;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Integer getId() {
		return id;
	}

	public CategoryChainDeltaType getType() {
		return type;
	}

	public CategoryChainDeltaDimension getDimension() {
		return dimension;
	}

	public CategoryChainDeltaFlag getFlag() {
		return flag;
	}

	public String getOldValue() {
		return oldValue;
	}

	public String getNewValue() {
		return newValue;
	}
}
