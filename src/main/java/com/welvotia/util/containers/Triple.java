package com.welvotia.util.containers;

/**
 * Three values kept together, e.g. a tag id with its code and schema.
 */
public class Triple<A, B, C> {

	private final A first;
	private final B second;
	private final C third;

	public Triple(A first, B second, C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	public C getThird() {
		return third;
	}
}
