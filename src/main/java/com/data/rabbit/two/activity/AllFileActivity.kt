/*
 * Browses external storage one folder at a time, starting at the storage root, and lets the user
 * open, rename, change the extension of, share, delete, zip and unzip entries. currentFile is the
 * folder on screen. Each navigation step changes it and then refills the adapter through
 * loadFiles, which filters, builds models and sorts them by sortType. positionStack keeps the row
 * tapped when entering a folder, so going back can scroll to it. Zip and unzip run on worker
 * threads and report back to the UI thread. checkMode, toggled by the check text view, switches
 * the list between browsing and multi-select.
 */
package com.data.rabbit.two.activity

import android.os.Environment
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.data.rabbit.two.R
import com.data.rabbit.two.ViewIds
import com.data.rabbit.two.ad.BaseAdActivity
import com.data.rabbit.two.adapter.HomeFileAdapter
import com.data.rabbit.two.entity.HomeFileModel
import com.data.rabbit.two.util.FileOpenUtils
import com.data.rabbit.two.util.FileUtils
import com.data.rabbit.two.util.ZipUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

import com.qmuiteam.qmui.util.QMUIDisplayHelper

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.Date
import java.util.LinkedList
import java.util.Locale

class AllFileActivity : BaseAdActivity() {
    override fun getLayoutId() = R.layout.activity_all_file

    /**
     * Zips the snapshot held in selectedList into a new archive in the folder on screen. The work
     * is posted to the root view, then a worker thread builds the file list and calls
     * ZipUtils.zip, and the Boolean result goes to uiHandler as message 10. The check view's click
     * is a toggle; firing it here flips select mode again right away, without waiting for the zip
     * to finish.
     */
    override fun onAdFinished() {
        super.onAdFinished()
        findViewById<RelativeLayout>(ViewIds.rl_root).post {
            showLoading("正在压缩")
            Thread {
                val files = ArrayList<File>()
                selectedList.forEach {
                    files.add(it.file)
                }
                // The archive path is read from currentFile when the thread runs, so the zip is
                // created in whatever folder is showing at that moment.
                val zipResult = ZipUtils.zip(files, File(currentFile.absolutePath + "/" + FileUtils.generateDefaultName() + ".zip"))
                uiHandler.obtainMessage().apply {
                    obj = zipResult
                    what = 10
                }.also {
                    uiHandler.sendMessage(it)
                }
            }.start()
            findViewById<TextView>(ViewIds.tv_home_check).callOnClick()
        }
    }

    /**
     * Computed once when the activity is constructed. It is both the starting folder and the stop
     * point for handleBackPressed, which compares paths to it as strings.
     */
    private val rootPath = Environment.getExternalStorageDirectory().absolutePath
    private lateinit var currentFile: File
    private lateinit var adapter: HomeFileAdapter
    /**
     * Produces yyyy-MM-dd, so comparing two of these strings gives day order. Sorting by time
     * (sortType 3) depends on this.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    /**
     * Holds one row position for each folder level entered. The position is pushed in onItemClick
     * and popped in handleBackPressed.
     */
    private val positionStack = LinkedList<Int>()
    /**
     * 1 sorts by name, 2 by flag, 3 by modification day. showSortPopup maps these to its radio
     * buttons.
     */
    private var sortType = 1
    private var checkMode = false
    /**
     * Handler(Callback) binds to the looper of the thread that builds the activity, so this
     * callback runs on the UI thread. It reads obj as the zip result and ignores what. On success
     * it reloads the list so the new archive shows. Returning false lets the Handler go on to its
     * own handleMessage.
     */
    private val uiHandler = Handler(Handler.Callback {
        val zipSuccess = it.obj as Boolean
        Toast.makeText(
            mActivity,
            if (zipSuccess) {
                adapter.setList(loadFiles())
                "压缩成功！"
            } else "压缩失败！", Toast.LENGTH_LONG).show()
        hideLoading()
        return@Callback false
    })
    /**
     * Copy of the selection that onAdFinished zips. It is filled just before showInterstitialAd.
     */
    private var selectedList: MutableList<HomeFileModel> = ArrayList()

