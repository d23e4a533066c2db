/*
 * Accumulates receive and send counts and byte totals for the current period, plus the last
 * receive and send times, all changed through the synchronized update. The last-activity times
 * start at the 1900 default and survive a period reset.
 */
package gmt.common.vo;

import gmt.common.type.MonitorUpdateType;
import gmt.common.util.GmtUtils;

import java.time.LocalDateTime;

/**
 * 현재 집계 구간의 송수신 건수/바이트와 마지막 송수신 시각
 */
public class MonitorInfoVO {
	private int recvCount;
	private long recvBytes;
	private int sendCount;
	private long sendBytes;
	private LocalDateTime lastRecvDT = GmtUtils.defaultTime();
	private LocalDateTime lastSendDT = GmtUtils.defaultTime();

	/** RECV/SEND 는 한 건을 더하고, UPDATE 는 새 집계 구간을 시작한다. */
	public synchronized void update(byte[] msg, MonitorUpdateType type) {
		switch (type) {
		case RECV:
			recvCount++;
			recvBytes += msg.length;
			lastRecvDT = LocalDateTime.now();
			break;
		case SEND:
			sendCount++;
			sendBytes += msg.length;
			lastSendDT = LocalDateTime.now();
			break;
		// Any type other than RECV or SEND lands here and resets only the counters; e.g. after
		// three RECVs of 10 bytes, UPDATE gives 0 and 0, while lastRecvDT keeps its time.
		default:
			recvCount = 0;
			recvBytes = 0;
			sendCount = 0;
			sendBytes = 0;
		}
	}

	public int getRecvCount() {
		return recvCount;
	}
	public long getRecvBytes() {
		return recvBytes;
	}
	public int getSendCount() {
		return sendCount;
	}
	public long getSendBytes() {
		return sendBytes;
	}
	public LocalDateTime getLastRecvDT() {
		return lastRecvDT;
	}
	/**
	 * GmtServer calls this at connect time, so a new, silent connection shows its connect time
	 * rather than the 1900 default.
	 */
	public void setLastRecvDT(LocalDateTime lastRecvDT) {
		this.lastRecvDT = lastRecvDT;
	}
	public LocalDateTime getLastSendDT() {
		return lastSendDT;
	}
}
