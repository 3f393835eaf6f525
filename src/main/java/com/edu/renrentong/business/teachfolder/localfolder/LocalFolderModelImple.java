/*
 * Wraps local file-system work in RxJava observables created with Observable.create, so nothing
 * runs until something subscribes, and each subscription emits one value and completes or reports
 * an error. No scheduler is set here; the presenter chooses the threads. Listing turns each
 * regular file of a directory into a FileInfo with size, format and a formatted modification date,
 * then sorts the list. Deleting hands each entry's path to FileUtil.
 */
package com.edu.renrentong.business.teachfolder.localfolder;

import com.edu.renrentong.entity.FileInfo;
import com.edu.renrentong.util.FileComparator;
import com.edu.renrentong.util.DateUtil;
import com.edu.renrentong.util.FileUtil;
import com.edu.renrentong.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class LocalFolderModelImple implements LocalFolderModel {
    @Override
    public Observable<List<FileInfo>> getLocalFiles(final String path, final int sortBy) {
        return Observable.create(new Observable.OnSubscribe<List<FileInfo>>() {
            @Override
            public void call(Subscriber<? super List<FileInfo>> subscriber) {
                try{
                    File aFile = new File(path);
                    List<FileInfo> ret = new ArrayList<>();
                    // A path that is missing or is a plain file is only logged; the empty list is
                    // still emitted, so the subscriber sees success with no items.
                    if (aFile.isDirectory()){

                        // If listFiles returns null for an unreadable directory, the loop throws
                        // and the catch below emits that exception through onError.
                        File[] list = aFile.listFiles();
                        for (int i = 0; i < list.length; i++) {
                            // Subdirectories are skipped, so every item built here has its
                            // isDirectory flag false.
                            if(!list[i].isDirectory()){
                                FileInfo item = new FileInfo(list[i].getPath(),list[i].getName(),list[i].isDirectory());
                                item.setFilesize(list[i].length());
                                item.setFileFormat(FileUtil.getFileFormat(item.getFileName()));
                                item.setLastModified(DateUtil.getCurDate(list[i].lastModified()));
                                ret.add(item);
                            }
                        }

                        // Order comes from FileComparator using the caller's sortBy mode.
                        Collections.sort(ret, new FileComparator(sortBy));


                    }else {
                        LogUtil.e("访问路径不是目录！");
                    }
                    // One onNext followed by onCompleted, so each subscription yields exactly one
                    // list.
                    subscriber.onNext(ret);
                    subscriber.onCompleted();
                }catch(Exception e){
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });

    }

    @Override
    public Observable<Boolean> delLocalFiles(final List<FileInfo> fileNames) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try{
                    // A null or empty list skips the loop and still reports true.
                    if (fileNames != null && !fileNames.isEmpty()){
                        for (FileInfo item : fileNames
                                ) {
                            // The first exception stops the loop, so later entries are not touched
                            // and onError is emitted instead of true; the return value of
                            // deleteFileWithPath is not checked.
                            FileUtil.deleteFileWithPath(item.getFilePath());
                        }
                    }


                    subscriber.onNext(true);
                    subscriber.onCompleted();
                }catch(Exception e){
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }
}
