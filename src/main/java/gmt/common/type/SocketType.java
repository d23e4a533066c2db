package gmt.common.type;

/**
 * 메시지를 수신한 소켓 종류
 */
public enum SocketType {
	CLIENT,
	SERVER,
	SERIAL,
	UDP
}
