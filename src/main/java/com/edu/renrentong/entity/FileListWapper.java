/*
 * Keeps a growing list of loaded items, the subset the user has selected, and a flag for whether
 * everything is selected.
 */
package com.edu.renrentong.entity;

import java.util.ArrayList;
import java.util.List;

public class FileListWapper<T extends IFile> {

    public List<T> items = new ArrayList<T>();
    public boolean isEnd;

    public boolean isAllSelected = false;
    public List<T> selectItems = new ArrayList<T>();

    /**
     * True when items is null or empty, meaning nothing has been loaded.
     */
    public boolean checkEnd() {
        return !hasContent();
    }

    public boolean hasContent() {
        return items != null && !items.isEmpty();
    }

    /**
     * Appends a further page to items; null is ignored and duplicates are kept.
     */
    public void addOldData(List<T> listWapper) {
        if (listWapper != null) {
            items.addAll(listWapper);
        }
    }

    /**
     * Clearing first makes selectItems an exact copy of items when status is true, and empty
     * otherwise.
     */
    public void selectAll(boolean status) {
        selectItems.clear();
        if (status)
            selectItems.addAll(items);
        isAllSelected = status;
    }

    /**
     * Does not touch isAllSelected; adding the same item twice keeps two entries, and remove drops
     * only one.
     */
    public void selectOne(boolean status, T data) {
        if (status)
            selectItems.add(data);
        else
            selectItems.remove(data);
    }

    /**
     * isAllSelected and isEnd keep their values.
     */
    public void clear() {
        items.clear();
        selectItems.clear();
    }
}
