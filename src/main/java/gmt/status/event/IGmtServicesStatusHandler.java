package gmt.status.event;

/**
 * 서비스 상태 전송 (60초 주기)
 */
public interface IGmtServicesStatusHandler {
	void sendServiceStatus();
}
