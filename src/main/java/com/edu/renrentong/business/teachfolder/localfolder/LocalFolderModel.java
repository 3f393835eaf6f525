/*
 * Model contract for the local folder screen: list the plain files of one directory sorted by a
 * mode, and delete a chosen set of files.
 */
package com.edu.renrentong.business.teachfolder.localfolder;

import com.edu.renrentong.business.base.Model;
import com.edu.renrentong.entity.FileInfo;

import java.util.List;

import rx.Observable;

public interface LocalFolderModel extends Model {
    Observable<List<FileInfo>> getLocalFiles(String path, int sortBy);
    Observable<Boolean> delLocalFiles(List<FileInfo> fileNames);
}