    /**
     * Shared by the zip and delete buttons, told apart by comparing v with each view. An empty
     * selection stops both with a toast.
     */
    private val clickListener =
        View.OnClickListener { v ->
            val selectedItems = adapter.selectedItems
            if (selectedItems.size == 0) {
                Toast.makeText(mActivity, "您还未选择文件或文件夹！", Toast.LENGTH_LONG).show()
                return@OnClickListener
            }
            if (v == findViewById<ImageView>(ViewIds.iv_home_zip)) {
                selectedList.clear()
                selectedList.addAll(selectedItems)
                showInterstitialAd()
            } else if (v == findViewById<ImageView>(ViewIds.iv_home_delete)) {
                showDeleteConfirm(object : QMUIDialogAction.ActionListener {
                    override fun onClick(
                        dialog: QMUIDialog,
                        index: Int
                    ) {
                        dialog.dismiss()
                        showLoading("正在删除...")
                        var success = true
                        // Runs on the UI thread inside the dialog click, deleting in order and
                        // stopping at the first failure. Items deleted before that point are
                        // already gone from the adapter. On failure the screen stays in select
                        // mode with the rest still listed.
                        for (model in selectedItems) {
                            success =
                                if (model.file.isFile) FileUtils.deleteFile(model.file.absolutePath) else FileUtils.deleteDirectory(
                                    model.file.absolutePath
                                )
                            if (!success) {
                                break
                            }
                            adapter.remove(model)
                            updateEmptyView()
                        }
                        if (success) {
                            Toast.makeText(
                                mActivity,
                                "删除成功！",
                                Toast.LENGTH_LONG
                            ).show()
                            // Leaves select mode, because the toggle is only fired after every
                            // deletion succeeded.
                            findViewById<TextView>(ViewIds.tv_home_check).callOnClick()
                        } else {
                            Toast.makeText(
                                mActivity,
                                "删除失败（部分或全部）！",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                        hideLoading()
                    }
                })
            }
        }

    /**
     * showAdOrProceed and the banner come from the base class. initRecycler must run before
     * anything reads currentFile, since that lateinit field is first set there.
     */
    override fun initView() {
        // show ad or proceed
        showAdOrProceed()
        // show banner ad
        showBannerAd(findViewById<FrameLayout>(ViewIds.fl_banner))

        val backTextView = findViewById<TextView>(ViewIds.tv_home_folder)
        backTextView.text = rootPath
        initRecycler()
    }

    // The back key goes up a level (or leaves select mode); only at the root does it close.
    override fun confirmExit() {
        if (!handleBackPressed()) {
            super.confirmExit()
        }
    }

    /**
     * Starts at rootPath. A tap on a folder (flag 0) enters it, a tap on anything else goes to
     * dispatchFileOp, and a long press opens the item menu.
     */
    private fun initRecycler() {
        currentFile = File(rootPath)
        adapter = HomeFileAdapter(loadFiles())
        adapter.setListener(object : HomeFileAdapter.ItemActionListener {
            override fun onItemClick(
                model: HomeFileModel,
                position: Int
            ) {
                if (model.flag == 0) {
                    // Saves the tapped row so handleBackPressed can return the scroll to this
                    // folder's entry.
                    positionStack.addLast(position)
                    findViewById<TextView>(ViewIds.tv_home_folder)?.text =
                        "返回上一级\n" + model.folderPath
                    currentFile = model.file
                    adapter.setList(loadFiles())
                    if (adapter.itemCount > 0) {
                        findViewById<RecyclerView>(ViewIds.recycler_home)
                            ?.scrollToPosition(0)
                    }
                    updateEmptyView()
                } else {
                    dispatchFileOp(model)
                }
            }

            override fun onItemLongClick(
                model: HomeFileModel,
                position: Int
            ) {
                showItemPopup(model, position)
            }
        })
        findViewById<RecyclerView>(ViewIds.recycler_home).layoutManager =
            LinearLayoutManager(mActivity)
        findViewById<RecyclerView>(ViewIds.recycler_home).adapter = adapter
        updateEmptyView()
        bindClickListeners()
    }

    /**
     * Returns an empty list if currentFile is missing, is not a folder, or cannot be listed
     * (list() gives null). Otherwise it skips names starting with "." and the entry named exactly
     * "Android", skips entries that vanish between listing and the exists check, and returns the
     * models sorted by the current sortType.
     */
    private fun loadFiles(): List<HomeFileModel> {
        val models = ArrayList<HomeFileModel>()
        if (!currentFile.exists()) return models
        if (currentFile.isDirectory) {
            val files = currentFile.list() ?: return models
            for (file in files) {
                if (file.startsWith(".") || file.equals(
                        "Android"
                    )
                ) continue
                val fileStr = currentFile.absolutePath + "/" + file
                val temp = File(fileStr)
                if (!temp.exists()) continue
                val model =
                    createFileModel(file, temp)
                models.add(model)
            }
        }
        return sortFileList(models)
    }

    /**
     * Fills in name, file, path and modification day. Files get their flag and icon from
     * setFlagAndIcon. Folders get flag 0, the folder icon and an item count. The count uses the
     * raw list() size, so it includes hidden entries that loadFiles would skip, and an unlistable
     * folder shows zero.
     */
    private fun createFileModel(
        fileName: String,
        file: File
    ): HomeFileModel {
        val model = HomeFileModel()
        model.fileName = fileName
        model.file = file
        model.folderPath = model.file.absolutePath
        model.time = timeFormat.format(Date(model.file.lastModified()))
        if (model.file.isFile) {
            model.setFlagAndIcon()
        } else {
            val files = model.file.list()
            model.count = if (files != null) files.size.toString() + "项" else "0项"
            model.flag = 0
            model.icon = R.mipmap.ic_file_folder
        }
        return model
    }

    /**
     * Call this after every change to the adapter's contents, so the empty-state text matches
     * itemCount.
     */
    private fun updateEmptyView() {
        findViewById<TextView>(ViewIds.tv_home_empty).visibility =
            if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    /**
     * Chooses how to open a file by its flag: 1 asks whether to unzip, 2 to 9 go to a
     * type-specific opener, and any other flag uses the generic opener. If the file no longer
     * exists, nothing happens and no message is shown.
     */
    private fun dispatchFileOp(model: HomeFileModel) {
        if (model.file.exists()) {
            when (model.flag) {
                1 -> showUnzipConfirm(model)
                2 -> FileOpenUtils.openPdf(mActivity, model.file)
                3 -> FileOpenUtils.openWord(mActivity, model.file)
                4 -> FileOpenUtils.openPowerPoint(mActivity, model.file)
                5 -> FileOpenUtils.openExcel(mActivity, model.file)
                6 -> FileOpenUtils.openVideo(mActivity, model.file)
                7 -> FileOpenUtils.openAudio(mActivity, model.file)
                8 -> FileOpenUtils.openText(mActivity, model.file)
                9 -> FileOpenUtils.openImage(mActivity, model.file)
                else -> FileOpenUtils.openFile(mActivity, model.file)
            }
        }
    }

    /**
     * Sorts in place and returns the same list. Names compare lowercased, so "b.txt" and "B.txt"
     * tie. Times compare as yyyy-MM-dd strings, so files from the same day tie. Collections.sort
     * is stable, so tied items keep their current order. Any other sortType gives 0 for every pair
     * and leaves the list as it is.
     */
    private fun sortFileList(models: MutableList<HomeFileModel>): MutableList<HomeFileModel> {
        Collections.sort(models, object : Comparator<HomeFileModel> {
            override fun compare(model1: HomeFileModel, model2: HomeFileModel): Int {
                var res = 0
                when (sortType) {
                    2 -> res = model1.flag.compareTo(model2.flag)
                    1 -> res = model1.fileName.lowercase(Locale.getDefault())
                        .compareTo(model2.fileName.lowercase(Locale.getDefault()))
                    3 -> res = model1.time.compareTo(model2.time)
                }
                // Reduces the comparison to -1, 0 or 1. For example, a name compareTo result of 5
                // becomes 1.
                if (res > 0) return 1
                else if (res < 0) return -1
                return 0
            }
        })
        return models
    }

    private fun bindClickListeners() {
        findViewById<RelativeLayout>(ViewIds.rl_home_sort).setOnClickListener(View.OnClickListener { showSortPopup() })
        findViewById<TextView>(ViewIds.tv_home_folder).setOnClickListener(View.OnClickListener { handleBackPressed() })
        findViewById<ImageView>(ViewIds.iv_back).setOnClickListener(View.OnClickListener { finish() })
        // This is the single place where checkMode flips. It shows or hides the operation bar,
        // swaps the label and tells the adapter whether selection is on. Other code leaves select
        // mode by firing this click, which relies on checkMode being true at that moment.
        findViewById<TextView>(ViewIds.tv_home_check).setOnClickListener(View.OnClickListener {
            checkMode = if (checkMode) {
                findViewById<LinearLayout>(ViewIds.ll_home_file_op)
                    .visibility = View.GONE
                findViewById<TextView>(ViewIds.tv_home_check)
                    .setText("选择")
                adapter.setSelectionMode(false)
                false
            } else {
                findViewById<LinearLayout>(ViewIds.ll_home_file_op)
                    .visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.tv_home_check)
                    .setText("取消")
                adapter.setSelectionMode(true)
                true
            }
        })

        findViewById<ImageView>(ViewIds.iv_home_zip).setOnClickListener(
            clickListener
        )
        findViewById<ImageView>(ViewIds.iv_home_delete).setOnClickListener(
            clickListener
        )
    }

    /**
     * Returns true when it used the back action and false only at the root outside select mode. In
     * select mode it leaves select mode and does not go up a folder. Otherwise it cuts the path at
     * its last "/", so root/A/B becomes root/A. The header shows plain rootPath once back at the
     * root.
     */
    fun handleBackPressed(): Boolean {
        if (checkMode) {
            findViewById<TextView>(ViewIds.tv_home_check).callOnClick()
            return true
        }
        val curPath = currentFile.absolutePath
        if (curPath != rootPath) {
            val index = curPath.lastIndexOf("/")
            val backPath = curPath.substring(0, index)
            val backTextView =
                findViewById<TextView>(ViewIds.tv_home_folder)
            backTextView
                .setText(if (backPath == rootPath) rootPath else "返回上一级\n$backPath")
            currentFile = File(backPath)
            adapter.setList(loadFiles())
            updateEmptyView()
            // Pops the row saved when this folder was entered and scrolls to it, returning to the
            // entry the user came from.
            if (positionStack.size > 0) {
                findViewById<RecyclerView>(ViewIds.recycler_home).scrollToPosition(
                    positionStack.last
                )
                positionStack.removeLast()
            }
            return true
        }
        return false
    }

    /**
     * The -2 sizes are WRAP_CONTENT and true makes the popup focusable. The radio button is
     * checked before the listener is attached, so setting the current choice does not re-sort. A
     * new choice re-sorts the rows already shown, with no reload from disk, and scrolls to the
     * top.
     */
    private fun showSortPopup() {
        val contentView = LayoutInflater.from(mActivity).inflate(R.layout.popup_home_sort, null)
        val popup = PopupWindow(contentView, -2, -2, true)
        when (sortType) {
            1 -> contentView.findViewById<RadioGroup>(ViewIds.rg_sort)
                .check(R.id.rb_sort_name)
            2 -> contentView.findViewById<RadioGroup>(ViewIds.rg_sort)
                .check(R.id.rb_sort_type)
            3 -> contentView.findViewById<RadioGroup>(ViewIds.rg_sort)
                .check(R.id.rb_sort_time)
        }
        contentView
            .findViewById<RadioGroup>(ViewIds.rg_sort)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(
                    group: RadioGroup,
                    checkedId: Int
                ) {
                    when (checkedId) {
                        R.id.rb_sort_name -> sortType = 1
                        R.id.rb_sort_type -> sortType = 2
                        R.id.rb_sort_time -> sortType = 3
                    }
                    popup.dismiss()
                    adapter.setList(sortFileList(adapter.data))
                    if (adapter.itemCount > 0) {
                        findViewById<RecyclerView>(ViewIds.recycler_home).scrollToPosition(0)
                    }
                }
            })
        popup.showAsDropDown(
            findViewById<ImageView>(ViewIds.iv_home_sort),
            -QMUIDisplayHelper.dp2px(mActivity, 20),
            QMUIDisplayHelper.dp2px(mActivity, 10)
        )
    }

