package com.welvotia.database.containers;

/**
 * The path of a service in a service version (tn_service_url row).
 */
public class TNServiceURL {

	private String	serviceName;
	private String	serviceVersion;
	private String	path;

	public TNServiceURL(String serviceName, String serviceVersion, String path) {
		this.serviceName = serviceName;
		this.serviceVersion = serviceVersion;
		this.path = path;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getPath() {
		return path;
	}
}
