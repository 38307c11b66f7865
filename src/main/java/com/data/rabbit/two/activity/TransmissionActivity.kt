/*
 * Shows the progress of sending a list of media items to a target address, keeping the list,
 * address and type in the shared TransferState so a transfer already under way is resumed instead
 * of restarted when the screen is opened again. start() packs the type, items and address as
 * intent extras, and initView reads them back through initTransmissionData, attaches the adapter
 * and starts a background thread running TransferState.sendFiles() only when fresh data was
 * stored. SendFileEvent updates arrive on the main thread, where rows are refreshed or, for
 * position -1, a final dialog closes the screen.
 */
package com.data.rabbit.two.activity

import android.content.Context
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.data.rabbit.two.R
import com.data.rabbit.two.ad.BaseAdActivity
import com.data.rabbit.two.adapter.TransmissionAdapter
import com.data.rabbit.two.entity.MediaModel
import com.data.rabbit.two.entity.event.SendFileEvent
import com.data.rabbit.two.entity.event.TransmissionType
import com.data.rabbit.two.util.TransferState
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class TransmissionActivity : BaseAdActivity() {

    companion object Starter {
        /**
         * The extra keys must match the ones read in initTransmissionData, and the type should be
         * 1 (pictures) or 2 (videos), because any other value closes the screen.
         */
        fun start(context: Context, transmissionType: Int, mediaModels: ArrayList<MediaModel>, address: String) {
            context.startActivity<TransmissionActivity>("transmissionType" to transmissionType, "transmissionData" to mediaModels, "transmissionAddress" to address)
        }
    }

    /**
     * Assigned in initView only when the type is 1 or 2.
     */
    private lateinit var mediaAdapter: TransmissionAdapter

    /**
     * Each getter calls findViewById again on every access.
     */
    private val topBarLayout get() = findViewById<QMUITopBarLayout>(R.id.topBarLayout)
    private val recycler_transmission get() = findViewById<RecyclerView>(R.id.recycler_transmission)
    private val transmission_banner_container get() = findViewById<FrameLayout>(R.id.transmission_banner_container)

    /**
     * Returns 0 when new data was taken from the intent, 1 when the page is closed
     * because of invalid data, and 2 when a transmission already in progress is resumed.
     */
    private fun initTransmissionData(): Int {
        // A non-empty stored list and address mean a transfer is already in progress, so the
        // intent is ignored and result 2 keeps initView from starting a second sending thread.
        if (!TransferState.mediaList.isNullOrEmpty() && !TransferState.targetAddress.isNullOrEmpty()) {
            if (TransferState.transmissionType == 1) {
                topBarLayout.setTitle("图片")
            } else if (TransferState.transmissionType == 2) {
                topBarLayout.setTitle("视频")
            }
            return 2
        }
        val address = intent.getStringExtra("transmissionAddress")
        if (address == null || address.isEmpty()) {
            Toast.makeText(this, "传输错误！", Toast.LENGTH_SHORT).show()
            finish()
            return 1
        }
        TransferState.targetAddress = address
        // If the extra is absent, the previously stored type is kept.
        TransferState.transmissionType = intent.getIntExtra("transmissionType", TransferState.transmissionType)
        when (TransferState.transmissionType) {
            1 -> {
                topBarLayout.setTitle("图片")
                val picData = intent.getParcelableArrayListExtra<MediaModel>("transmissionData")
                if (picData == null || picData.isEmpty()) {
                    Toast.makeText(this, "图片错误！", Toast.LENGTH_SHORT).show()
                    finish()
                    return 1
                }
                // Clearing before adding replaces any items left from an earlier transfer.
                TransferState.mediaList.clear()
                TransferState.mediaList.addAll(picData)
                return 0
            }
            2 -> {
                topBarLayout.setTitle("视频")
                val picData = intent.getParcelableArrayListExtra<MediaModel>("transmissionData")
                if (picData == null || picData.isEmpty()) {
                    Toast.makeText(this, "视频错误！", Toast.LENGTH_SHORT).show()
                    finish()
                    return 1
                }
                TransferState.mediaList.clear()
                TransferState.mediaList.addAll(picData)
                return 0
            }
            else -> {
                // An unknown type closes the screen without a message.
                finish()
                return 1
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_transmission

    override fun initView() {
        // Marks the shared state busy before any data is read.
        TransferState.isIdle = false
        topBarLayout.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        recycler_transmission.layoutManager = LinearLayoutManager(this)
        (recycler_transmission.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        showBannerAd(transmission_banner_container)
        showAdOrProceed()

        // finish() inside this call does not end initView, so the adapter is still attached for
        // types 1 and 2.
        val initResult = initTransmissionData()
        when (TransferState.transmissionType) {
            1, 2 -> {
                mediaAdapter = TransmissionAdapter()
                recycler_transmission.adapter = mediaAdapter
                // Only result 0 starts sending, so a resumed transfer (2) and an aborted page (1)
                // do not start another thread.
                if (initResult == 0) {
                    Thread(WorkerTask).start()
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so the adapter and dialogs can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doSendFileEvent(event: SendFileEvent) {
        // Position -1 stands for the outcome of the whole batch rather than a single row.
        if (event.type == TransmissionType.SUCCESS && event.position == -1) {
            val builder = QMUIDialog.MessageDialogBuilder(this)
            builder.setMessage("发送完成！")
            builder.addAction("知道了") { dialog, index ->
                dialog.dismiss()
                finish()
            }
            // The dialog cannot be dismissed by back or outside touch, so only its button closes
            // it and finishes the screen.
            builder.setCancelable(false)
            builder.setCanceledOnTouchOutside(false)
            builder.show()
        } else if (event.type == TransmissionType.SENDING) {
            mediaAdapter.notifyItemChanged(event.position)
            // Scrolling keeps the item now being sent visible.
            recycler_transmission.scrollToPosition(event.position)
        } else if (event.type == TransmissionType.PROGRESS || event.type == TransmissionType.SUCCESS) {
            mediaAdapter.notifyItemChanged(event.position)
        } else if (event.position == -1) {
            val builder = QMUIDialog.MessageDialogBuilder(this)
            builder.setMessage("发送失败！请检查两台设备是否在同一网络下！")
            builder.addAction("知道了") { dialog, index ->
                dialog.dismiss()
                finish()
            }
            builder.setCancelable(false)
            builder.setCanceledOnTouchOutside(false)
            builder.show()
        } else {
            mediaAdapter.notifyItemChanged(event.position)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only isIdle is reset here; the list and address are not cleared, so while they stay set,
        // reopening takes the resume branch.
        TransferState.isIdle = true
    }

    /**
     * A singleton Runnable that holds no reference to the activity, so the thread does not keep
     * the screen alive.
     */
    private object WorkerTask : Runnable {
        override fun run() {
            TransferState.sendFiles()
        }
    }
}