    /**
     * A full-width popup (-1 is MATCH_PARENT) centred over the list. Rename and extension go
     * through FileItemMenuListener, while share and delete are handled inline. Both close the
     * popup after the click.
     */
    private fun showItemPopup(
        model: HomeFileModel,
        position: Int
    ) {
        val contentView =
            LayoutInflater.from(mActivity).inflate(R.layout.popup_home_item_op, null)
        val popup = PopupWindow(contentView, -1, -2, true)
        val opListener = FileItemMenuListener(model, contentView, position, popup)
        val operationListener =
            View.OnClickListener { v ->
                if (v == contentView.findViewById<ImageView>(ViewIds.iv_item_share)) {
                    FileUtils.shareFile(mActivity, model.file.absolutePath)
                } else if (v == contentView.findViewById<ImageView>(ViewIds.iv_item_delete)) {
                    showDeleteConfirm(object : QMUIDialogAction.ActionListener {
                        override fun onClick(
                            dialog: QMUIDialog,
                            index: Int
                        ) {
                            dialog.dismiss()
                            // Only this one entry is removed from the adapter, and only on
                            // success. The rest of the list is not reloaded.
                            val success =
                                if (model.file.isFile) FileUtils.deleteFile(model.file.absolutePath) else FileUtils.deleteDirectory(
                                    model.file.absolutePath
                                )
                            if (success) {
                                Toast.makeText(mActivity, "删除成功！", Toast.LENGTH_LONG)
                                    .show()
                                adapter.remove(model)
                                updateEmptyView()
                            } else {
                                Toast.makeText(mActivity, "删除失败！", Toast.LENGTH_LONG)
                                    .show()
                            }
                        }
                    })
                }
                popup.dismiss()
            }
        contentView.findViewById<View>(ViewIds.iv_item_rename).setOnClickListener(opListener)
        contentView.findViewById<View>(ViewIds.iv_item_suffix).setOnClickListener(opListener)
        contentView.findViewById<View>(ViewIds.iv_item_share).setOnClickListener(operationListener)
        contentView.findViewById<View>(ViewIds.iv_item_delete).setOnClickListener(operationListener)
        popup.showAtLocation(findViewById<View>(ViewIds.recycler_home), Gravity.CENTER, 0, 0)
    }

