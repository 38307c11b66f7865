/*
 * Compresses a batch of pictures passed in the launching intent. Each picture is previewed on its
 * own ViewPager2 page, while the sliders and the radio group write scale, quality and format into
 * fields. The save button first requests a storage permission, then runs a background thread that
 * writes one output file per picture and closes the screen. Companion.start packs the list under
 * "PICS", the same key that initView reads.
 */
package com.data.rabbit.two.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import com.data.rabbit.two.App;
import com.data.rabbit.two.R;
import com.data.rabbit.two.ViewIds;
import com.data.rabbit.two.ad.BaseAdActivity;
import com.data.rabbit.two.adapter.FragmentPageAdapter;
import com.data.rabbit.two.base.BaseFragment;
import com.data.rabbit.two.entity.MediaModel;
import com.data.rabbit.two.fragment.CompressPicFragment;
import com.data.rabbit.two.util.FileUtils;
import com.data.rabbit.two.util.ImageUtils;
import com.data.rabbit.two.util.MediaUtils;
import com.data.rabbit.two.util.PermissionUtils;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 功能：图片压缩界面
 */
public final class CompressPicActivity extends BaseAdActivity {
    /**
     * Static holder for the launch helper, called as CompressPicActivity.Companion.start(...).
     */
    public static final Companion Companion = new Companion();
    private ArrayList<MediaModel> pictures;
    /**
     * These defaults hold until a slider moves. Each equals what slider progress 40 would give,
     * since (40 + 10) / 100 = 0.5 and 40 + 10 = 50.
     */
    private float scale = 0.5F;
    private int quality = 50;
    /**
     * Format and suffix are only changed together in the radio listener, so the file extension
     * matches the encoder. The defaults are JPEG and ".jpg".
     */
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private String suffix = ".jpg";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_compress_pic;
    }

    @SuppressLint("SetTextI18n")
    private void bindListeners() {
        ((SeekBar) this.getCachedView(ViewIds.sb_pixel)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to a fraction with a 10% floor: progress 0 gives 0.1 and progress
                // 40 gives 0.5. The label shows the same value as a percent, for example "50%".
                scale = (progress + 10.0F) / 100;
                TextView tv_pixel = (TextView) getCachedView(ViewIds.tv_pixel);
                tv_pixel.setText((10 + progress) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ((SeekBar) this.getCachedView(ViewIds.sb_quality)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the same 10-point floor: progress 0 gives quality 10 and progress 40 gives
                // 50.
                quality = progress + 10;
                TextView tv_quality = (TextView) getCachedView(ViewIds.tv_quality);
                tv_quality.setText(quality + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ((RadioGroup) this.getCachedView(ViewIds.rg_format)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id leaves the current format and suffix as they were.
                switch (checkedId) {
                    case R.id.rb_format1:
                        format = Bitmap.CompressFormat.JPEG;
                        suffix = ".jpg";
                        break;

                    case R.id.rb_format2:
                        format = Bitmap.CompressFormat.WEBP;
                        suffix = ".webp";
                        break;

                    default:
                }
            }
        });

        ((QMUIAlphaImageButton) this.getCachedView(ViewIds.qib_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Compression runs only from the granted callback.
                PermissionUtils.requestPermissions(CompressPicActivity.this, new PermissionUtils.OnGrantedListener() {
                    @Override
                    public final void onGranted() {
                        startCompressing();
                    }
                }, "android.permission.MANAGE_EXTERNAL_STORAGE");
            }
        });
    }

    /**
     * Disables both sliders and the save button before starting, so that scale and quality stay
     * fixed while the worker thread reads them and a second run cannot start. The controls are not
     * re-enabled, because the screen finishes when the work is done.
     */
    private void startCompressing() {
        SeekBar sb_pixel = (SeekBar) this.getCachedView(ViewIds.sb_pixel);
        sb_pixel.setEnabled(false);
        sb_pixel.setAlpha(0.5F);
        SeekBar sb_quality = (SeekBar) this.getCachedView(ViewIds.sb_quality);
        sb_quality.setEnabled(false);
        sb_quality.setAlpha(0.5F);
        QMUIAlphaImageButton qib_save = (QMUIAlphaImageButton) this.getCachedView(ViewIds.qib_save);
        qib_save.setEnabled(false);
        this.showLoading("压缩中...");
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                String outputPath;
                for (final MediaModel model : pictures) {
                    // Each picture gets a fresh name from FileUtils plus the chosen suffix inside
                    // the app's Pictures folder, for example ".../Pictures/<app
                    // name>/<name>.webp". The path is then handed to the media scan helper.
                    outputPath = App.getContext().getPicturesDir() + "/" + FileUtils.generateDefaultName() + suffix;
                    ImageUtils.compressImage(model.getPath(), scale, format, quality, outputPath);
                    MediaUtils.scanMediaFile(CompressPicActivity.this, outputPath);
                }

                // The steps after the loop are posted to the main thread, because the loading
                // dialog, the toast and finish must not run on the worker thread.
                CompressPicActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        hideLoading();
                        Toast.makeText(CompressPicActivity.this, "压缩完成~", Toast.LENGTH_SHORT).show();
                        CompressPicActivity.this.finish();
                    }
                });
            }
        })).start();
    }

    @SuppressLint("SetTextI18n")
    private void updatePageInfo(int position) {
        // The index label is one-based: position 0 of 3 pictures shows "1/3".
        MediaModel data = pictures.get(position);
        TextView tv_compress_pic_index = (TextView) this.getCachedView(ViewIds.tv_compress_pic_index);
        tv_compress_pic_index.setText((position + 1) + "/" + pictures.size());
        TextView tv_compress_pic_info = (TextView) this.getCachedView(ViewIds.tv_compress_pic_info);
        tv_compress_pic_info.setText(data.getWidth() + "x" + data.getHeight() + "  " + data.getSize());
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) this.getCachedView(ViewIds.topbar)).setTitle("图片压缩");
        ((QMUITopBarLayout) this.getCachedView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CompressPicActivity.this.finish();
            }
        });

        ArrayList<MediaModel> intentList = this.getIntent().getParcelableArrayListExtra("PICS");
        // A missing or empty extra closes the screen before pictures is set, so no pages or
        // listeners are created.
        boolean invalid = intentList == null || intentList.isEmpty();
        if (invalid) {
            Toast.makeText(this, "图片错误！", Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            this.pictures = intentList;
            ArrayList<BaseFragment> dataList = new ArrayList();
            Iterator<MediaModel> iterator = this.pictures.iterator();

            while (iterator.hasNext()) {
                MediaModel model = iterator.next();
                String path = model.getPath();
                // Creates one preview fragment per picture in intent order, so page positions line
                // up with indexes into pictures.
                dataList.add(new CompressPicFragment(path));
            }

            FragmentPageAdapter adapter = new FragmentPageAdapter(this, dataList);
            ViewPager2 vp2_compress_pic = (ViewPager2) this.getCachedView(ViewIds.vp2_compress_pic);
            vp2_compress_pic.setAdapter(adapter);
            vp2_compress_pic.registerOnPageChangeCallback(this.pageChangeListener);
            // Keeps every page alive offscreen, so swiping back and forth never recreates a
            // preview.
            vp2_compress_pic.setOffscreenPageLimit(adapter.getItemCount());
            // Fills the labels for the first page directly instead of waiting for a page callback.
            this.updatePageInfo(0);
            this.bindListeners();
            showAdOrProceed();
            showBannerAd((FrameLayout) this.getCachedView(ViewIds.bannerView));
        }

    }

    private final ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            updatePageInfo(position);
        }
    };

    private HashMap viewCache;

    /**
     * Same lazy id-to-view cache as elsewhere: the first call for an id uses findViewById, and
     * later calls reuse the stored view.
     */
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected void onDestroy() {
        ((ViewPager2) this.getCachedView(ViewIds.vp2_compress_pic)).unregisterOnPageChangeCallback(pageChangeListener);
        super.onDestroy();
    }

    public static final class Companion {
        public final void start(Context context, ArrayList<MediaModel> pics) {
            // A null context makes start do nothing.
            if (context != null) {
                Pair[] dataList = new Pair[]{TuplesKt.to("PICS", pics)};
                AnkoInternals.internalStartActivity(context, CompressPicActivity.class, dataList);
            }

        }

        private Companion() {
        }
    }
}
