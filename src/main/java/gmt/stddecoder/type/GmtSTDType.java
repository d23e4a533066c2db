package gmt.stddecoder.type;

/**
 * GMT STD 분석시 사용될 Type 클래스
 * 9가지 타입이 정의되어 있다.
 */
public enum GmtSTDType {
	prFail ("prFail"),
	prDynamic ("prDynamic"),
	prStatic ("prStatic"),
	prSAR ("prSAR"),
	prAToN ("prAToN"),
	prVPassDynamic ("prVPassDynamic"),
	prSHDynamic ("prSHDynamic"),
	prVPassStatic ("prVPassStatic"),
	prSHStatic ("prSHStatic");
		
	/**
	 * Each type name equals its constant's name, so getName() returns the same text as name().
	 */
	private final String typeName;
	GmtSTDType(String name) { typeName = name; }
	
    /**
     * Type 이름을 조회한다.
     */
    public String getName() {
        return typeName;
    }
}