    /**
     * Splits the name at its last dot only when that dot is not the first character. So "a.b.pdf"
     * gives base "a.b" and extension "pdf", while ".nomedia" keeps the whole name as base and an
     * empty extension. Folder names that contain a dot are split the same way.
     */
    private inner class FileItemMenuListener(private val model: HomeFileModel, private val popupView: View, private val position: Int, private val window: PopupWindow) :
        View.OnClickListener {
        override fun onClick(v: View) {
            var fileExt = ""
            val dotIndex = model.fileName.lastIndexOf(".")
            var fileBase: String
            if (dotIndex > 0) {
                fileExt = model.fileName.substring(dotIndex + 1)
                fileBase = model.fileName.substring(0, dotIndex)
            } else {
                fileBase = model.fileName
            }
            if (v == popupView.findViewById<ImageView>(ViewIds.iv_item_rename)) {
                buildInputDialog("修改文件名", "请输入文件名", fileBase, RenameCallback(fileBase, fileExt))
            } else if (v == popupView.findViewById<ImageView>(ViewIds.iv_item_suffix)) {
                // Only files may have their extension changed. For a folder this shows a toast and
                // no dialog.
                if (!model.file.isFile) {
                    Toast.makeText(mActivity, "文件夹无后缀可修改！", Toast.LENGTH_LONG)
                        .show()
                } else {
                    buildInputDialog(
                        "修改文件后缀(后缀修改可能导致文件不可用！)",
                        "请输入文件后缀",
                        fileExt,
                        ExtensionCallback(fileExt, fileBase)
                    )
                }
            }
            window.dismiss()
        }

        // 内部类处理重命名
        private inner class RenameCallback(
            private val baseName: String,
            private val ext: String
        ) : TextInputCallback {
            override fun onConfirm(
                dialog: QMUIDialog,
                text: String
            ) {
                // Leaves the dialog open when the text is unchanged, because it returns before
                // dismiss.
                if (text == baseName) {
                    Toast.makeText(mActivity, "没任何做修改！", Toast.LENGTH_LONG)
                        .show()
                    return
                }
                // names without an extension (e.g. folders) get no trailing dot
                val newName = if (ext.isEmpty()) text else "$text.$ext"
                // FileUtils.renameFile returns the renamed File, or null when the rename fails.
                val newFile =
                    FileUtils.renameFile(model.file.absolutePath, model.file.parent!! + "/" + newName)
                if (newFile != null) {
                    model.fileName = newName
                    model.file = newFile
                    // Updates the row in place, then re-sorts, because the new name can move the
                    // entry. getItemPosition finds where the entry landed, and only a non-negative
                    // result triggers the scroll.
                    adapter.setData(position, model)
                    adapter.setList(sortFileList(adapter.data))
                    val index = adapter.getItemPosition(model)
                    if (index >= 0) {
                        findViewById<RecyclerView>(ViewIds.recycler_home).scrollToPosition(index)
                    }
                    Toast.makeText(mActivity, "修改成功！", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(mActivity, "修改失败！", Toast.LENGTH_LONG).show()
                }
                dialog.dismiss()
            }
        }

        // 内部类处理后缀修改
        private inner class ExtensionCallback(
            private val ext: String,
            private val baseName: String
        ) : TextInputCallback {
            override fun onConfirm(
                dialog: QMUIDialog,
                text: String
            ) {
                // As in RenameCallback, an unchanged value keeps the dialog open. Any non-empty
                // text is accepted as the new extension and joined to the base with a dot.
                if (text == ext) {
                    Toast.makeText(mActivity, "没任何做修改！", Toast.LENGTH_LONG)
                        .show()
                    return
                }
                val newName = "$baseName.$text"
                val newFile =
                    FileUtils.renameFile(model.file.absolutePath, model.file.parent!! + "/" + newName)
                if (newFile != null) {
                    model.fileName = newName
                    model.file = newFile
                    adapter.setData(position, model)
                    adapter.setList(sortFileList(adapter.data))
                    val index = adapter.getItemPosition(model)
                    if (index >= 0) {
                        findViewById<RecyclerView>(ViewIds.recycler_home).scrollToPosition(index)
                    }
                    Toast.makeText(mActivity, "修改成功！", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(mActivity, "修改失败！", Toast.LENGTH_LONG).show()
                }
                dialog.dismiss()
            }
        }
    }

    /**
     * Confirming with empty input shows the hint as a toast and leaves the dialog open. Non-empty
     * input goes to the callback, which is responsible for dismissing the dialog.
     */
    private fun buildInputDialog(
        title: String,
        hint: String,
        content: String,
        callback: TextInputCallback
    ) {
        val builder = QMUIDialog.EditTextDialogBuilder(mActivity)
        builder
            .setTitle(title)
            .setPlaceholder(hint)
            .setDefaultText(content)
            .addAction("取消",
                CancelRenameListener()
            )
            .addAction("确定",
                object : QMUIDialogAction.ActionListener {
                    override fun onClick(
                        dialog: QMUIDialog,
                        index: Int
                    ) {
                        val input = builder.editText.text.toString()
                        if (!TextUtils.isEmpty(input)) {
                            callback.onConfirm(dialog, input)
                        } else {
                            Toast.makeText(
                                mActivity,
                                hint,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                })
            .show()
    }

    /**
     * The confirm listener passed in must dismiss the dialog itself. Only the cancel action
     * dismisses here.
     */
    private fun showDeleteConfirm(listener: QMUIDialogAction.ActionListener) {
        QMUIDialog.MessageDialogBuilder(mActivity)
            .setMessage("确定删除选中文件或文件夹（包含文件夹里的内容）吗？")
            .addAction("取消",
                CancelDeleteListener()
            )
            .addAction("确定", listener)
            .show()
    }

    private fun showUnzipConfirm(model: HomeFileModel) {
        QMUIDialog.MessageDialogBuilder(mActivity)
            .setMessage("是否需要解压此文件？")
            .addAction("否",
                CancelUnzipListener()
            )
            .addAction("是",
                object : QMUIDialogAction.ActionListener {
                    override fun onClick(
                        dialog: QMUIDialog,
                        index: Int
                    ) {
                        dialog.dismiss()
                        // The base name is everything before the last dot, so "a.b.zip" unpacks
                        // into the sibling folder "a.b" next to the archive. Only a ".zip" ending,
                        // matched case-sensitively, continues past the check below.
                        val fileBase = model.fileName.substring(0, model.fileName.lastIndexOf("."))
                        if (model.fileName.substring(model.fileName.lastIndexOf(".")) != ".zip") {
                            Toast.makeText(
                                mActivity,
                                "暂不支持此类型解压！",
                                Toast.LENGTH_LONG
                            ).show()
                            return
                        }
                        showLoading("正在解压...")
                        val destDirStr = model.file.parent!! + "/" + fileBase
                        // ZipUtils.unzip runs off the UI thread. runOnUiThread brings the result
                        // back to show the toast, reload the folder so the new directory appears,
                        // and hide the loading view.
                        Thread {
                            val success = ZipUtils.unzip(model.file, destDirStr)
                            runOnUiThread {
                                Toast.makeText(
                                    mActivity,
                                    if (success) "解压成功！" else "解压失败",
                                    Toast.LENGTH_LONG
                                ).show()
                                adapter.setList(loadFiles())
                                hideLoading()
                            }
                        }.start()
                    }

                })
            .show()
    }

    /**
     * Called by buildInputDialog only with non-empty text. The implementation must dismiss the
     * dialog when it is finished.
     */
    private interface TextInputCallback {
        fun onConfirm(
            dialog: QMUIDialog,
            text: String
        )
    }

    /**
     * This and the two listeners below only dismiss their dialog. They perform no file operation.
     */
    private class CancelRenameListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    private class CancelDeleteListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    private class CancelUnzipListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }
}
