package gmt.common.type;

/**
 * 로그 레벨 (GmtLogManager가 순서 0..5로 매핑)
 */
public enum LogLevelType {
	LOG_TRACE,
	LOG_DEBUG,
	LOG_INFO,
	LOG_WARN,
	LOG_ERROR,
	LOG_FATAL
}
