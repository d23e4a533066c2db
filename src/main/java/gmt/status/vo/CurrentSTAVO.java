/*
 * Current overall status with its remark and update time; only setters exist, so nothing is read
 * through this class.
 */
package gmt.status.vo;

import gmt.common.type.STAStatusType;

import java.time.LocalDateTime;

/**
 * 현재 종합 상태
 */
public class CurrentSTAVO {
	private STAStatusType status;
	private String remark;
	private LocalDateTime updateDT;

	public void setStatus(STAStatusType status) {
		this.status = status;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setUpdateDT(LocalDateTime updateDT) {
		this.updateDT = updateDT;
	}
}
