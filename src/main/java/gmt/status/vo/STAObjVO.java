/*
 * One monitored item, with a string id, a name, a remark, a status and a use flag. All are plain
 * mutable fields without checks, so a null id or status is stored as given.
 */
package gmt.status.vo;

import gmt.common.type.STAStatusType;

/**
 * 상태 감시 대상 하나
 */
public class STAObjVO {
	private String id;
	private String name;
	private String remark;
	private STAStatusType status;
	private boolean use;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public STAStatusType getStatus() {
		return status;
	}
	public void setStatus(STAStatusType status) {
		this.status = status;
	}
	public boolean isUse() {
		return use;
	}
	public void setUse(boolean use) {
		this.use = use;
	}
}
