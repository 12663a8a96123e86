package com.welvotia.database.containers;

import java.io.Serializable;
import java.util.List;

/**
 * class which can hold additional information for a property:
 * associates a source and additional properties with the
 * property VO.
 */
public class AdditionalInfo implements Serializable {
	private static final long serialVersionUID = 6807242477732397349L;
	
	private List<Property> props;
	private Source source;
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes the caller makes to it
	 * show up here.
	 */
	public AdditionalInfo(Source source, List<Property> props) {
		this.props = props;
		this.source = source;
	}

	public List<Property> getProps() {
		return props;
	}

	public void setProps(List<Property> props) {
		this.props = props;
	}

	public Source getSource() {
		return source;
	}

	public void setSource(Source source) {
		this.source = source;
	}
}
