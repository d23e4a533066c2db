package gmt.logger.event;

import gmt.common.type.LogLevelType;

/**
 * 로그 메시지를 외부로 전달하는 핸들러
 */
public interface IGmtLogSendHandler {
	void sendlLog(String msg, String loggerName, LogLevelType level);
}
