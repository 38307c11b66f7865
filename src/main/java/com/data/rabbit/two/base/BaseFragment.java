package com.data.rabbit.two.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the pages: the view comes from getLayoutId(), and loadImage runs once it exists.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int getLayoutId();

    protected void loadImage() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only once the view exists, so loadImage may look up views in it.
        loadImage();
    }
}
