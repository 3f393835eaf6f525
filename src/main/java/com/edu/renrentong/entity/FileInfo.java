/*
 * Describes one entry in the teaching folder, either a local file or a cloud resource: path, name,
 * directory flag, format, size, modification time and resource code. The directory flag is fixed
 * by the constructor and has no setter.
 */
package com.edu.renrentong.entity;

/**
 * 教学文件夹中的一个文件（本地文件或云资源）
 */
public class FileInfo implements IFile {

	private String filePath;
	private String fileName;
	private boolean isDirectory;
	private String fileFormat;
	/**
	 * Defaults to 0 until set. It is a long, so sizes beyond the int range fit.
	 */
	private long filesize;
	private String lastModified;
	private String rcode;         // 云资源编码

	/**
	 * Leaves path and name null; callers fill them in through the setters.
	 */
	public FileInfo(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	public FileInfo(String filePath, String fileName, boolean isDirectory) {
		this.filePath = filePath;
		this.fileName = fileName;
		this.isDirectory = isDirectory;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}
}
