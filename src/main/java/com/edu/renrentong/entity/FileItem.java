/*
 * Describes one file by title, path, size and type, all fixed at construction, plus a delete mark
 * that starts false and is the only value that can change afterwards.
 */
package com.edu.renrentong.entity;

public class FileItem {
    private String title;
    private String path;
    private long size;
    private String type;
	/**
	 * 删除标记
	 */
	private boolean isDelete = false;

    public FileItem(String title, String path, long size, String type) {
        super();
        this.title = title;
        this.path = path;
        this.size = size;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public boolean getDeleteFlag() {
        return isDelete;
    }
    public void setDeleteFlag(boolean flag) {
        isDelete = flag;
    }

}
