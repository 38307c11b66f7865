// Stand-in for rxlife's ObservableLife: delivers on the main thread and disposes the
// subscription once the owner's Lifecycle reaches DESTROYED, so no event arrives after that.
package com.rxjava.rxlife;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

public final class ObservableLife<T> {
    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    /** Called on the main thread, as the owner's Lifecycle requires. */
    public void subscribe(final Observer<? super T> observer) {
        final Lifecycle lifecycle = owner.getLifecycle();
        final LifecycleEventObserver[] onDestroy = new LifecycleEventObserver[1];
        final DisposableObserver<T> life = new DisposableObserver<T>() {
            @Override
            protected void onStart() {
                observer.onSubscribe(this);
            }

            @Override
            public void onNext(T t) {
                observer.onNext(t);
            }

            @Override
            public void onError(Throwable e) {
                lifecycle.removeObserver(onDestroy[0]);
                observer.onError(e);
            }

            @Override
            public void onComplete() {
                lifecycle.removeObserver(onDestroy[0]);
                observer.onComplete();
            }
        };
        onDestroy[0] = (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                life.dispose();
            }
        };
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            life.dispose();
            return;
        }
        lifecycle.addObserver(onDestroy[0]);
        upstream.observeOn(AndroidSchedulers.mainThread()).subscribe(life);
    }
}
