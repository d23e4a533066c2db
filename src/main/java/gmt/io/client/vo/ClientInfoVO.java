/*
 * Holds one outbound connection's settings from client.xml together with its live connected flag
 * and its own MonitorInfoVO counters. GmtClient flips connected around each session, and
 * GmtClientManager hands these objects out directly as its monitoring view.
 */
package gmt.io.client.vo;

import gmt.common.vo.MonitorInfoVO;

/**
 * 클라이언트 모니터링 정보
 */
public class ClientInfoVO {
	private int id;
	private int tag;
	private String name;
	private String ip;
	private int port;
	private boolean connected;
	/**
	 * One counter object for the client's whole life; initMonitor resets it in place.
	 */
	private MonitorInfoVO monitorInfo = new MonitorInfoVO();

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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public boolean isConnected() {
		return connected;
	}
	public void setConnected(boolean connected) {
		this.connected = connected;
	}
	public MonitorInfoVO getMonitorInfo() {
		return monitorInfo;
	}
}
