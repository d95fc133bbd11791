package com.callaria.live.config.entity;

/**
 * Describes one item that can be shown in a tooltip: code, display name, whether to show it, data
 * type, display type, a function string and an item type.
 */
public class ToolTipDisItem {

	/**
	 * The four constants number the item categories that itemType can hold.
	 */
	public static final int BASEINFO = 1;
	public static final int STATUS = 2;
	public static final int PERFORMANCE = 3;
	public static final int REFPERFORMANCE = 4;

	private String code;
	private String disName;
	/**
	 * Items start hidden until setNeedShow(true) is called.
	 */
	private boolean needShow = false;
	private String dataType;
	/**
	 * Display type and display name start as the text pair. Change them together so the label
	 * matches the type.
	 */
	private String disType = "text";
	private String disTypeName = "文本";
	/**
	 * Defaults to 0, which matches none of the four category constants.
	 */
	private int itemType;
	private String funStr;


	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDisName() {
		return disName;
	}

	public void setDisName(String disName) {
		this.disName = disName;
	}

	public boolean getNeedShow() {
		return needShow;
	}

	public void setNeedShow(boolean needShow) {
		this.needShow = needShow;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDisType() {
		return disType;
	}

	public void setDisType(String disType) {
		this.disType = disType;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public String getDisTypeName() {
		return disTypeName;
	}

	public void setDisTypeName(String disTypeName) {
		this.disTypeName = disTypeName;
	}

	public String getFunStr() {
		return funStr;
	}

	public void setFunStr(String funStr) {
		this.funStr = funStr;
	}
}
