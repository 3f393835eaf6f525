/*
 * Drives the online folder screen: course versions, the directory of one version, pages of cloud
 * files for a node, and URL lookups for synced or uploaded resources. Each method runs the model
 * call on the IO scheduler, observes on the main thread, and hands the result, or an error
 * converted by convertError, to the view. Every method except getSyncResUrl wraps the request in
 * showLoading and dismissLoading. getOnlineFiles appends into a FileListWapper that the caller
 * owns and derives the next page from that list's size, so the list must hold only items added by
 * earlier pages.
 */
package com.edu.renrentong.business.teachfolder.onlinefolder;

import com.edu.renrentong.business.base.BasePresenter;
import com.edu.renrentong.entity.CourseDirectoryEntity;
import com.edu.renrentong.entity.CourseVersionEntity;
import com.edu.renrentong.entity.CourseVersionResult;
import com.edu.renrentong.entity.FileInfo;
import com.edu.renrentong.entity.FileListWapper;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OnlineFolderPresenter extends BasePresenter {
    private final OnlineFolderView mvpView;
    private final OnlineFolderModel model;
    public OnlineFolderPresenter(OnlineFolderModel model,OnlineFolderView mvpView) {
        super(model,mvpView);
        this.model = model;
        this.mvpView = mvpView;
    }

    public void getVersionList(){
        mvpView.showLoading();
        // The doOnNext here runs on the IO thread because it comes before observeOn, and it does
        // not change what the view receives.
        Observable<CourseVersionResult> observable = model.getVersionList().subscribeOn(Schedulers.io()).doOnNext(new Action1<CourseVersionResult>() {
            @Override
            public void call(CourseVersionResult ret) {
                if (ret != null){
                    if (ret.getResult() > 0){

                    }
                }
            }
        });



        // observeOn comes after doOnNext, so only the subscriber callbacks below run on the main
        // thread.
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CourseVersionResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mvpView.dismissLoading();
                mvpView.onError(convertError(e));
            }

            @Override
            public void onNext(CourseVersionResult ret) {
                mvpView.dismissLoading();
                mvpView.onShowVersionList(ret);
            }
        });
    }

    /**
     * The directory for one version arrives in a single emission and is passed to the view as a
     * whole.
     */
    public void getCourseList(CourseVersionEntity versionEntity){
        mvpView.showLoading();
        Observable<List<CourseDirectoryEntity>> observable = model.getCourseList(versionEntity).subscribeOn(Schedulers.io()).doOnNext(new Action1<List<CourseDirectoryEntity>>() {
            @Override
            public void call(List<CourseDirectoryEntity> ret) {

            }
        });



        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<CourseDirectoryEntity>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mvpView.dismissLoading();
                mvpView.onError(convertError(e));
            }

            @Override
            public void onNext(List<CourseDirectoryEntity> ret) {
                mvpView.dismissLoading();
                mvpView.onShowDirectoryList(ret);
            }
        });

    }

    /**
     * pcode is forwarded as the model's kscode argument.
     */
    public void getOnlineFiles(String pcode, final FileListWapper<FileInfo> curListInfo){
        mvpView.showLoading();
        // The page index starts at 1 and is derived from the items already held: 0 items asks for
        // page 1, and 20 items asks for 20/10 + 1 = page 3. The page size 10 must match the 10
        // used in the last-page test below.
        Observable<Boolean> observable = model.getOnlineFiles(pcode,10, curListInfo.items.size()/10 + 1)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<List<FileInfo>>() {
            @Override
            public void call(List<FileInfo> newList) {

                if (newList != null){
                    // This append runs on the IO thread, not the main thread as in the local
                    // presenter, because doOnNext precedes observeOn; the view is notified only
                    // after it completes.
                    curListInfo.addOldData(newList);
                }
            }
        }).map(new Func1<List<FileInfo>, Boolean>() {
                    @Override
                    public Boolean call(List<FileInfo> data) {
                        // Last page when fewer than 10 items arrive: 10 items gives false so
                        // another page can be requested, 7 gives true, and an empty or null list
                        // gives true.
                        return data == null || data.isEmpty() || data.size() < 10;
                    }
                });


        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mvpView.dismissLoading();
                mvpView.onError(convertError(e));
            }

            @Override
            public void onNext(Boolean ret) {
                mvpView.dismissLoading();
                mvpView.onShowOnlineData(ret);
            }
        });
    }

    /**
     * No loading indicator is shown for this call; the view receives only the URL or the error.
     */
    public void getSyncResUrl(String rcode){
        Observable<String> observable = model.getSyncResUrl(rcode)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String ret) {

                    }
                });


        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mvpView.onError(convertError(e));
            }

            @Override
            public void onNext(String ret) {
                mvpView.onGetSyncRealUrl(ret);
            }
        });
    }

    /**
     * Works like getSyncResUrl, but shows loading while the request runs and reports through
     * onGetUploadRealUrl.
     */
    public void getUploadResUrl(String syncid){
        mvpView.showLoading();
        Observable<String> observable = model.getUploadResUrl(syncid)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String ret) {

                    }
                });


        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mvpView.dismissLoading();
                mvpView.onError(convertError(e));
            }

            @Override
            public void onNext(String ret) {
                mvpView.dismissLoading();
                mvpView.onGetUploadRealUrl(ret);
            }
        });
    }
}
