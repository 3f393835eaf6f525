/*
 * Checks the requested permissions against the context, and asks only for the ones not held. It
 * finds the hosting Activity and hands those permissions to a headless PermissionFragment, which
 * it adds to that Activity once and then reuses by tag. The fragment turns each system request
 * into an AsyncSubject keyed by its request code and completes it from onRequestPermissionsResult,
 * so the Observable the caller gets back is that subject. Nothing runs until the Observable is
 * subscribed.
 */
package com.valrivel.common.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func0;
import rx.subjects.AsyncSubject;

/**
 * 运行时权限申请, reported through an rx Observable.
 * <p>
 * {@code request(permissions...)} emits once: true when every permission is granted, false when
 * any is refused. Permissions already held give true at once; otherwise the user is asked through
 * the Activity the context belongs to, and the answer is emitted on the main thread. A context
 * that belongs to no Activity cannot ask, and gives false for permissions not held.
 */
public class RxPermissions {

    private static final String FRAGMENT_TAG = "RxPermissionsFragment";

    private final Context mContext;

    private RxPermissions(Context context) {
        mContext = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    /**
     * 申请权限
     *
     * @return emits whether all the permissions are granted
     */
    public Observable<Boolean> request(final String... permissions) {
        // defer runs the check and the request at each subscription, not when request is called,
        // so subscribing again checks the permissions again.
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return doRequest(permissions);
            }
        });
    }

    private Observable<Boolean> doRequest(String... permissions) {
        // Asking for no permissions counts as all granted.
        if (permissions == null || permissions.length == 0) {
            return Observable.just(true);
        }
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return Observable.just(true);
        }
        Activity activity = findActivity(mContext);
        if (activity == null || activity.isFinishing() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return Observable.just(false);
        }
        // Only the missing ones are asked for: with two requested and one already held, the dialog
        // shows just the other.
        return requestFromActivity(activity, missing.toArray(new String[missing.size()]));
    }

    /**
     * 是否已有该权限
     */
    private boolean isGranted(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @SuppressWarnings("deprecation")
    private Observable<Boolean> requestFromActivity(Activity activity, String[] permissions) {
        FragmentManager fm = activity.getFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            // commitAllowingStateLoss lets the fragment be added even after the Activity has saved
            // its state. executePendingTransactions attaches it right away, since a fragment must
            // be attached before requestPermissions can be called on it.
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment.request(permissions);
    }

    private static Activity findActivity(Context context) {
        // Walks down the ContextWrapper chain through getBaseContext; a context such as the
        // Application reaches a base that is no wrapper and gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Headless fragment that asks for permissions and receives the answer.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.M)
    public static class PermissionFragment extends Fragment {

        /**
         * Maps each request code whose answer has not come yet to the subject its caller
         * subscribes to. AsyncSubject hands its single value even to subscribers that arrive after
         * it was emitted.
         */
        private final android.util.SparseArray<AsyncSubject<Boolean>> pending = new android.util.SparseArray<AsyncSubject<Boolean>>();

        private int nextRequestCode = 1;

        /**
         * The system recreates fragments through this public no-argument constructor.
         */
        public PermissionFragment() {
        }

        Observable<Boolean> request(String[] permissions) {
            AsyncSubject<Boolean> subject = AsyncSubject.create();
            int requestCode = nextRequestCode;
            // Codes cycle through 1 to 255: 1 gives 1 % 255 + 1 = 2, and 255 gives 0 + 1 = 1.
            nextRequestCode = nextRequestCode % 0xff + 1;
            pending.put(requestCode, subject);
            requestPermissions(permissions, requestCode);
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            AsyncSubject<Boolean> subject = pending.get(requestCode);
            if (subject == null) {
                return;
            }
            pending.remove(requestCode);
            // An empty result, as when the request is interrupted, counts as refused; otherwise
            // one refusal makes the whole answer false.
            boolean granted = grantResults != null && grantResults.length > 0;
            if (grantResults != null) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }
            }
            subject.onNext(granted);
            subject.onCompleted();
        }
    }
}
