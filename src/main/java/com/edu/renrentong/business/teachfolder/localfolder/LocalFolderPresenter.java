/*
 * Drives the local folder screen. Each call shows loading on the view, runs the model work on the
 * IO scheduler, switches to the main thread, updates lists the caller passed in, then dismisses
 * loading and notifies the view. Because the caller's lists are changed in place, the view sees
 * their new contents when its callback runs. Errors pass through convertError from BasePresenter
 * before reaching the view.
 */
package com.edu.renrentong.business.teachfolder.localfolder;

import com.edu.renrentong.business.base.BasePresenter;
import com.edu.renrentong.entity.FileInfo;
import com.edu.renrentong.entity.FileListWapper;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LocalFolderPresenter extends BasePresenter{
    private final LocalFolderView mvpView;
    private final LocalFolderModel model;

    public LocalFolderPresenter(LocalFolderModel model, LocalFolderView mvpView) {
        super(model,mvpView);
        this.model = model;
        this.mvpView = mvpView;
    }

    /**
     * Loads the whole directory in one pass, so there is no paging and no page index.
     */
    public void getPageData(String path, final FileListWapper<FileInfo> curListInfo){
        mvpView.showLoading();
        // sortBy is fixed at 0 here. New files are appended to curListInfo on the main thread just
        // before the callback sees them.
        Observable<Boolean> observable = model.getLocalFiles(path,0).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<List<FileInfo>>() {
            @Override
            public void call(List<FileInfo> newList) {
                // A null list leaves curListInfo unchanged, although the view is still notified.
                if (newList != null){
                    curListInfo.addOldData(newList);
                }
            }
        })
                .map(new Func1<List<FileInfo>, Boolean>() {
                    @Override
                    public Boolean call(List<FileInfo> hwContents) {
                        // The value is true for every list, empty ones included, and it reaches
                        // onShowPageData, whose parameter the view names isLastPage.
                        return true;
                    }
                });


        observable.subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Loading is dismissed on the error path and on the success path; onCompleted does
                // nothing.
                mvpView.dismissLoading();
                mvpView.onError(convertError(e));
            }

            @Override
            public void onNext(Boolean ret) {
                mvpView.dismissLoading();
                mvpView.onShowPageData(ret);
            }
        });
    }

    /**
     * list is the selection to delete and alist is the list shown on screen; on success both are
     * changed in place.
     */
    public void delSelectFiles(final List<FileInfo> list, final List<FileInfo> alist){
        mvpView.showLoading();
        // delLocalFiles emits only true, so the branch below runs whenever onNext is reached.
        Observable<Boolean> observable = model.delLocalFiles(list).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        // Only on success: each deleted item is removed from alist by equality,
                        // then the selection is emptied. This runs on the main thread just before
                        // onDelFileFinish.
                        if (ret){
                            for (FileInfo item : list
                                    ) {
                                alist.remove(item);
                            }
                            list.clear();
                        }
                    }
                });

        observable.subscribe(new Subscriber<Boolean>() {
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
                mvpView.onDelFileFinish();
            }
        });

    }
}
