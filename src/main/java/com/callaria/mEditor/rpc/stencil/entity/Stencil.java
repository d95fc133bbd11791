/*
 * Describes one stencil: id, name, file path and type, and optionally the file's bytes.
 * fileContent keeps the array itself, so setter and getter share the caller's array rather than
 * copying it.
 */
package com.callaria.mEditor.rpc.stencil.entity;

/**
 * 模板库中的模板，file为相对work.dir的文件路径
 */
public class Stencil {
	private String id;

	private String name;

	private String file;

	private String fileType;

	private byte[] fileContent;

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

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public byte[] getFileContent() {
		return fileContent;
	}

	public void setFileContent(byte[] fileContent) {
		this.fileContent = fileContent;
	}
}
