/*
 * Lets the user preview a batch of videos, pick a resolution and quality percentage, and re-encode
 * every video in turn with FFmpeg. A ProgressHandler loop keeps the preview seek bar in step with
 * playback. Pressing save locks the sliders and compresses the video at compressIndex. Each
 * success or error callback updates that video's row in the adapter, bumps a counter and starts
 * the next video, so only one compression runs at a time. When the success and failure counts add
 * up to the list size, a result dialog ends the batch and clears the compressing flag.
 */
package com.data.rabbit.two.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.data.rabbit.two.App
import com.data.rabbit.two.R
import com.data.rabbit.two.ViewIds
import com.data.rabbit.two.ad.BaseAdActivity
import com.data.rabbit.two.adapter.CompressVideoAdapter
import com.data.rabbit.two.entity.MediaModel
import com.data.rabbit.two.entity.RxFFmpegMediaInfo
import com.data.rabbit.two.util.CompressSubscriber
import com.data.rabbit.two.util.FileUtils
import com.data.rabbit.two.util.MediaUtils
import com.data.rabbit.two.util.PermissionUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import org.jetbrains.anko.startActivity

/**
 * 视频压缩
 */
class CompressVidActivity : BaseAdActivity(), CompressSubscriber.CompressListener {

    companion object Launcher {
        fun start(context: Context?, vids: ArrayList<MediaModel>) {
            // The "VIDS" key must match the one initView reads back with
            // getParcelableArrayListExtra.
            context?.startActivity<CompressVidActivity>("VIDS" to vids)
        }
    }

    private lateinit var videos: ArrayList<MediaModel>
    private lateinit var adapter: CompressVideoAdapter

    /**
     * True while the user drags the preview seek bar, so the progress loop does not overwrite the
     * thumb position.
     */
    private var seeking = false
    /**
     * Set when a batch starts and cleared in showResultDialog; while true, confirmExit asks before
     * leaving.
     */
    private var compressing = false
    private var successCount = 0
    private var failCount = 0
    /**
     * Index of the video being compressed, and also the adapter row that receives its progress.
     */
    private var compressIndex = 0

    private val progressHandler = ProgressHandler()

    // 播放时每 50ms 刷新一次进度条
    private inner class ProgressHandler : Handler(Looper.getMainLooper()) {
        private val progressRunnable = object : Runnable {
            override fun run() {
                sendTick()
            }
        }

        fun sendTick() {
            sendEmptyMessage(0)
        }

        // Runs as a loop while the video plays: each tick posts progressRunnable 50 ms later,
        // which sends the next tick. Once playback stops, no further tick is posted and the play
        // icon is restored.
        override fun handleMessage(msg: Message) {
            if (findViewById<VideoView>(ViewIds.video_view).isPlaying) {
                if (!seeking) findViewById<SeekBar>(ViewIds.sb_video).progress = findViewById<VideoView>(ViewIds.video_view).currentPosition
                postDelayed(progressRunnable, 50)
            } else {
                findViewById<QMUIAlphaImageButton>(ViewIds.qib_play).setImageResource(R.mipmap.ic_video_play)
            }
        }
    }

    /**
     * Both scales come from their sliders as (progress + 10) / 100, so a slider at 40 gives 0.5.
     */
    private var pixelScale = 0.5f
    private var qualityScale = 0.5f
    /**
     * Builds one FFmpeg command that reads the source's bit rate, scales the frame and caps the
     * video bit rate, writing a new .mp4 under the app's movies directory. The result then arrives
     * through onSuccess, onProgress or onError.
     */
    private fun compressVideo(path: String) {
        val mi = RxFFmpegMediaInfo(path)
        mi.print()
        val dst = App.getContext().moviesDir + "/" + FileUtils.generateDefaultName() + ".mp4"
        val sb = RxFFmpegCommandList()
        sb.append("-i").append(path)

        // 缩小宽、高, 使降低视频分辨率
        sb.append("-vf").append("scale=trunc(iw*${pixelScale}/2)*2:trunc(ih*${pixelScale}/2)*2")

        // 压缩视频质量
        sb.append("-b:v").append("${(mi.bitRate * qualityScale)} k")

        sb.append(dst)
        try {
            // A new subscriber for each video; the field keeps the latest one so onDestroy can
            // dispose it.
            compressTask = CompressSubscriber(this)
            compressTask!!.setListener(this)
            compressTask!!.setOutputPath(dst)
            RxFFmpegInvoke.getInstance()
                .runCommandRxJava(sb.build())
                .subscribe(compressTask)
        } catch (e: Exception) {
            e.printStackTrace()
            // A failure while building or starting the command counts as a failed video, so the
            // batch still moves on to the next one.
            onError(e.message, dst)
        }
    }

