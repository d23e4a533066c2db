/*
 * Holds one listening server's settings and a monitoring snapshot as plain mutable fields, with no
 * checks or derived values, so each getter returns whatever a caller last set. The server tests
 * read id, port, service-client count and monitor counters from an instance the controller filled.
 */
package gmt.io.server.vo;

import gmt.common.vo.MonitorInfoVO;

/**
 * 서버 모니터링 정보
 */
public class ServerInfoVO {
	private int id;
	private int tag;
	private int port;
	private String name;
	/**
	 * Counters for this server; the server tests expect the receive count to fall back to 0 after
	 * initMonitor runs with no clients connected.
	 */
	private MonitorInfoVO monitorInfo;
	private int sndQcount;
	/**
	 * Connected service clients when the snapshot was taken; two joins on port 9201 give 2 in the
	 * server tests.
	 */
	private int serviceClientCount;
	private boolean useFlag;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getTag() {
		return tag;
	}
	public void setTag(int tag) {
		this.tag = tag;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public MonitorInfoVO getMonitorInfo() {
		return monitorInfo;
	}
	public void setMonitorInfo(MonitorInfoVO monitorInfo) {
		this.monitorInfo = monitorInfo;
	}
	public int getSndQcount() {
		return sndQcount;
	}
	public void setSndQcount(int sndQcount) {
		this.sndQcount = sndQcount;
	}
	public int getServiceClientCount() {
		return serviceClientCount;
	}
	public void setServiceClientCount(int serviceClientCount) {
		this.serviceClientCount = serviceClientCount;
	}
	public boolean isUseFlag() {
		return useFlag;
	}
	public void setUseFlag(boolean useFlag) {
		this.useFlag = useFlag;
	}
}
