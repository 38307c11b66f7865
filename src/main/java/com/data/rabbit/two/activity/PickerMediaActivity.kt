/*
 * Shows the device's local images or videos in a three-column grid, lets the user select them, and
 * returns the selection to the caller as a parcelable list stored under "pickerMedia". Callers
 * start it through the companion helpers. These put the type, min and max extras and register a
 * callback that forwards only an OK result holding a non-empty list. initView reads those extras,
 * builds the adapter with the maximum, then asks for the manage-storage permission; granting it
 * starts loading. loadData also loads when read and write storage are already granted. Each load
 * replaces the adapter's whole list and refreshes the empty view.
 */
package com.data.rabbit.two.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.data.rabbit.two.R
import com.data.rabbit.two.ad.BaseAdActivity
import com.data.rabbit.two.adapter.PickerMediaAdapter
import com.data.rabbit.two.entity.MediaModel
import com.data.rabbit.two.util.MediaUtils
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.hjq.permissions.OnPermissionCallback as PermissionCallback
import com.hjq.permissions.XXPermissions as PermissionRequest
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class PickerMediaActivity : BaseAdActivity(){

    private var mediaType = 1 //媒体类型：1 图片，2 视频
    /**
     * Used in the title, the tips and the empty-view text; initView switches it to the video label
     * only when the type extra is 2.
     */
    private var mediaLabel = "图片"
    /**
     * Both limits default to 1 when the extras are absent, which matches what startPicker passes.
     */
    private var maxCount = 1
    private var minCount = 1

    /**
     * Created in initView, so updateEmptyView and onNextClicked depend on initView having run
     * first.
     */
    private lateinit var adapter: PickerMediaAdapter

    /**
     * Each getter calls findViewById on every access rather than caching the view.
     */
    private val top_bar get() = findViewById<QMUITopBarLayout>(R.id.top_bar)
    private val empty_view get() = findViewById<QMUIEmptyView>(R.id.empty_view)
    private val recycler_picker_media get() = findViewById<RecyclerView>(R.id.recycler_picker_media)
    private val banner_container get() = findViewById<FrameLayout>(R.id.banner_container)

    /**
     * As a fun interface it accepts a lambda; it is only invoked with a non-empty list.
     */
    fun interface MediaPickCallback {
        fun onMediaPicked(list: ArrayList<MediaModel> )
    }

    companion object {
        /**
         * A null activity returns without launching anything. For example,
         * startPickerWithMax(activity, 1, 50, cb) arrives here as min 1, max 50.
         */
        fun startPickerWithLimits(
            activity: ComponentActivity?,
            type: Int,
            min: Int,
            max: Int,
            callback: MediaPickCallback?
        ) {
            if (activity == null) {
                return
            }
            val intent = Intent(activity, PickerMediaActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("max", max)
            intent.putExtra("min", min)
            // Registered under a fixed key, so a click handler may call this after the caller has
            // started; a later call replaces the earlier callback.
            activity.activityResultRegistry.register("pickerMedia", ActivityResultContracts.StartActivityForResult(), PickerResultCallback(callback))
                .launch(intent)
        }

        fun startPickerWithMax(
            activity: ComponentActivity?,
            type: Int,
            max: Int,
            callback: MediaPickCallback?
        ) {
            startPickerWithLimits(activity, type, 1, max, callback)
        }

        fun startPicker(
            activity: ComponentActivity?,
            type: Int,
            callback: MediaPickCallback?
        ) {
            startPickerWithLimits(activity, type, 1, 1, callback)
        }

        /**
         * Cancel, back or an empty selection never reach the callback, and a null callback is
         * ignored through the safe call.
         */
        private class PickerResultCallback(private val callback: MediaPickCallback?) : ActivityResultCallback<ActivityResult> {

            override fun onActivityResult(result: ActivityResult) {
                val data = result.data
                if (result.resultCode == Activity.RESULT_OK && data != null) {
                    val list = data.getParcelableArrayListExtra<MediaModel>("pickerMedia")
                    if (!list.isNullOrEmpty()) {
                        callback?.onMediaPicked(list)
                    }
                }
            }
        }
    }

    /**
     * show with false as its first argument replaces any loading state that loadData started.
     */
    private fun updateEmptyView() {
        if (adapter.itemCount > 0) {
            empty_view.hide()
        } else {
            empty_view.show(false, "暂无$mediaLabel", null, null, null)
        }
    }

    /**
     * The listener swaps in the whole loaded list through setNewInstance and then re-evaluates the
     * empty view.
     */
    private fun startLoadingImages() {
        MediaUtils.loadImages(this, object: MediaUtils.OnMediaLoadedListener{
            override fun onLoaded(list: ArrayList<MediaModel>) {
                adapter.setNewInstance(list)
                updateEmptyView()
            }
        })
    }

    private fun startLoadingVideos() {
        MediaUtils.loadVideos(this, object: MediaUtils.OnMediaLoadedListener{
            override fun onLoaded(list: ArrayList<MediaModel>) {
                adapter.setNewInstance(list)
                updateEmptyView()
            }
        })
    }

    /**
     * The checks run in order: nothing selected, then fewer than minCount, else return. With min 3
     * and two images picked, the tip reads "最少3张图片". The maximum is not checked here; it is given
     * to the adapter at construction.
     */
    private fun onNextClicked() {
        if (adapter.selectedMedia.isEmpty()) {
            showTip(top_bar, "请选择$mediaLabel")
        } else if (adapter.selectedMedia.size < minCount) {
            val unit = if (mediaType == 1) "张" else "个"
            showTip(top_bar, "最少$minCount${unit}$mediaLabel")
        } else {
            val intent = Intent()
            // The key must match the one PickerResultCallback reads, or the caller receives
            // nothing.
            intent.putExtra("pickerMedia", adapter.selectedMedia)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Puts the permission message and a button into the empty view; tapping the button opens the
     * permission settings.
     */
    private fun onPermissionDenied() {
        empty_view.show(
            false,
            "未授予访问存储权限，无法访问本地$mediaLabel！",
            "",
            "去授权"
        ) {
            // The settings screen asks for read and write storage, the same pair loadData checks,
            // not the manage permission requested in initView.
            PermissionRequest.startPermissionActivity(
                this@PickerMediaActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_picker_media
    }

    override fun initView() {

        top_bar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        top_bar
            .addRightTextButton("下一步", R.id.top_bar_right_text)
            .setOnClickListener {
                onNextClicked()
            }

        // Types other than 2 keep the image label.
        mediaType = intent.getIntExtra("type", mediaType)
        if (mediaType == 2) {
            mediaLabel = "视频"
        }
        top_bar.setTitle(mediaLabel)

        maxCount = intent.getIntExtra("max", maxCount)
        minCount = intent.getIntExtra("min", minCount)
        // The adapter starts empty and is filled once a load completes.
        adapter = PickerMediaAdapter(ArrayList(), maxCount)
        // Turning off change animations makes item updates redraw in place, with no change
        // animation.
        recycler_picker_media.apply {
            layoutManager = GridLayoutManager(this@PickerMediaActivity, 3)
            adapter = this@PickerMediaActivity.adapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        showAdOrProceed()

        // 展示banner广告
        showBannerAd(banner_container)

        // Loading starts only when every requested permission is granted; a partial grant or a
        // denial shows the denied state.
        PermissionRequest.with(this).apply {
            permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            request(object : PermissionCallback {
                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                    if (all) {
                        if (mediaType == 1) startLoadingImages() else startLoadingVideos()
                    } else {
                        onPermissionDenied()
                    }
                }

                override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                    onPermissionDenied()
                }
            })
        }
    }

    override fun loadData() {
        super.loadData()
        // Loading runs here only if read and write storage are already granted, otherwise the
        // request in initView decides.
        if (PermissionRequest.isGranted(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            empty_view.show(true, "正在加载...", null, null, null)
            if (mediaType == 1) startLoadingImages() else startLoadingVideos()
        }
    }
}
