/*
 * Wraps one Double amount that may be null; equality, hashing and printing all follow that amount.
 */
package com.welvotia.util.containers;

import java.io.Serializable;
import java.util.Objects;

/**
 * An amount of money.
 */
public class Price implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Double amount;

	public Price(Double amount) {
		this.amount = amount;
	}

	public Double getAmount() {
		return amount;
	}

	public double getDoubleAmount() {
		// Unboxes the amount, so a Price made with null throws NullPointerException here, while
		// getAmount returns the null.
		return amount.doubleValue();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Price && Objects.equals(amount, ((Price) o).amount);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(amount);
	}

	@Override
	public String toString() {
		return String.valueOf(amount);
	}
}
