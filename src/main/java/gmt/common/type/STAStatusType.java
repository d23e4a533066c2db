package gmt.common.type;

/**
 * 상태 종류
 */
public enum STAStatusType {
	ssNormal
}
