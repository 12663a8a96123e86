/*
 * Holds four Prices, the low and high ends both normalized and as first given, plus the priceStr
 * text; all fields are final, and only the prices have getters.
 */
package com.welvotia.util.containers;

import java.io.Serializable;
import java.util.Objects;

/**
 * A low and high price, normalized and as originally given, with the text it was read from.
 */
public class PriceRange implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Price loPrice;
	private final Price hiPrice;
	private final Price loOriginalPrice;
	private final Price hiOriginalPrice;
	private final String priceStr;

	public PriceRange(Price loPrice, Price hiPrice, Price loOriginalPrice, Price hiOriginalPrice, String priceStr) {
		this.loPrice = loPrice;
		this.hiPrice = hiPrice;
		this.loOriginalPrice = loOriginalPrice;
		this.hiOriginalPrice = hiOriginalPrice;
		this.priceStr = priceStr;
	}

	public Price getLoPrice() {
		return loPrice;
	}

	public Price getHiPrice() {
		return hiPrice;
	}

	public Price getLoOriginalPrice() {
		return loOriginalPrice;
	}

	public Price getHiOriginalPrice() {
		return hiOriginalPrice;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PriceRange)) {
			return false;
		}
		PriceRange p = (PriceRange) o;
		// priceStr takes part in the comparison, so two ranges with identical prices read from
		// "$10-25" and "10 to 25" are unequal.
		return Objects.equals(loPrice, p.loPrice) && Objects.equals(hiPrice, p.hiPrice)
				&& Objects.equals(loOriginalPrice, p.loOriginalPrice) && Objects.equals(hiOriginalPrice, p.hiOriginalPrice)
				&& Objects.equals(priceStr, p.priceStr);
	}

	@Override
	public int hashCode() {
		return Objects.hash(loPrice, hiPrice, loOriginalPrice, hiOriginalPrice, priceStr);
	}

	@Override
	public String toString() {
		// priceStr is left out, and null prices print as "null"; e.g. "10.0-25.0 (8.0-20.0)" for
		// normalized 10 and 25 from original 8 and 20.
		return loPrice + "-" + hiPrice + " (" + loOriginalPrice + "-" + hiOriginalPrice + ")";
	}
}
