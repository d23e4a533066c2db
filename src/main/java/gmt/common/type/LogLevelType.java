package gmt.common.type;

/**
 * 로그 레벨 (GmtLogManager가 같은 이름의 log4j 레벨로 매핑)
 */
public enum LogLevelType {
	LOG_TRACE,
	LOG_DEBUG,
	LOG_INFO,
	LOG_WARN,
	LOG_ERROR,
	LOG_FATAL
}
