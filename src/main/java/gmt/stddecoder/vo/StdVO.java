/*
 * Holds the outcome of decoding one GMT STD message. It pairs a type tag from GmtSTDType with nine
 * independent slots, one per decoded message shape, each reached through a plain getter and
 * setter. No setter checks or clears the other slots, so keeping the tag and the filled slots
 * consistent is left to the caller.
 */
package gmt.stddecoder.vo;

import gmt.stddecoder.type.GmtSTDType;

/**
 * GMT STD 분석 결과를 저장할 VO 클래스
 */
public class StdVO {
	/**
	 * The class keeps no link between this tag and which VO field below is non-null.
	 */
	protected GmtSTDType stdType;
	protected DynamicVO dynamicVO;
	protected SARVO sarVO;
	protected AtoNVO atoNVO;
	protected StaticVO staticVO;
	/**
	 * These four fields share their type's name, so in expressions inside this class the bare name
	 * means the field.
	 */
	protected SHDynamicVO SHDynamicVO;
	protected SHStaticVO SHStaticVO;
	protected VPassDynamicVO VPassDynamicVO;
	protected VPassStaticVO VPassStaticVO;
	
	public GmtSTDType getStdType() {
		return stdType;
	}
	public void setStdType(GmtSTDType stdType) {
		this.stdType = stdType;
	}
	public DynamicVO getDynamicVO() {
		return dynamicVO;
	}
	public void setDynamicVO(DynamicVO dynamicVO) {
		this.dynamicVO = dynamicVO;
	}
	public StaticVO getStaticVO() {
		return staticVO;
	}
	public void setStaticVO(StaticVO staticVO) {
		this.staticVO = staticVO;
	}
	public SARVO getSarVO() {
		return sarVO;
	}
	public void setSarVO(SARVO sarVO) {
		this.sarVO = sarVO;
	}
	public AtoNVO getAtoNVO() {
		return atoNVO;
	}
	public void setAtoNVO(AtoNVO atoNVO) {
		this.atoNVO = atoNVO;
	}
	public SHDynamicVO getSHDynamicVO() {
		return SHDynamicVO;
	}
	public void setSHDynamicVO(SHDynamicVO sHDynamicVO) {
		// Works without "this." only because the parameter's lowercase first letter makes it a
		// different identifier from the field.
		SHDynamicVO = sHDynamicVO;
	}
	public SHStaticVO getSHStaticVO() {
		return SHStaticVO;
	}
	public void setSHStaticVO(SHStaticVO sHStaticVO) {
		SHStaticVO = sHStaticVO;
	}
	public VPassDynamicVO getVPassDynamicVO() {
		return VPassDynamicVO;
	}
	public void setVPassDynamicVO(VPassDynamicVO vPassDynamicVO) {
		VPassDynamicVO = vPassDynamicVO;
	}
	public VPassStaticVO getVPassStaticVO() {
		return VPassStaticVO;
	}
	public void setVPassStaticVO(VPassStaticVO vPassStaticVO) {
		VPassStaticVO = vPassStaticVO;
	}
}
