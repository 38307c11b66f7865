/*
 * Offers three ways to send: images or videos, each picked up to 50 through PickerMediaActivity,
 * or contacts. A picked list goes to scanAndTransfer. That method launches ScanActivity, and on an
 * OK result with a non-empty ipAddress it starts TransmissionActivity with the type, the list and
 * the address, then finishes. On creation it reads the hotspot state through reflection, and if
 * the hotspot is off it shows a dialog asking for a shared network.
 */
package com.data.rabbit.two.activity

import android.content.Intent
import android.net.wifi.WifiManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import com.data.rabbit.two.R
import com.data.rabbit.two.ad.BaseAdActivity
import com.data.rabbit.two.entity.MediaModel
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import android.view.View
import android.widget.FrameLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.startActivity

class SendMiddleActivity : BaseAdActivity() {

    /**
     * Assigned in initView just before checkHotspotEnabled, which reads it.
     */
    private lateinit var wifiManager: WifiManager

    private val top_bar get() = findViewById<QMUITopBarLayout>(R.id.top_bar)
    private val send_image get() = findViewById<View>(R.id.send_image)
    private val send_video get() = findViewById<View>(R.id.send_video)
    private val send_contacts get() = findViewById<View>(R.id.send_contacts)
    private val banner_container get() = findViewById<FrameLayout>(R.id.banner_container)

    /**
     * Calls the hidden isWifiApEnabled method by reflection. When it returns false, the dialog
     * appears and both of its buttons only close it.
     */
    private fun checkHotspotEnabled() {
        //判断热点是否有效
        val method = wifiManager.javaClass.getDeclaredMethod("isWifiApEnabled")
        method.isAccessible = true//去除私有修饰
        val isOpen = method.invoke(wifiManager) as Boolean
        if (isOpen) {
            //移动热点可用
            System.out.println("isApOpen")
        } else {
            System.out.println("isApClose")
            val builder = QMUIDialog.MessageDialogBuilder(this).run {
                setMessage("请在同一网络下传输数据")
                addAction("取消", CancelDialogListener)
                addAction("确认", ConfirmDialogListener)
            }
            builder.show()
        }
    }

    /**
     * This listener and CancelDialogListener do the same thing, so the button pressed has no
     * further effect.
     */
    private object ConfirmDialogListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    private object CancelDialogListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_send_middle
    }

    override fun initView() {
        top_bar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        send_image.setOnClickListener {
            // Image type 1, up to 50 items, minimum 1; the picked list is handed on with the same
            // type.
            PickerMediaActivity.startPickerWithMax(this@SendMiddleActivity, 1, 50, object : PickerMediaActivity.MediaPickCallback{
                override fun onMediaPicked(mediaList: ArrayList<MediaModel>) {
                    scanAndTransfer(1, mediaList)
                }
            })
        }
        send_video.setOnClickListener {
            PickerMediaActivity.startPickerWithMax(this@SendMiddleActivity, 2, 50, object : PickerMediaActivity.MediaPickCallback{
                override fun onMediaPicked(mediaList: ArrayList<MediaModel>) {
                    scanAndTransfer(2, mediaList)
                }
            })
        }
        send_contacts
            .setOnClickListener {
                startActivity<PickerContactsActivity>()
            }

        // Must come before checkHotspotEnabled, because the check uses wifiManager.
        wifiManager = getSystemService(WifiManager::class.java)
        checkHotspotEnabled()
        showBannerAd(banner_container)
        showAdOrProceed()
    }

    /**
     * The callback captures type and list. A result without an ipAddress, or with an empty one, is
     * ignored and this screen stays open.
     */
    private fun scanAndTransfer(type: Int, list: ArrayList<MediaModel>) {
        // Registered under a fixed key, which works after the activity has started and replaces
        // the callback of an earlier pick.
        activityResultRegistry.register("scanAndTransfer", ActivityResultContracts.StartActivityForResult(), object: ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult) {
                val data = result.data
                if (result.resultCode == RESULT_OK && data != null) {
                    val ipAddress = data.getStringExtra("ipAddress")
                    if (!ipAddress.isNullOrEmpty()) {
                        // Finishing after the start removes this screen, so back from the transfer
                        // skips it.
                        TransmissionActivity.start(this@SendMiddleActivity, type, list, ipAddress)
                        finish()
                    }
                }
            }

        }).launch(Intent(this@SendMiddleActivity, ScanActivity::class.java))
    }
}
