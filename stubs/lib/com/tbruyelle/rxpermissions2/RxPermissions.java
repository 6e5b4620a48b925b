// Stand-in for RxPermissions (the library is not served by any registry), handing on to RxJava 2:
// a permission the activity already holds is emitted as granted; the others are requested from
// the activity through a headless fragment, and its answer is emitted.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    static final String TAG = "RxPermissions";
    private static final int REQUEST_CODE = 42;
    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        List<Observable<Permission>> answers = new ArrayList<Observable<Permission>>();
        List<String> missing = new ArrayList<String>();
        for (String name : permissions) {
            if (mActivity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) {
                answers.add(Observable.just(new Permission(name, true, false)));
            } else {
                missing.add(name);
            }
        }
        if (!missing.isEmpty()) {
            RequestFragment fragment = getFragment();
            answers.add(fragment.mAnswers.take(missing.size()));
            // The permissions are requested here, as soon as requestEach is called, where
            // RxPermissions waits until the returned Observable is subscribed.
            fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
        return Observable.concat(answers);
    }

    private RequestFragment getFragment() {
        FragmentManager manager = mActivity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    public static class RequestFragment extends Fragment {
        final PublishSubject<Permission> mAnswers = PublishSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (int i = 0; i < permissions.length; i++) {
                mAnswers.onNext(new Permission(permissions[i],
                        grantResults[i] == PackageManager.PERMISSION_GRANTED,
                        getActivity().shouldShowRequestPermissionRationale(permissions[i])));
            }
        }
    }
}
