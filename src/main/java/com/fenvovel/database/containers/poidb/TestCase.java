/*
 * Read-only test case record of an id, a description and a pattern; the empty constructor leaves
 * the id at -1 and both strings null.
 */
package com.fenvovel.database.containers.poidb;

public class TestCase {
	private int test_case_id = -1;
	private String test_case_desc = null;
	private String pattern = null;
	
	public TestCase() {
	}
	
	public TestCase(int test_case_id, String test_case_desc, String pattern) {
		this.test_case_id = test_case_id;
		this.test_case_desc = test_case_desc;
		this.pattern = pattern;
	}
	
	public int getId() {
		return test_case_id;
	}
	
	public String getDesc() {
		return test_case_desc;
	}
	
	public String getPattern() {
		return pattern;
	}
	
	@Override
	public String toString() {
		// Fields are joined with a pipe, so an empty case prints -1|null|null.
		return test_case_id + "|" + test_case_desc + "|" + pattern;
	}
}
