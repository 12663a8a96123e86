/*
 * Holds one access-request log record in memory. The constructor takes the values observed for a
 * request: its text, parameters, type name, time, HTTP status, response size, host name, IP,
 * process and thread ids, and duration in milliseconds. The three lookup ids, for the request, its
 * type and its host name, start null and get values only through their setters, while _id has no
 * setter at all.
 */
package com.welvotia.database.containers.logging;

import java.sql.Timestamp;

public class LoggingAccessRequestInstance {

	/**
	 * Nothing in this class assigns this field, so getId returns null for every instance the
	 * constructor builds.
	 */
	private Integer _id;
	/**
	 * Null after construction and set only by setLoggingAccessRequestId; the request text itself
	 * arrives through the constructor.
	 */
	private Integer _loggingAccessRequestId;
	private String _request;
	private String _requestParameters;
	/**
	 * Numeric counterpart of _requestType; the constructor leaves it null because it stores only
	 * the type name.
	 */
	private Integer _loggingAccessRequestTypeId;
	private String _requestType;
	private Timestamp _requestTime;
	private Integer _httpStatus;
	private Integer _responseSizeInBytes;
	/**
	 * Numeric counterpart of _hostName, likewise null until setLoggingHostNameId is called.
	 */
	private Integer _loggingHostNameId;
	private String _hostName;
	private String _ip;
	private Integer _processId;
	private Integer _threadId;
	private Integer _responseDurationInMS;

	public LoggingAccessRequestInstance(
			String request,
			String requestParameters,
			String requestType,
			Timestamp requestTime,
			Integer httpStatus,
			Integer responseSizeInBytes,
			String hostName,
			String ip,
			Integer processId,
			Integer threadId,
			Integer responseDurationInMS) {

		_request = request;
		_requestParameters = requestParameters;
		_requestType = requestType;
		_requestTime = requestTime;
		_httpStatus = httpStatus;
		_responseSizeInBytes = responseSizeInBytes;
		_hostName = hostName;
		_ip = ip;
		_processId = processId;
		_threadId = threadId;
		_responseDurationInMS = responseDurationInMS;
	}

	public Integer getId() { return _id; }
	public Integer getLoggingAccessRequestId() { return _loggingAccessRequestId; }
	public String getRequest() { return _request; }
	public String getRequestParameters() { return _requestParameters; }
	public Integer getLoggingAccessRequestTypeId() { return _loggingAccessRequestTypeId; }
	public String getRequestType() { return _requestType; }
	public Timestamp getRequestTime() { return _requestTime; }
	public Integer getHttpStatus() { return _httpStatus; }
	public Integer getResponseSizeInBytes() { return _responseSizeInBytes; }
	public Integer getLoggingHostNameId() { return _loggingHostNameId; }
	public String getHostName() { return _hostName; }
	public String getIP() { return _ip; }
	public Integer getProcessId() { return _processId; }
	public Integer getThreadId() { return _threadId; }
	public Integer getResponseDurationInMS() { return _responseDurationInMS; }

	public void setLoggingAccessRequestId(Integer loggingAccessRequestId) { _loggingAccessRequestId = loggingAccessRequestId; }
	public void setLoggingAccessRequestTypeId(Integer loggingAccessRequestTypeId) { _loggingAccessRequestTypeId = loggingAccessRequestTypeId; }
	public void setLoggingHostNameId(Integer loggingHostNameId) { _loggingHostNameId = loggingHostNameId; }
}
