package gmt.status.event;

/**
 * Heartbeat 전송 (30초 주기)
 */
public interface IGmtHeartBeatHandler {
	void sendHRB();
}
