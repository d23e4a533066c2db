package gmt.common.type;

/**
 * 모니터링 정보 갱신 종류: UPDATE는 새 집계 구간을 시작한다.
 */
public enum MonitorUpdateType {
	UPDATE,
	RECV,
	SEND
}