    private var compressTask: CompressSubscriber? = null

    override fun confirmExit() {
        if (compressing) {
            QMUIDialog.MessageDialogBuilder(this)
                .setMessage("正在压缩视频，确定要退出吗？")
                .addAction("取消", CancelListener)
                .addAction("确定") { dialog, _ ->
                    dialog.dismiss()
                    // finish() leads to onDestroy, which disposes the running compression task.
                    finish()
                }.show()
        } else {
            super.confirmExit()
        }
    }

    /**
     * 成功回调
     */
    override fun onSuccess(path: String?) {
        // 保存相册
        MediaUtils.scanMediaFile(this, path)
        adapter.updateProgress(compressIndex, 100)
        // With 3 videos, the first success gives 1 + 0 ≠ 3, so compressIndex moves to 1 and the
        // next video starts; after the third callback the sum is 3 and the result dialog is shown.
        successCount++
        if (successCount + failCount != videos.size) {
            compressIndex++
            if (compressIndex < videos.size) {
                compressVideo(videos[compressIndex].path)
            }
        } else {
            showResultDialog()
        }
    }

    override fun onProgress(progress: Int) {
        super.onProgress(progress)
        // Only positive values reach the adapter, so a zero report does not reset a row; -100 is
        // used for failures in onError.
        if (progress > 0) {
            adapter.updateProgress(compressIndex, progress)
        }
    }

    override fun onError(msg: String?, path: String?) {
        // Removes the partial output for this failed video before marking its row with -100.
        MediaUtils.deleteVideoFromMediaStore(this, path)
        adapter.updateProgress(compressIndex, -100)
        failCount++
        if (successCount + failCount != videos.size) {
            compressIndex++
            if (compressIndex < videos.size) {
                compressVideo(videos[compressIndex].path)
            }
        } else {
            showResultDialog()
        }
    }

    private fun showResultDialog() {
        // Clearing the flag here lets the back button exit without the confirm dialog once the
        // batch is done.
        compressing = false
        QMUIDialog.MessageDialogBuilder(this)
            .setMessage("压缩结束，${successCount}个压缩成功，${failCount}压缩失败!").addAction("确定", DismissListener).also {
                it.setCanceledOnTouchOutside(false)
                it.setCancelable(false)
            }.show()
    }

