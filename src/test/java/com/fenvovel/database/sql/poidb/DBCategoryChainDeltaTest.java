/*
 * Tests the category and chain delta tables and the full-view readers. initKnowledgeDeltaTable
 * creates or empties category_chain_delta and category_chain_delta_detail, and the insert methods
 * add one row per change. selectChainView and selectCategoryView read the views that
 * category_chain_full_view.sql builds over the chain, brand alias, category hierarchy and category
 * alias tables. A schema without those views reads as empty lists.
 */
package com.fenvovel.database.sql.poidb;

import static com.fenvovel.database.sql.poidb.PoiTestDb.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;

import com.fenvovel.content.product.model.CategoryChainDelta;
import com.fenvovel.content.product.model.CategoryChainDelta.CategoryChainDeltaDimension;
import com.fenvovel.content.product.model.CategoryChainDelta.CategoryChainDeltaFlag;
import com.fenvovel.content.product.model.CategoryChainDelta.CategoryChainDeltaType;
import com.fenvovel.content.product.model.CategoryView;
import com.fenvovel.content.product.model.ChainView;
import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBCategoryChainDeltaTest extends DBTest {

	private static final String S = "denali_search_na_17q2_20170801_epl";


	@Test
	public void deltaTablesAreCreatedFilledAndClearedOnTheNextInit() throws Exception {
		DBAccess.update("CREATE SCHEMA IF NOT EXISTS " + S);
		DBCategoryChainDelta.initKnowledgeDeltaTable(S, null);
		TreeMap<Integer, CategoryChainDeltaFlag> changes = new TreeMap<>();
		changes.put(7, CategoryChainDeltaFlag.ADD);
		changes.put(9, CategoryChainDeltaFlag.DELETE);
		// One entry comes back for each map entry. The TreeMap hands over changes 7 and 9 in id
		// order.
		assertEquals(2, DBCategoryChainDelta.insertKnowledgeDelta(S, null, changes, CategoryChainDeltaType.CHAIN).length);
		DBCategoryChainDelta.insertKnowledgeDeltaDetail(S, null, Arrays.asList(
				new CategoryChainDelta(7, CategoryChainDeltaType.CATEGORY, CategoryChainDeltaDimension.LABEL, CategoryChainDeltaFlag.UPDATE, "[\"a\"]", "[\"b\"]"),
				new CategoryChainDelta(8, CategoryChainDeltaType.CATEGORY, CategoryChainDeltaDimension.SEARCHABLE, CategoryChainDeltaFlag.UPDATE, "1", "0")));
		// The type and flag enums are stored lower-case, such as chain and add.
		assertEquals(Arrays.asList("7 chain add", "9 chain delete"),
				rows("SELECT change_id || ' ' || type || ' ' || flag FROM " + S + ".category_chain_delta ORDER BY change_id"));
		// type and flag are trimmed before the join, so blanks around them don't reach the
		// compared text. The old and new values are stored as given.
		assertEquals(Arrays.asList("7 category label update [\"a\"] [\"b\"]", "8 category searchable update 1 0"),
				rows("SELECT concat_ws(' ', change_id, trim(type), dimension, trim(flag), old_value, new_value) FROM " + S
						+ ".category_chain_delta_detail ORDER BY change_id"));

		// nothing to write touches nothing; the next init starts a fresh delta
		assertEquals(0, DBCategoryChainDelta.insertKnowledgeDeltaDetail(S, null, Collections.emptyList()).length);
		// A null map is treated like an empty one and returns an empty array.
		assertEquals(0, DBCategoryChainDelta.insertKnowledgeDelta(S, null, null, CategoryChainDeltaType.CHAIN).length);
		DBCategoryChainDelta.initKnowledgeDeltaTable(S, null);
		// After the second init, both tables are empty.
		assertEquals(0, rows("SELECT id FROM " + S + ".category_chain_delta UNION ALL SELECT id FROM " + S + ".category_chain_delta_detail").size());
	}

	@Test
	public void readsChainsAndCategoriesFromTheFullViews() throws Exception {
		String k = "denali_search_eu_17q2_20170801_epl";
		DBAccess.update("CREATE SCHEMA " + k);
		DBKnowledge.createChainTableIfNotExists(k, null);
		DBKnowledge.createBrandAliasTableIfNotExists(k, null);
		DBKnowledge.createCategoryHierarchyTableIfNotExists(k, null);
		DBKnowledge.createCategoryAliasTableIfNotExists(k, null);
		// Chain 100 has names in two languages and a brand alias, while chain 200 has one name and
		// no alias. Category 5 is a root (parent 0), and 6 is its child, with every flag 0 except
		// searchable.
		DBAccess.update("INSERT INTO " + k + ".chain (chain_id, brand_code, name, lang) VALUES ('100', 'SBUX', 'Starbucks', 'en'), "
				+ "('100', 'SBUX', '星巴克', 'zh'), ('200', 'MCD', 'McDonald''s', 'en');"
				+ "INSERT INTO " + k + ".place_brand_alias (brand_code, lang, chain_name, preferred) VALUES ('SBUX', 'en', 'Starbucks Coffee', true);"
				+ "INSERT INTO " + k + ".place_category_hierarchy (category_id, hierarchy_id, parent_category_id, has_children, category_label, visiable, "
				+ "discoverable, searchable) VALUES (5, 1, 0, '1', 'Food', '1', 1, 1), (6, 1, 5, '0', 'Coffee', '0', 0, 1);"
				+ "INSERT INTO " + k + ".place_category_alias (id, lang, alias) VALUES (6, 'en', 'Cafe')");
		ProductSchema.run(k, "category_chain_full_view.sql");

		List<ChainView> chains = DBCategoryChainDelta.selectChainView(k, null);
		// The views give no fixed order, so both lists are sorted by id first.
		chains.sort((a, b) -> a.getChainId() - b.getChainId());
		assertEquals(Arrays.asList(100, 200), Arrays.asList(chains.get(0).getChainId(), chains.get(1).getChainId()));
		// A chain's labels are its names across all its languages.
		assertEquals(Arrays.asList("Starbucks", "星巴克"), chains.get(0).getLabelList());
		assertEquals(Arrays.asList("Starbucks Coffee"), chains.get(0).getAliasList());
		// A chain without an alias gets a null list, not an empty one.
		assertNull(chains.get(1).getAliasList());

		List<CategoryView> cats = DBCategoryChainDelta.selectCategoryView(k, null);
		cats.sort((a, b) -> a.getCategoryId() - b.getCategoryId());
		CategoryView coffee = cats.get(1);
		assertEquals(Arrays.asList(5, 6), Arrays.asList(cats.get(0).getCategoryId(), coffee.getCategoryId()));
		assertEquals(Arrays.asList("Coffee"), coffee.getLabelList());
		assertEquals(Arrays.asList("Cafe"), coffee.getAliasList());
		// The text flags '0' come back as 0, the same as the integer ones, and searchable reads 1.
		assertEquals(Arrays.asList(5, 0, 0, 0, 1), Arrays.asList(coffee.getParentCategoryId(), coffee.getHasChildren(),
				coffee.getVisiable(), coffee.getDiscoverable(), coffee.getSearchable()));

		// a schema without the views reads as empty
		assertTrue(DBCategoryChainDelta.selectChainView(S, null).isEmpty());
		assertTrue(DBCategoryChainDelta.selectCategoryView(S, null).isEmpty());
	}
}
