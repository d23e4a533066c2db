package gmt.common.vo;

import java.time.LocalDateTime;

/**
 * 서비스 클라이언트 송신 상태: 마지막 송신 완료 시각(접속 시각부터)과 재시도 횟수
 */
public class NetStatVO {
	private LocalDateTime lastSendTime = LocalDateTime.now();
	private int retryCount;

	public LocalDateTime getLastSendTime() {
		return lastSendTime;
	}
	public void setLastSendTime(LocalDateTime lastSendTime) {
		this.lastSendTime = lastSendTime;
	}
	public int getRetryCount() {
		return retryCount;
	}
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
}