    @SuppressLint("SetTextI18n")
    private fun bindListeners() {
        findViewById<VideoView>(ViewIds.video_view).setOnCompletionListener {
            findViewById<QMUIAlphaImageButton>(ViewIds.qib_play).setImageResource(R.mipmap.ic_video_play)
            // After playback ends, the video rests 100 ms in while the seek bar shows 0, matching
            // showVideo and onResume.
            findViewById<VideoView>(ViewIds.video_view).seekTo(100)
            findViewById<SeekBar>(ViewIds.sb_video).progress = 0
        }
        findViewById<QMUIAlphaImageButton>(ViewIds.qib_play).setOnClickListener {
            if (findViewById<VideoView>(ViewIds.video_view).isPlaying) {
                findViewById<VideoView>(ViewIds.video_view).pause()
                findViewById<QMUIAlphaImageButton>(ViewIds.qib_play).setImageResource(R.mipmap.ic_video_play)
            } else {
                findViewById<VideoView>(ViewIds.video_view).start()
                findViewById<QMUIAlphaImageButton>(ViewIds.qib_play).setImageResource(R.mipmap.ic_video_pause)
                // Starts the progress loop; it keeps itself running only while the video is
                // playing.
                progressHandler.sendTick()
            }
        }
        findViewById<SeekBar>(ViewIds.sb_video).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(ViewIds.tv_video_time_start).text = MediaUtils.formatDuration(progress.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
                // The video seeks only when the drag ends, not on every progress change.
                findViewById<VideoView>(ViewIds.video_view).seekTo(findViewById<SeekBar>(ViewIds.sb_video).progress)
            }
        })
        findViewById<SeekBar>(ViewIds.sb_pixel).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // A slider at 0 gives 10%, so the scale never reaches zero.
                pixelScale = (progress + 10) / 100f
                findViewById<TextView>(ViewIds.tv_pixel).text = "${progress + 10}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        findViewById<SeekBar>(ViewIds.sb_quality).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                qualityScale = (progress + 10) / 100f
                findViewById<TextView>(ViewIds.tv_quality).text = "${progress + 10}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        findViewById<QMUIAlphaImageButton>(ViewIds.qib_save).setOnClickListener {
            PermissionUtils.requestPermissions(this, object : PermissionUtils.OnGrantedListener {
                override fun onGranted() {
                    // The sliders are locked for the whole batch, so every video uses the same
                    // pixelScale and qualityScale.
                    findViewById<SeekBar>(ViewIds.sb_pixel).isEnabled = false
                    findViewById<SeekBar>(ViewIds.sb_pixel).alpha = 0.5f
                    findViewById<SeekBar>(ViewIds.sb_quality).isEnabled = false
                    findViewById<SeekBar>(ViewIds.sb_quality).alpha = 0.5f
                    findViewById<QMUIAlphaImageButton>(ViewIds.qib_save).isEnabled = false
                    Toast.makeText(this@CompressVidActivity, "开始压缩", Toast.LENGTH_SHORT).show()
                    compressing = true
                    // compressIndex is 0 on the first run; later videos are started from onSuccess
                    // and onError.
                    compressVideo(videos[compressIndex].path)
                }
            }, "android.permission.MANAGE_EXTERNAL_STORAGE")
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showVideo(index: Int) {
        if (findViewById<VideoView>(ViewIds.video_view).isPlaying) {
            findViewById<VideoView>(ViewIds.video_view).pause()
        }
        videos[index].also {
            findViewById<VideoView>(ViewIds.video_view).setVideoPath(it.path)
            findViewById<VideoView>(ViewIds.video_view).seekTo(100)
            findViewById<SeekBar>(ViewIds.sb_video).progress = 0
            // The seek bar range is the video duration, so its progress is a playback position
            // usable by seekTo.
            findViewById<SeekBar>(ViewIds.sb_video).max = it.durationV.toInt()
            findViewById<TextView>(ViewIds.tv_video_time_end).text = it.duration
            findViewById<TextView>(ViewIds.tv_compress_vid_info).text = "${it.width}x${it.height}  ${it.size}"
        }
    }

    private object CancelListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog?, index: Int) {
            dialog?.dismiss()
        }
    }

    private object DismissListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog?, index: Int) {
            dialog?.dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_compress_vid
    }

    override fun initView() {
        findViewById<QMUITopBarLayout>(ViewIds.topbar).also {
            it.setTitle("视频压缩")
            it.addLeftBackImageButton().setOnClickListener {
                confirmExit()
            }
        }
        // An empty or missing list shows a toast and finishes the activity. The return leaves
        // initView early, so the adapter and listeners are never set up.
        videos = intent.getParcelableArrayListExtra<MediaModel>("VIDS")?.takeIf { it.isNotEmpty() } ?: kotlin.run {
            Toast.makeText(this, "视频错误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        adapter = CompressVideoAdapter(videos)
        adapter.setOnItemClickListener { _, _, index ->
            showVideo(index)
        }
        findViewById<RecyclerView>(ViewIds.recycler_compress_vid).also {
            it.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            it.adapter = adapter
            (it.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        }
        bindListeners()
        showVideo(0)
        showAdOrProceed()
        showBannerAd(findViewById(ViewIds.fl_banner))
    }

    override fun onPause() {
        if (findViewById<VideoView>(ViewIds.video_view).isPlaying) {
            // Saves the playback position in the seek bar so onResume can seek back to it.
            findViewById<SeekBar>(ViewIds.sb_video).progress = findViewById<VideoView>(ViewIds.video_view).currentPosition
            findViewById<VideoView>(ViewIds.video_view).pause()
            findViewById<QMUIAlphaImageButton>(ViewIds.qib_play).setImageResource(R.mipmap.ic_video_play)
        }
        super.onPause()
    }

    override fun onResume() {
        // A progress of 0 is treated as "not started" and seeks to 100 ms, the same resting spot
        // showVideo uses.
        if (findViewById<SeekBar>(ViewIds.sb_video).progress == 0) {
            findViewById<VideoView>(ViewIds.video_view).seekTo(100)
        } else {
            findViewById<VideoView>(ViewIds.video_view).seekTo(findViewById<SeekBar>(ViewIds.sb_video).progress)
        }
        super.onResume()
    }

    override fun onDestroy() {
        compressTask?.dispose()
        super.onDestroy()
    }

}
