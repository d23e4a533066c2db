package gmt.stddecoder.vo;

/**
 * STD 분석 결과 (StdVO 가 보관)
 */
public class SHDynamicVO {
}
