// Stand-in for rxlife's RxLife: binds an Observable to a LifecycleOwner, delivering on the main thread.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.ObservableConverter;

public final class RxLife {
    private RxLife() {
    }

    public static <T> ObservableConverter<T, ObservableLife<T>> asOnMain(final LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream, owner);
    }
}
