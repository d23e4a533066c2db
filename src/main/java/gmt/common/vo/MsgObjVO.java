/*
 * Carries one payload together with where it was received and where it should go. GmtClient fills
 * the receive side with CLIENT, the client id and the peer address; GmtServer fills it with
 * SERVER, the server id and port, the peer address and the connection id. On the send side,
 * GmtServer's send thread resolves destID to a connection and writes msg. getClone copies every
 * field but shares the msg array, so changing the bytes of one copy changes them in all.
 */
package gmt.common.vo;

import gmt.common.type.SendModeType;
import gmt.common.type.SocketType;

/**
 * 송수신 메시지 객체
 */
public class MsgObjVO implements Cloneable {
	/**
	 * Raw payload: one line without its CR LF in line mode, otherwise one socket read; for server
	 * input it is the decrypted form when a decrypt listener is set.
	 */
	private byte[] msg;

	/** 수신 정보: 소켓 종류, 수신한 서버/클라이언트/UDP ID, 서버 포트, 보낸 쪽 IP/포트/연결 ID */
	private SocketType recvSocketType;
	private int recvID;
	private int recvServerPort;
	/**
	 * Default to "" and 0 rather than null, so log lines built from them, as in ExampleController,
	 * show an empty address when a source leaves them unset.
	 */
	private String recvIP = "";
	private int recvPort = 0;
	/**
	 * The server connection's id string, the same kind of key GmtServer uses with getConnections()
	 * in closeServiceClientOne.
	 */
	private String recvConnID;

	/** 송신 정보 */
	private SendModeType sendModeType;
	private int sendServerPort;
	private String serviceClientIP;
	private int serviceClientPort;
	private String exceptIP;
	private String sendClientIP;
	private int sendClientPort;
	private int sendID;
	private int serialPort;
	/**
	 * GmtServer's send thread looks this up in getConnections(); a destID without a live
	 * connection gets its message skipped without a log line.
	 */
	private String destID;
	private String destIP;
	private int destPort;

	/** 얕은 복사 (msg 배열은 공유) */
	public MsgObjVO getClone() {
		try {
			return (MsgObjVO) clone();
		} catch (CloneNotSupportedException e) {
			// Reached only if clone refuses, which Cloneable prevents here; callers would
			// otherwise receive null.
			return null;
		}
	}

	public byte[] getMsg() {
		return msg;
	}
	public void setMsg(byte[] msg) {
		this.msg = msg;
	}
	public SocketType getRecvSocketType() {
		return recvSocketType;
	}
	public void setRecvSocketType(SocketType recvSocketType) {
		this.recvSocketType = recvSocketType;
	}
	public int getRecvID() {
		return recvID;
	}
	public void setRecvID(int recvID) {
		this.recvID = recvID;
	}
	public int getRecvServerPort() {
		return recvServerPort;
	}
	public void setRecvServerPort(int recvServerPort) {
		this.recvServerPort = recvServerPort;
	}
	public String getRecvIP() {
		return recvIP;
	}
	public void setRecvIP(String recvIP) {
		this.recvIP = recvIP;
	}
	public int getRecvPort() {
		return recvPort;
	}
	public void setRecvPort(int recvPort) {
		this.recvPort = recvPort;
	}
	public String getRecvConnID() {
		return recvConnID;
	}
	public void setRecvConnID(String recvConnID) {
		this.recvConnID = recvConnID;
	}
	public SendModeType getSendModeType() {
		return sendModeType;
	}
	public void setSendModeType(SendModeType sendModeType) {
		this.sendModeType = sendModeType;
	}
	public int getSendServerPort() {
		return sendServerPort;
	}
	public void setSendServerPort(int sendServerPort) {
		this.sendServerPort = sendServerPort;
	}
	public String getServiceClientIP() {
		return serviceClientIP;
	}
	public void setServiceClientIP(String serviceClientIP) {
		this.serviceClientIP = serviceClientIP;
	}
	public int getServiceClientPort() {
		return serviceClientPort;
	}
	public void setServiceClientPort(int serviceClientPort) {
		this.serviceClientPort = serviceClientPort;
	}
	public String getExceptIP() {
		return exceptIP;
	}
	public void setExceptIP(String exceptIP) {
		this.exceptIP = exceptIP;
	}
	public String getSendClientIP() {
		return sendClientIP;
	}
	public void setSendClientIP(String sendClientIP) {
		this.sendClientIP = sendClientIP;
	}
	public int getSendClientPort() {
		return sendClientPort;
	}
	public void setSendClientPort(int sendClientPort) {
		this.sendClientPort = sendClientPort;
	}
	public int getSendID() {
		return sendID;
	}
	public void setSendID(int sendID) {
		this.sendID = sendID;
	}
	public void setSerialPort(int serialPort) {
		this.serialPort = serialPort;
	}
	public String getDestID() {
		return destID;
	}
	public void setDestID(String destID) {
		this.destID = destID;
	}
	public void setDestIP(String destIP) {
		this.destIP = destIP;
	}
	public void setDestPort(int destPort) {
		this.destPort = destPort;
	}
}
