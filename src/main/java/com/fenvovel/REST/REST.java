package com.fenvovel.REST;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the classes, methods and parameters that a REST front end exposes; the marks are kept at
 * run time for it to read.
 */
public final class REST {

	/** A class whose methods are offered as a REST service. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface Service {
	}

	/** A method offered as a REST call. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface Method {
	}

	/** A parameter taken from the request parameter of the given name. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.PARAMETER)
	public @interface Param {
		String value();
	}

	/** A parameter taken from the request body. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.PARAMETER)
	public @interface InputBody {
	}

	private REST() {
	}
}
