/*
 * Lets the user tick phone entries from the device contacts and send the ticked ones to another
 * device. initView asks for contacts access. Once access is granted, loadContacts reads phone rows
 * on a worker thread into allContacts and selectedContacts, which are both keyed by display name.
 * renderContactGroups then builds one checkbox row per entry on the UI thread, and row clicks move
 * entries in and out of selectedContacts. The top bar's done button opens ScanActivity; when it
 * returns an address, uploadSelected serializes selectedContacts to JSON for TransferState.upload
 * and shows the outcome in a dialog that closes the screen. The two maps are shared between
 * threads and guarded by the activity's own monitor.
 */
package com.data.rabbit.two.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.data.rabbit.two.R;
import com.data.rabbit.two.ViewIds;
import com.data.rabbit.two.base.BaseActivity;
import com.data.rabbit.two.entity.ContactsModel;
import com.data.rabbit.two.util.TransferState;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import kotlin.jvm.internal.Intrinsics;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PickerContactsActivity extends BaseActivity {
    /**
     * Every phone entry read so far, grouped under its display name. In this class entries are
     * only added here, and a later load appends a row only when its model is not already in that
     * name's list, so repeated loads do not duplicate entries.
     */
    private final HashMap<String, ArrayList<ContactsModel>> allContacts = new HashMap();
    /**
     * The ticked entries, in the same shape as allContacts; this map is what gets serialized and
     * sent. Lists are created holding one model, and a name's key is removed once its list
     * empties, so isEmpty means nothing is ticked.
     */
    private final HashMap<String, ArrayList<ContactsModel>> selectedContacts = new HashMap();
    /**
     * Created on the first findViewCached call; maps view ids to looked-up views.
     */
    private HashMap viewCache;

    /**
     * These static accessors let the anonymous listeners and runnables below call the activity's
     * private methods and reach its private maps and the inherited mActivity.
     */
    public static final void callLaunchScanner(PickerContactsActivity pickerContactsActivity) {
        pickerContactsActivity.launchScanner();
    }

    public static final HashMap getSelectedContacts(PickerContactsActivity pickerContactsActivity) {
        return pickerContactsActivity.selectedContacts;
    }

    public static final HashMap getAllContacts(PickerContactsActivity pickerContactsActivity) {
        return pickerContactsActivity.allContacts;
    }

    public static final Context getContext(PickerContactsActivity pickerContactsActivity) {
        return pickerContactsActivity.mActivity;
    }

    public static final void callHideProgress(PickerContactsActivity pickerContactsActivity) {
        pickerContactsActivity.hideLoading();
    }

    public static final void callLoadContacts(PickerContactsActivity pickerContactsActivity) {
        pickerContactsActivity.loadContacts();
    }

    public static final void callShowPermissionPrompt(PickerContactsActivity pickerContactsActivity) {
        pickerContactsActivity.showPermissionPrompt();
    }

    public static final void callUploadSelected(PickerContactsActivity pickerContactsActivity) {
        pickerContactsActivity.uploadSelected();
    }

    public static final void callRenderContactGroups(PickerContactsActivity pickerContactsActivity) {
        pickerContactsActivity.renderContactGroups();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picker_contacts;
    }

    private final void launchScanner() {
        // With nothing ticked, only a toast is shown and the scanner is not opened.
        if (this.selectedContacts.isEmpty()) {
            Toast.makeText(this, "请选择联系人！", Toast.LENGTH_SHORT).show();
        } else {
            // The handler uploads only after a scan returns an address; leaving the scanner
            // without one sends nothing. A fixed key lets a click register it after the start.
            getActivityResultRegistry().register("launchScanner", new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {

                @Override
                public final void onActivityResult(ActivityResult result) {
                    Intrinsics.checkNotNullParameter(result, "it");
                    // Only RESULT_OK with a non-empty ipAddress extra goes on to the upload.
                    // ScanActivity sets that extra only for text that matches its address pattern,
                    // and a screen finished without setResult reports RESULT_CANCELED, so backing
                    // out of the scan sends nothing.
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        Intent data = result.getData();
                        Intrinsics.checkNotNull(data);
                        String stringExtra = data.getStringExtra("ipAddress");
                        if (stringExtra != null && stringExtra.length() != 0) {
                            TransferState.ipAddress = stringExtra;
                            PickerContactsActivity.callUploadSelected(PickerContactsActivity.this);
                        }
                    }
                }
            }).launch(new Intent(this, ScanActivity.class));
        }
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle("选择联系人");
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                PickerContactsActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addRightTextButton("完成", R.id.top_bar_right_text).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // The done button goes through launchScanner, which refuses to open the scanner
                // while nothing is ticked.
                PickerContactsActivity.callLaunchScanner(PickerContactsActivity.this);
            }
        });
        // Read and write contacts access are requested together.
        XXPermissions permissionRequest = XXPermissions.with(this);
        permissionRequest.permission("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        permissionRequest.request(new OnPermissionCallback() {

            @Override
            public void onGranted(List<String> list, boolean z) {
                // The flag reports whether every requested permission was granted; contacts load
                // only then, and a partial grant shows the same retry prompt as a denial.
                if (z) {
                    PickerContactsActivity.callLoadContacts(PickerContactsActivity.this);
                } else {
                    PickerContactsActivity.callShowPermissionPrompt(PickerContactsActivity.this);
                }
            }

            @Override
            public void onDenied(List<String> list, boolean z) {
                // The library's default onDenied runs first, then the prompt with the settings
                // button is shown.
                OnPermissionCallback.super.onDenied(list, z);
                PickerContactsActivity.callShowPermissionPrompt(PickerContactsActivity.this);
            }
        });
    }

    @Override
    protected void onPageResume() {
        super.onPageResume();
        // Runs on each resume once both permissions are held, which also picks up access granted
        // from the settings page the prompt opens. loadContacts merges into the existing maps, so
        // a reload after the one from initView adds only rows not seen before.
        if (XXPermissions.isGranted(this, "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS")) {
            loadContacts();
        }
    }

    /**
     * Builds the click handler for one row. The row's checkbox is not clickable itself, so this
     * handler flips it and mirrors the new state into selectedContacts.
     */
    private final View.OnClickListener createItemClickListener(final CheckBox checkBox, final ContactsModel model) {
        return new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // The maps are also changed by loadContacts on its worker thread, under the same lock.
                synchronized (PickerContactsActivity.this) {
                    checkBox.setChecked(!checkBox.isChecked());
                    // Ticked: the model is appended to its name's list, and the list is created on
                    // first use.
                    if (checkBox.isChecked()) {
                        if (!PickerContactsActivity.getSelectedContacts(PickerContactsActivity.this).containsKey(model.getName())) {
                            Map selectedContacts = PickerContactsActivity.getSelectedContacts(PickerContactsActivity.this);
                            String name = model.getName();
                            Intrinsics.checkNotNullExpressionValue(name, "model.name");
                            selectedContacts.put(name, new ArrayList());
                        }
                        Object obj = PickerContactsActivity.getSelectedContacts(PickerContactsActivity.this).get(model.getName());
                        Intrinsics.checkNotNull(obj);
                        ((ArrayList) obj).add(model);
                        return;
                    }
                    // Unticked: the model is removed, and the name's key is dropped when that
                    // empties the list. Example: a name with two numbers, both ticked, keeps its
                    // key after one is unticked (one left) and loses it after the second, so
                    // launchScanner then sees no selection.
                    ArrayList arrayList = (ArrayList) PickerContactsActivity.getSelectedContacts(PickerContactsActivity.this).get(model.getName());
                    if (arrayList != null) {
                        arrayList.remove(model);
                    }
                    Object obj2 = PickerContactsActivity.getSelectedContacts(PickerContactsActivity.this).get(model.getName());
                    if (obj2 != null && ((ArrayList) obj2).isEmpty()) {
                        PickerContactsActivity.getSelectedContacts(PickerContactsActivity.this).remove(model.getName());
                    }
                }
            }
        };
    }

    /**
     * Reads every phone data row on a new thread. Each row is merged into allContacts and, if no
     * earlier load had it, into selectedContacts; then the list refresh is posted to the UI
     * thread.
     */
    private final void loadContacts() {
        new Thread(new Runnable() {

            @Override
            public final void run() {
                // display_name groups the rows, data1 becomes each row's shown and sent content,
                // and mimetype is stored on the model.
                String[] strArr = {"display_name", "data1", "name_raw_contact_id", "mimetype"};
                ContentResolver contentResolver = PickerContactsActivity.this.getContentResolver();
                Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                Cursor query = contentResolver.query(uri, strArr, null, null, null);
                // When the query returns no cursor, nothing below runs, so neither the list nor
                // the empty-state message is updated.
                if (query != null) {
                    // The row handler changes the maps on the UI thread, under the same lock.
                    synchronized (PickerContactsActivity.this) {
                        while (query.moveToNext()) {
                            ContactsModel contactsModel = new ContactsModel();
                            contactsModel.setName(query.getString(query.getColumnIndex("display_name")));
                            String string = query.getString(query.getColumnIndex("data1"));
                            Intrinsics.checkNotNullExpressionValue(string, "mCursor.getString(mCurso…ER\n                    ))");
                            // Spaces are stripped before storing, so "555 0100" is kept, shown and
                            // sent as "5550100".
                            contactsModel.setContent(string.replace(" ", ""));
                            contactsModel.setMimeType(query.getString(query.getColumnIndex("mimetype")));
                            // A contact loaded before keeps the tick the user gave it.
                            ArrayList loaded = (ArrayList) PickerContactsActivity.getAllContacts(PickerContactsActivity.this).get(contactsModel.getName());
                            // Computed before the model is inserted below. Checked afterwards, it
                            // would find the model just added, so every row would count as known
                            // and nothing new would ever be selected. It is also true for a row
                            // repeated earlier in the same query.
                            boolean known = loaded != null && loaded.contains(contactsModel);
                            // A name already present gets the model appended only if its list
                            // lacks it; a new name starts a one-element list.
                            if (PickerContactsActivity.getAllContacts(PickerContactsActivity.this).containsKey(contactsModel.getName())) {
                                Object obj = PickerContactsActivity.getAllContacts(PickerContactsActivity.this).get(contactsModel.getName());
                                Intrinsics.checkNotNull(obj);
                                if (!((ArrayList) obj).contains(contactsModel)) {
                                    ArrayList arrayList2 = (ArrayList) PickerContactsActivity.getAllContacts(PickerContactsActivity.this).get(contactsModel.getName());
                                    if (arrayList2 != null) {
                                        arrayList2.add(contactsModel);
                                    }
                                }
                            } else {
                                ArrayList arrayList = new ArrayList();
                                arrayList.add(contactsModel);
                                Map allContacts = PickerContactsActivity.getAllContacts(PickerContactsActivity.this);
                                String name = contactsModel.getName();
                                Intrinsics.checkNotNullExpressionValue(name, "model.name");
                                allContacts.put(name, arrayList);
                            }
                            if (known) {
                                continue;
                            }
                            // every newly loaded contact also starts out selected
                            if (PickerContactsActivity.getSelectedContacts(PickerContactsActivity.this).containsKey(contactsModel.getName())) {
                                Object obj2 = PickerContactsActivity.getSelectedContacts(PickerContactsActivity.this).get(contactsModel.getName());
                                Intrinsics.checkNotNull(obj2);
                                if (!((ArrayList) obj2).contains(contactsModel)) {
                                    ArrayList arrayList3 = (ArrayList) PickerContactsActivity.getSelectedContacts(PickerContactsActivity.this).get(contactsModel.getName());
                                    if (arrayList3 != null) {
                                        arrayList3.add(contactsModel);
                                    }
                                }
                            } else {
                                ArrayList arrayList4 = new ArrayList();
                                arrayList4.add(contactsModel);
                                Map selectedContacts = PickerContactsActivity.getSelectedContacts(PickerContactsActivity.this);
                                String name = contactsModel.getName();
                                Intrinsics.checkNotNullExpressionValue(name, "model.name");
                                selectedContacts.put(name, arrayList4);
                            }
                        }
                    }
                    query.close();
                    // Views may only be touched on the UI thread, so the empty-state choice and
                    // the rebuild are posted there after the cursor is closed.
                    PickerContactsActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public final void run() {
                            // An empty map after the load shows the no-contacts message instead of
                            // the list.
                            if (!PickerContactsActivity.getAllContacts(PickerContactsActivity.this).isEmpty()) {
                                ((QMUIEmptyView) PickerContactsActivity.this.findViewCached(ViewIds.emptyView)).hide();
                                PickerContactsActivity.callRenderContactGroups(PickerContactsActivity.this);
                            } else {
                                ((QMUIEmptyView) PickerContactsActivity.this.findViewCached(ViewIds.emptyView)).show(false, "暂无联系人！", null, null, null);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Shows the no-permission message in the empty view with a button that opens the settings page
     * for both contacts permissions. On return, onPageResume loads the contacts if access was
     * granted there.
     */
    private final void showPermissionPrompt() {
        ((QMUIEmptyView) findViewCached(ViewIds.emptyView)).show(false, "未授予访问联系人权限，无法选择联系人", "", "去授权", new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                XXPermissions.startPermissionActivity(PickerContactsActivity.this, "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
            }
        });
    }

    /**
     * Synchronized on the activity, the same lock the loader and the row handler hold, so the JSON
     * snapshot is taken while neither is changing the maps. Gson writes the map as a JSON object
     * keyed by display name, whose values are arrays of the serialized models.
     */
    private final synchronized void uploadSelected() {
        final String json = new Gson().toJson(this.selectedContacts);
        // The loading overlay stays up until one of the upload callbacks hides it.
        showLoading("发送中...");
        new Thread(new Runnable() {

            @Override
            public final void run() {
                // The upload runs on its own thread, and each callback goes back through
                // runOnUiThread before it touches views.
                TransferState.upload(json, new TransferState.UploadCallback() {

                    @Override
                    public void onFailure() {
                        PickerContactsActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public final void run() {
                                PickerContactsActivity.callHideProgress(PickerContactsActivity.this);
                                // Failure and success end the same way: a dialog that neither back
                                // nor an outside touch can dismiss, whose single button closes it
                                // and finishes the activity.
                                QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(PickerContactsActivity.getContext(PickerContactsActivity.this));
                                builder.setMessage("发送失败！请检查两台设备是否在同一网络下！");
                                builder.addAction("知道了", new QMUIDialogAction.ActionListener() {

                                    @Override
                                    public final void onClick(QMUIDialog dialog, int index) {
                                        dialog.dismiss();
                                        PickerContactsActivity.this.finish();
                                    }
                                });
                                builder.setCancelable(false);
                                builder.setCanceledOnTouchOutside(false);
                                builder.show();
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        PickerContactsActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public final void run() {
                                PickerContactsActivity.callHideProgress(PickerContactsActivity.this);
                                // Same flow as the failure branch, with the completion message.
                                QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(PickerContactsActivity.getContext(PickerContactsActivity.this));
                                builder.setMessage("发送完成~");
                                builder.addAction("知道了", new QMUIDialogAction.ActionListener() {

                                    @Override
                                    public final void onClick(QMUIDialog dialog, int index) {
                                        dialog.dismiss();
                                        PickerContactsActivity.this.finish();
                                    }
                                });
                                builder.setCancelable(false);
                                builder.setCanceledOnTouchOutside(false);
                                builder.show();
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * One section per display name, headed by that name, with one row per entry showing its
     * content. Runs on the UI thread after every load and replaces the groups of the last one.
     */
    private final synchronized void renderContactGroups() {
        ((QMUIGroupListView) findViewCached(ViewIds.groupListView)).removeAllViews();
        // 16 dp converted to pixels, used as the width and height of each section's left icon.
        int padding = QMUIDisplayHelper.dp2px(this, 16);
        // Sections follow HashMap iteration order, which is neither load order nor alphabetical.
        for (Map.Entry<String, ArrayList<ContactsModel>> entry : this.allContacts.entrySet()) {
            final QMUIGroupListView.Section section = QMUIGroupListView.newSection(this);
            section.setTitle(entry.getKey());
            section.setLeftIconSize(padding, padding);
            for (ContactsModel next : entry.getValue()) {
                // Each row shows the entry's content; the name appears only as the section title.
                QMUICommonListItemView item = ((QMUIGroupListView) findViewCached(ViewIds.groupListView)).createItemView(next.getContent());
                Intrinsics.checkNotNullExpressionValue(item, "item");
                item.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM);
                CheckBox checkBox = new CheckBox(this);
                // Ticked when the contact is in selectedContacts, where loadContacts puts each new
                // contact and the row handler keeps the user's ticks.
                ArrayList<ContactsModel> picked = this.selectedContacts.get(next.getName());
                checkBox.setChecked(picked != null && picked.contains(next));
                // The checkbox is display-only. Clicks go to the row, and the listener from
                // createItemClickListener toggles the box.
                checkBox.setClickable(false);
                checkBox.clearFocus();
                checkBox.setBackgroundColor(Color.TRANSPARENT);
                item.addAccessoryCustomView(checkBox);
                section.addItemView(item, createItemClickListener(checkBox, next));
            }
            // This method is called on the UI thread, where runOnUiThread runs the action at once,
            // so each section is added before the next one is built.
            runOnUiThread(new Runnable() {

                @Override
                public final void run() {
                    section.addTo((QMUIGroupListView) PickerContactsActivity.this.findViewCached(ViewIds.groupListView));
                }
            });
        }
    }

    /**
     * Looks a view up once per id and reuses it. A null lookup is stored too, but it reads back as
     * a miss, so the next call searches again.
     */
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(i, findViewById);
        return findViewById;
    }
}
