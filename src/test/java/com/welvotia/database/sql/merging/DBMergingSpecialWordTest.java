/*
 * Checks that special words load per type into arrays, lowercased and trimmed, with disabled words
 * left out.
 */
package com.welvotia.database.sql.merging;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.welvotia.testutil.DBTest;
import com.welvotia.util.database.DBAccess;

public class DBMergingSpecialWordTest extends DBTest {

	@Test
	public void loadsEnabledWordsOfEachTypeLowercasedAndTrimmed() {
		// ' The ' and 'Esq ' carry spaces and capitals, and 'of' is disabled.
		DBAccess.update("INSERT INTO merging_special_word (word, merging_special_word_type_id, is_enabled) VALUES "
				+ "(' The ', 1, true), ('AND', 1, true), ('of', 1, false), ('MD', 2, true), ('Esq ', 2, true)");

		String[] stopWords = DBMergingSpecialWord.loadStandardStopWordsAsArray();
		// The array order is not asserted, so the array is sorted before comparing.
		Arrays.sort(stopWords);
		assertEquals(List.of("and", "the"), Arrays.asList(stopWords));
		// Type 2 words make up the suffix list.
		String[] suffixes = DBMergingSpecialWord.loadProfessionalTitleSuffixWordsAsArray();
		Arrays.sort(suffixes);
		assertEquals(List.of("esq", "md"), Arrays.asList(suffixes));
	}
}
