/*
 * Adapts blocking TeachFolderApi calls into RxJava observables. Each observable already has
 * subscribeOn(Schedulers.io()), so the network request runs off the subscribing thread. Every
 * observable emits one result and then completes, and a VolleyError from the API becomes onError.
 * Cloud resource entries are converted into FileInfo, the same entity type the local folder model
 * produces.
 */
package com.edu.renrentong.business.teachfolder.onlinefolder;

import com.android.volley.VolleyError;
import com.edu.renrentong.api.teachfolder.TeachFolderApi;
import com.edu.renrentong.entity.CloudResourceEntity;
import com.edu.renrentong.entity.CloudResourceResult;
import com.edu.renrentong.entity.CourseDirectoryEntity;
import com.edu.renrentong.entity.CourseVersionEntity;
import com.edu.renrentong.entity.CourseVersionResult;
import com.edu.renrentong.entity.FileInfo;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class OnlineFolderModelImple implements OnlineFolderModel {
    @Override
    public Observable<List<CourseDirectoryEntity>> getCourseList(final CourseVersionEntity versionInfo) {
        return Observable.create(new Observable.OnSubscribe<List<CourseDirectoryEntity>>() {
            @Override
            public void call(Subscriber<? super List<CourseDirectoryEntity>> subscriber) {
                try{
                    // A blocking request made when the observable is subscribed, on the IO thread
                    // chosen at the end of this chain.
                    List<CourseDirectoryEntity> ret = TeachFolderApi.queryDirectory(versionInfo,1);
                    subscriber.onNext(ret);
                    subscriber.onCompleted();
                }catch (VolleyError e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<CourseVersionResult> getVersionList() {
        return Observable.create(new Observable.OnSubscribe<CourseVersionResult>() {
            @Override
            public void call(Subscriber<? super CourseVersionResult> subscriber) {
                try{
                    CourseVersionResult ret = TeachFolderApi.queryVersionList();
                    subscriber.onNext(ret);
                    subscriber.onCompleted();
                }catch (VolleyError e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<List<FileInfo>> getOnlineFiles(final String kscode, final int pageSize, final int pageIndex) {
        return Observable.create(new Observable.OnSubscribe<List<FileInfo>>() {
            @Override
            public void call(Subscriber<? super List<FileInfo>> subscriber) {
                try{
                    // Only kscode, pageSize and pageIndex vary from call to call; the other
                    // arguments are the same for every request.
                    CloudResourceResult resRet = TeachFolderApi.getResourceList(kscode,4, pageSize, pageIndex,
                            2);
                    List<FileInfo> ret = new ArrayList<>();
                    // A null result or null data yields an empty list, which the presenter maps to
                    // last page.
                    if (resRet != null && resRet.getData() != null){
                        for (CloudResourceEntity item : resRet.getData()
                                ) {
                            FileInfo retItem = new FileInfo(false);
                            retItem.setFileName(item.filename);
                            // The file path field holds the resource's play URL rather than a
                            // local path, and createtime is stored as given, while local entries
                            // format their date through DateUtil.
                            retItem.setFilePath(item.playurl);
                            retItem.setFileFormat(item.filetype);
                            retItem.setLastModified(item.createtime);
                            // rcode is copied onto each item alongside the display fields.
                            retItem.setRcode(item.rcode);
                            ret.add(retItem);
                        }
                    }
                    subscriber.onNext(ret);
                    subscriber.onCompleted();
                }catch(VolleyError e){
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<String> getSyncResUrl(final String rcode) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try{
                    FileInfo ret = TeachFolderApi.getSyncResourceInfo(rcode);
                    // Only the file path of the returned FileInfo is emitted as the URL.
                    subscriber.onNext(ret.getFilePath());
                    subscriber.onCompleted();
                }catch(VolleyError e){
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The interface names this parameter syncid; here it is called rcode and forwarded unchanged
     * to getUploadResourceInfo.
     */
    @Override
    public Observable<String> getUploadResUrl(final String rcode) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try{
                    FileInfo ret = TeachFolderApi.getUploadResourceInfo(rcode);
                    // The URL is taken from the returned FileInfo's file path, as in
                    // getSyncResUrl.
                    subscriber.onNext(ret.getFilePath());
                    subscriber.onCompleted();
                }catch(VolleyError e){
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }
}
