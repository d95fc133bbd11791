/*
 * Holds one evaluation request: effect id, model-item data, optional note, timestamp, last
 * computed value, a temp flag and a status. Calculator fills in the value, and lists and caches
 * find entries through the lenient equals. In that equals a blank or null effect id, data id or
 * note on either side matches anything.
 */
package com.callaria.live.datapool.entity;

import com.callaria.coredb.util.ObjectUtil;
import com.callaria.live.graph.entity.ModelItemData;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EvalExpr implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private String effectId;

	private Date time;

	private ModelItemData data;

	private Object value;

	private Object note;

	private boolean temp = false;
	
	/**计算器状态**/
	private int status = 3;

	public EvalExpr() {

	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isTemp() {
		return temp;
	}

	public void setTemp(boolean temp) {
		this.temp = temp;
	}

	public Object getNote() {
		return note;
	}

	public void setNote(Object note) {
		this.note = note;
	}

	@Override
	public String toString() {
		// Throws if data or time is null, because both are dereferenced.
		return "[" + effectId + " @ " + data.getId() + " @ " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(time) + "]";
	}

	@Override
	public EvalExpr clone() {
		// Shallow copy: the clone shares the data, note, time and value objects with this
		// instance.
		EvalExpr ee = new EvalExpr();
		ee.setEffectId(effectId);
		ee.setData(data);
		ee.setNote(note);
		ee.setTemp(temp);
		ee.setTime(time);
		ee.setValue(value);
		ee.setStatus(status);
		return ee;
	}

	public String getEffectId() {
		return effectId;
	}

	public void setEffectId(String effectId) {
		this.effectId = effectId;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public ModelItemData getData() {
		return data;
	}

	public void setData(ModelItemData data) {
		this.data = data;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Stricter than equals because the data objects themselves must also be equal, not only their
	 * ids.
	 */
	public boolean equalsCompletely(Object obj) {
		if (!(obj instanceof EvalExpr)) {
			return false;
		}
		EvalExpr temp = (EvalExpr) obj;
		return equals(obj) && ObjectUtil.isObjectEquals(temp.getData(), this.data);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof EvalExpr)) {
			return false;
		}
		EvalExpr temp = (EvalExpr) obj;
		// All three parts must match, and each part matches when it is blank on either side;
		// effect "a", data id "x", no note equals effect "a", data id "x", note "n".
		return isDataEqual(temp) && isEffectEqual(temp) && isNoteEqual(temp);
	}

	private boolean isEffectEqual(EvalExpr eval) {
		return isBlankOrNull(this.effectId) || isBlankOrNull(eval.getEffectId()) || ObjectUtil.isStringEquals(this.effectId, eval.getEffectId(), true);
	}

	private boolean isDataEqual(EvalExpr eval) {
		return this.data == null || isBlankOrNull(this.data.getId()) || eval.getData() == null || isBlankOrNull(eval.getData().getId())
				|| ObjectUtil.isStringEquals(this.data.getId(), eval.getData().getId(), true);
	}

	private boolean isNoteEqual(EvalExpr eval) {
		return isBlankOrNull(this.note) || isBlankOrNull(eval.getNote()) || ObjectUtil.isObjectEquals(this.note, eval.getNote());
	}

	private boolean isBlankOrNull(Object obj) {
		// Anything whose toString trims to empty counts as blank, so a whitespace-only note acts
		// as a wildcard.
		return obj == null || obj.toString().trim().equals("");
	}

}
