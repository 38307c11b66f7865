/*
 * Lists files of at least 20 MB found on external storage and deletes the ones the user checks.
 * initView builds the adapter and requests MANAGE_EXTERNAL_STORAGE; when it is granted, startScan
 * walks the storage tree on a background thread, then hands the result to the adapter on the UI
 * thread and calls updateButtons. Each resume rescans while the permission is held. The delete
 * button shows an interstitial ad only when something is checked, and onAdFinished then asks for
 * confirmation and deletes on a worker thread. All view lookups go through findViewCached, which
 * memoizes them in one shared map.
 */
package com.data.rabbit.two.activity;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.data.rabbit.two.R;
import com.data.rabbit.two.ViewIds;
import com.data.rabbit.two.ad.BaseAdActivity;
import com.data.rabbit.two.adapter.LargeFileAdapter;
import com.data.rabbit.two.entity.LargeFileModel;
import com.data.rabbit.two.util.FileUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class LargeFileCleanupActivity extends BaseAdActivity {
   /**
    * Assigned in initView; startScan, updateButtons, onAdFinished and onBtnClick all dereference
    * it, so initView must run before any of them.
    */
   private LargeFileAdapter adapter;
   /**
    * Created on the first findViewCached call and maps a view id to the View found for it.
    */
   private HashMap viewCache;

   /**
    * Bounds must be set because setCompoundDrawables, unlike the WithIntrinsicBounds variant,
    * draws nothing without them; a missing resource yields null, which leaves that drawable slot
    * empty.
    */
   private final Drawable getCheckDrawable(int resId) {
      Drawable drawable = ContextCompat.getDrawable(this, resId);
      if (drawable != null) {
         drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      }

      return drawable;
   }

   /**
    * Runs after every scan and every deletion, so with zero rows the empty message shows and the
    * select-all and delete buttons are disabled.
    */
   private final void updateButtons() {
      boolean hasFiles;
      if (this.adapter.getItemCount() > 0) {
         ((QMUIEmptyView)this.findViewCached(ViewIds.empty_view)).hide();
         hasFiles = true;
      } else {
         ((QMUIEmptyView)this.findViewCached(ViewIds.empty_view)).show(false, "暂无可清理的大文件", null, null, null);
         hasFiles = false;
      }

      ((QMUIAlphaTextView)this.findViewCached(ViewIds.qtv_all_check)).setEnabled(hasFiles);
      ((QMUIAlphaImageButton)this.findViewCached(ViewIds.qib_delete)).setEnabled(hasFiles);
   }

   private final void startScan() {
      // Each scan fills a list of its own, so a scan started on a later resume neither clears nor
      // adds to the list that the adapter shows or that an earlier scan still fills.
      final ArrayList<LargeFileModel> largeFiles = new ArrayList<>();
      (new Thread(new Runnable() {
         @Override
         public final void run() {
            // The whole external storage tree is walked here, off the UI thread; the adapter is
            // touched only inside runOnUiThread.
            LargeFileCleanupActivity.this.scanDirectory(Environment.getExternalStorageDirectory(), largeFiles);
            LargeFileCleanupActivity.this.runOnUiThread(new Runnable() {
               @Override
               public final void run() {
                  LargeFileCleanupActivity.this.adapter.setNewInstance(largeFiles);
                  LargeFileCleanupActivity.this.updateButtons();
               }
            });
         }
      })).start();
   }

   /**
    * The button opens the system permission page; after the user returns, onPageResume checks the
    * permission again and scans if it is now granted.
    */
   private final void showPermissionHint() {
      ((QMUIEmptyView)this.findViewCached(ViewIds.empty_view)).show(false, "未授予访问存储权限，无法访问本地存储！", "", "去授权", new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            XXPermissions.startPermissionActivity(LargeFileCleanupActivity.this, "android.permission.MANAGE_EXTERNAL_STORAGE");
         }
      });
   }

   // Recursively collects visible files of at least 20 MB
   private final void scanDirectory(File dir, ArrayList<LargeFileModel> largeFiles) {
      // list() returns null for a path that is not a readable directory, so such entries and empty
      // directories both end the walk here.
      String[] names = dir.list();
      if (names != null && names.length != 0) {
         for (String name : names) {
            File file = new File(dir.getAbsolutePath(), name);
            // Both the platform hidden flag and a leading dot exclude an entry, and an excluded
            // directory is not descended into.
            if (!file.isHidden()) {
               if (!name.startsWith(".")) {
                  if (file.isDirectory()) {
                     // Recursion depth equals the directory nesting depth under the storage root.
                     this.scanDirectory(file, largeFiles);
                  } else {
                     long length = file.length();
                     // 20971520 is 20 × 1024 × 1024; a 20,000,000-byte file falls below it and is
                     // skipped, while a file of exactly 20971520 bytes is kept.
                     if (length >= 20971520) {
                        LargeFileModel model = new LargeFileModel();
                        model.setName(name);
                        model.setPath(file.getAbsolutePath());
                        // The size is kept only as formatted text, so rows show a string and never
                        // the raw byte count.
                        model.setSize(FileUtils.formatFileSize(length));
                        largeFiles.add(model);
                     }
                  }
               }
            }
         }
      }
   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_large_file_cleanup;
   }

   /**
    * A null result from findViewById is stored too, but get then returns null again, so that id is
    * looked up afresh on each call.
    */
   public View findViewCached(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   protected void initView() {
      ((QMUITopBarLayout)this.findViewCached(ViewIds.topbar)).setTitle("大文件清理");
      ((QMUITopBarLayout)this.findViewCached(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            LargeFileCleanupActivity.this.finish();
         }
      });
      // Starts empty; rows appear only once a scan finishes.
      LargeFileAdapter largeFileAdapter = new LargeFileAdapter(new ArrayList<>());
      largeFileAdapter.setSelectionListener(new LargeFileAdapter.OnSelectionChangedListener() {
         @Override
         public final void onSelectionChanged(boolean isAllSelected) {
            TextView allCheck = (QMUIAlphaTextView)LargeFileCleanupActivity.this.findViewCached(ViewIds.qtv_all_check);
            allCheck.setSelected(isAllSelected);
            if (((TextView)LargeFileCleanupActivity.this.findViewCached(ViewIds.qtv_all_check)).isSelected()) {
               ((TextView)LargeFileCleanupActivity.this.findViewCached(ViewIds.qtv_all_check)).setCompoundDrawables(null, LargeFileCleanupActivity.this.getCheckDrawable(R.mipmap.ic_all_check_t), null, null);
            } else {
               ((TextView)LargeFileCleanupActivity.this.findViewCached(ViewIds.qtv_all_check)).setCompoundDrawables(null, LargeFileCleanupActivity.this.getCheckDrawable(R.mipmap.ic_all_check_f), null, null);
            }

         }
      });
      this.adapter = largeFileAdapter;
      RecyclerView recyclerView = (RecyclerView)this.findViewCached(ViewIds.recycler_large_file);
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      recyclerView.setAdapter(this.adapter);

      XXPermissions request = XXPermissions.with(this);
      request.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
      request.request(new OnPermissionCallback() {
         @Override
         public void onGranted(List<String> permissions, boolean allGranted) {
            if (allGranted) {
               LargeFileCleanupActivity.this.startScan();
            } else {
               LargeFileCleanupActivity.this.showPermissionHint();
            }

         }

         @Override
         public void onDenied(List<String> permissions, boolean doNotAskAgain) {
            LargeFileCleanupActivity.this.showPermissionHint();
         }
      });
      this.showAdOrProceed();
      this.showBannerAd((FrameLayout)this.findViewCached(ViewIds.banner_container));
   }

   @Override
   protected void onPageResume() {
      super.onPageResume();
      // A grant made in initView can therefore start a second scan on the first resume; whichever
      // scan finishes last sets the adapter's list.
      if (XXPermissions.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
         this.startScan();
      }
   }

   // Asks for confirmation, then deletes the checked files on a worker thread
   @Override
   protected void onAdFinished() {
      ((QMUITopBarLayout)this.findViewCached(ViewIds.topbar)).post(new Runnable() {
         @Override
         public final void run() {
            QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(LargeFileCleanupActivity.this);
            // The count is read when the dialog is built, so it reflects the selection at that
            // moment.
            builder.setMessage("确定删除这" + LargeFileCleanupActivity.this.adapter.getSelectedItems().size() + "个文件吗？");
            builder.addAction("取消", new QMUIDialogAction.ActionListener() {
               @Override
               public final void onClick(QMUIDialog dialog, int index) {
                  dialog.dismiss();
               }
            });
            builder.addAction("确定", new QMUIDialogAction.ActionListener() {
               @Override
               public final void onClick(QMUIDialog dialog, int index) {
                  dialog.dismiss();
                  LargeFileCleanupActivity.this.showLoading("正在删除...");
                  (new Thread(new Runnable() {
                     @Override
                     public final void run() {
                        boolean allDeleted = true;
                        // Each file is deleted on this worker thread, while its row removal is
                        // posted to the UI thread one file at a time.
                        for (final LargeFileModel model : LargeFileCleanupActivity.this.adapter.getSelectedItems()) {
                           // A file that stays keeps its row, and the tip tells of the failure.
                           if (!FileUtils.deleteFile(model.getPath())) {
                              allDeleted = false;
                              continue;
                           }
                           LargeFileCleanupActivity.this.runOnUiThread(new Runnable() {
                              @Override
                              public final void run() {
                                 LargeFileCleanupActivity.this.adapter.remove(model);
                              }
                           });
                        }

                        // Emptying the selection list after the loop means a file that failed to
                        // delete keeps its row but is no longer counted as selected.
                        LargeFileCleanupActivity.this.adapter.getSelectedItems().clear();
                        // One failed deletion is enough to pick the failure tip, even if every
                        // other file was removed.
                        final String tip = allDeleted ? "删除成功~" : "删除失败（部分或全部）！";
                        LargeFileCleanupActivity.this.runOnUiThread(new Runnable() {
                           @Override
                           public final void run() {
                              LargeFileCleanupActivity.this.hideLoading();
                              LargeFileCleanupActivity.this.showTip((QMUITopBarLayout)LargeFileCleanupActivity.this.findViewCached(ViewIds.topbar), tip);
                              ((TextView)LargeFileCleanupActivity.this.findViewCached(ViewIds.qtv_all_check)).setCompoundDrawables(null, LargeFileCleanupActivity.this.getCheckDrawable(R.mipmap.ic_all_check_f), null, null);
                              // If every row was removed, this shows the empty message and
                              // disables both buttons.
                              LargeFileCleanupActivity.this.updateButtons();
                           }
                        });
                     }
                  })).start();
               }
            });
            builder.show();
         }
      });
   }

   /**
    * Routes a click by comparing the clicked view with the cached select-all and delete views; any
    * other view does nothing.
    */
   public final void onBtnClick(View v) {
      if (v.equals((QMUIAlphaTextView)this.findViewCached(ViewIds.qtv_all_check))) {
         TextView allCheck = (QMUIAlphaTextView)this.findViewCached(ViewIds.qtv_all_check);
         // Flips the label's selected state first, then checks or unchecks every row to match it
         // and swaps the icon.
         allCheck.setSelected(!allCheck.isSelected());
         int iconRes;
         if (allCheck.isSelected()) {
            this.adapter.selectAll(true);
            iconRes = R.mipmap.ic_all_check_t;
         } else {
            this.adapter.selectAll(false);
            iconRes = R.mipmap.ic_all_check_f;
         }

         ((TextView)this.findViewCached(ViewIds.qtv_all_check)).setCompoundDrawables(null, this.getCheckDrawable(iconRes), null, null);
      } else if (v.equals((QMUIAlphaImageButton)this.findViewCached(ViewIds.qib_delete))) {
         // The ad is shown only when something is checked, and the deletion itself continues in
         // onAdFinished; an empty selection just shows an error tip.
         if (!this.adapter.getSelectedItems().isEmpty()) {
            this.showInterstitialAd();
         } else {
            this.showErrorTip((QMUITopBarLayout)this.findViewCached(ViewIds.topbar), "未选择文件！");
         }
      }
   }
}
