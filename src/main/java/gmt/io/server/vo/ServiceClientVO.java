/*
 * Describes one service client connected to a server: its remote ip and port, a connection id, and
 * the id and port of the server it reached. It also carries a creation time, free-form user info
 * and its own monitor counters.
 */
package gmt.io.server.vo;

import gmt.common.vo.MonitorInfoVO;

import java.time.LocalDateTime;

/**
 * 서버에 접속한 서비스 클라이언트 하나
 */
public class ServiceClientVO {
	private String ip;
	private int port;
	private String connectionId;
	private int serverId;
	private int serverPort;
	/**
	 * Set once when the object is created and never changed, since there is no setter, so it marks
	 * when this record was made.
	 */
	private LocalDateTime connectDT = LocalDateTime.now();
	/**
	 * Starts empty rather than null; the server tests set it through setSCUserInfo.
	 */
	private String userInfo = "";
	/**
	 * Created with the object and has no setter, so callers update the returned instance in place;
	 * the server tests backdate its last-receive time this way.
	 */
	private MonitorInfoVO monitorInfo = new MonitorInfoVO();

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
	public String getConnectionId() {
		return connectionId;
	}
	public void setConnectionId(String connectionId) {
		this.connectionId = connectionId;
	}
	public int getServerId() {
		return serverId;
	}
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
	public int getServerPort() {
		return serverPort;
	}
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
	public LocalDateTime getConnectDT() {
		return connectDT;
	}
	public String getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}
	public MonitorInfoVO getMonitorInfo() {
		return monitorInfo;
	}
}
