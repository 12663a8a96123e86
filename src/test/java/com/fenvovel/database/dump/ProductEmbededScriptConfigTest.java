/*
 * Checks that the config's single instance gives both product keys tried the default script
 * embeded_ids_view.sql, and gives null when the product is null.
 */
package com.fenvovel.database.dump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import com.fenvovel.content.dns.GlobalNaming.ProductKey;

public class ProductEmbededScriptConfigTest {

	@Test
	public void productsWithoutALineOfTheirOwnGetTheDefaultScript() throws Exception {
		ProductEmbededScriptConfig config = ProductEmbededScriptConfig.getInstance();
		assertEquals(Arrays.asList("embeded_ids_view.sql", "embeded_ids_view.sql"),
				Arrays.asList(config.getFieldForProduct(ProductKey.DENALI), config.getFieldForProduct(ProductKey.FORD_GEN3)));
		assertNull(config.getFieldForProduct(null));
	}
}
