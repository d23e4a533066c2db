package gmt.status.event;

/**
 * 시스템 상태 전송 (약 2초 주기)
 */
public interface IGmtSysStatusHandler {
	void sendStatus();
}
