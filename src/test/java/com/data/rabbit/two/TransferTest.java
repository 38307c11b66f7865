package com.data.rabbit.two;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.data.rabbit.two.activity.PickerContactsActivity;
import com.data.rabbit.two.ad.AdSdkInitializer;
import com.data.rabbit.two.activity.PickerMediaActivity;
import com.data.rabbit.two.activity.ScanActivity;
import com.data.rabbit.two.activity.SendMiddleActivity;
import com.data.rabbit.two.activity.TransMidActivity;
import com.data.rabbit.two.activity.TransmissionActivity;
import com.data.rabbit.two.activity.WaitingConnectionActivity;
import com.data.rabbit.two.entity.MediaModel;
import com.data.rabbit.two.entity.TransmissionStatusModel;
import com.data.rabbit.two.entity.event.TransmissionType;
import com.data.rabbit.two.util.TransferState;
import com.king.zxing.util.CodeUtils;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** J15-J20: phone-to-phone transfer, both phones in this process on loopback. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    /** The loopback broadcast address: the system lets no TCP connection reach anyone there. */
    private static final String NOBODY = "127.255.255.255";
    /**
     * Cast to App because the checks need getDownloadDir.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * Every controller opened in a test, so tearDown can end each screen's lifecycle.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // ContactsContract URIs under this authority now reach FakeContacts for the rest of the
        // test.
        Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts");
        AdSdkInitializer.initWithCallback(null);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // Screens are destroyed before the static state is cleared below.
            controller.pause().stop().destroy();
        }
        // A later test's scanner sees no picture unless it calls cameraSees again.
        System.clearProperty("camera.picture");
        TransferState.mediaList.clear();
        // A non-empty targetAddress or a receiveState of 1 makes the switch page refuse, as
        // switchPageBusyChecks shows, so leftovers would change later tests.
        TransferState.targetAddress = "";
        TransferState.statusMap.clear();
        TransferState.receiveLog.setLength(0);
        TransferState.receiveState = 0;
        TransferState.transmissionType = 0;
        TransferState.ipAddress = null;
    }

    /** Wi-Fi at 127.0.0.1, a receiver page and a sender: files and contacts cross over. */
    @Test
    public void wholeRun() throws Exception {
        // The Wi-Fi address is loopback, where both ends of this run live in one process.
        wifiAt("127.0.0.1");
        grant("android.permission.MANAGE_EXTERNAL_STORAGE", "android.permission.CAMERA",
                "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        // A file of 200,000 bytes and one of 10, so both a large and a tiny file must arrive
        // intact.
        File big = hostFile("big.jpg", 200_000);
        File small = hostFile("small.jpg", 10);
        addContact("Ann", "123");
        WaitingConnectionActivity receiver = open(WaitingConnectionActivity.class, null);
        // The receiver's QR bitmap is saved as the camera picture, so a later scan reads the
        // receiver's own code.
        cameraSees(((BitmapDrawable) ((ImageView) receiver.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap());

        SendMiddleActivity send = open(SendMiddleActivity.class, null);
        send.findViewById(R.id.send_image).performClick();
        // next(send) takes the picker intent the click started; answering it with the two picks
        // stands for the user's choice.
        shadowOf(send).receiveResult(next(send), Activity.RESULT_OK,
                new Intent().putExtra("pickerMedia", picks(big, small)));
        // The pick result made the sender start a scan; scan runs it on the saved code and returns
        // its result.
        scan(send);
        // The intent the sender started after the scan result opens the sending page, which runs
        // the transfer.
        open(TransmissionActivity.class, next(send));
        Host.waitFor(() -> Host.inDialog("发送完成！") != null);
        File downloads = new File(app.getDownloadDir());
        // Bytes are compared in full; the received copies keep their names in the app's download
        // folder.
        assertArrayEquals(Files.readAllBytes(big.toPath()), Files.readAllBytes(new File(downloads, "big.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(small.toPath()), Files.readAllBytes(new File(downloads, "small.jpg").toPath()));

        PickerContactsActivity contacts = open(PickerContactsActivity.class, null);
        // Contacts load in the background; the one contact, Ann, starts ticked.
        Host.waitFor(() -> ticked(contacts) == 1);
        // The top bar's right text is the done action; it starts a scan, which reads the same
        // receiver code.
        contacts.findViewById(R.id.top_bar_right_text).performClick();
        scan(contacts);
        Host.waitFor(() -> Host.inDialog("发送完成~") != null);
        // 2 because Ann/123 was already in the provider and the receiver adds another row with the
        // same name and number.
        assertEquals(2, phones("Ann", "123"));
        String log = ((TextView) receiver.findViewById(R.id.tv_waiting_connection)).getText().toString();
        // Both the file arrival and the added contact must appear in the receiver's log view.
        assertTrue(log, log.contains("接收完成：" + new File(downloads, "small.jpg").getAbsolutePath()));
        assertTrue(log, log.contains("已添加联系人：Ann"));
    }

    /** J15: the hotspot notice, contacts, and a video pick whose scan is left without an address. */
    @Test
    public void sendChoice() {
        SendMiddleActivity send = open(SendMiddleActivity.class, null);
        // The network notice is shown as soon as the page opens and is dismissed next.
        assertNotNull(Host.inDialog("请在同一网络下传输数据"));
        Host.tapInDialog("确认");
        send.findViewById(R.id.send_contacts).performClick();
        assertEquals(PickerContactsActivity.class.getName(), next(send).getComponent().getClassName());
        send.findViewById(R.id.send_video).performClick();
        Intent picker = next(send);
        assertEquals(PickerMediaActivity.class.getName(), picker.getComponent().getClassName());
        // The video button opens the media picker with type 2.
        assertEquals(2, picker.getIntExtra("type", 0));
        shadowOf(send).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("pickerMedia", picks(hostFile("v.mp4", 5))));
        // A pick result makes the page start a scan straight away.
        Intent scan = next(send);
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // A cancelled scan returns no data.
        shadowOf(send).receiveResult(scan, Activity.RESULT_CANCELED, null);
        // No address, so no sending page is started and the page stays open.
        assertNull(next(send));
        assertFalse(send.isFinishing());
    }

    /** J16: the prompt, then (granted in settings) grouped by name, all ticked; untick / tick. */
    @Test
    public void contactsPicker() {
        addContact("Ann", "123");
        addContact("Ann", "456");
        addContact("Bob", "789");
        // Built here rather than by open because the controller is needed to pause and resume; it
        // is still added so tearDown ends it.
        ActivityController<PickerContactsActivity> page = Robolectric.buildActivity(PickerContactsActivity.class).setup();
        opened.add(page);
        PickerContactsActivity contacts = page.get();
        assertNotNull(Host.findText(contacts.findViewById(R.id.emptyView), "未授予访问联系人权限，无法选择联系人"));
        grant("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        // Pausing and resuming after the grant is what reloads the list.
        page.pause().resume();
        // Three checkboxes, one per number, all ticked, while the name Ann shows only once.
        Host.waitFor(() -> ticked(contacts) == 3);
        assertEquals(1, views(contacts.findViewById(R.id.groupListView), TextView.class).stream()
                .filter(t -> "Ann".contentEquals(t.getText())).count());
        for (QMUICommonListItemView row : views(contacts.findViewById(R.id.groupListView), QMUICommonListItemView.class)) {
            // Each row click toggles its box, so all three go from ticked to unticked.
            row.performClick();
        }
        assertEquals(0, ticked(contacts));
        View done = contacts.findViewById(R.id.top_bar_right_text);
        done.performClick();
        // Done with nothing ticked shows a toast and starts nothing.
        assertEquals("请选择联系人！", ShadowToast.getTextOfLatestToast());
        assertNull(next(contacts));
        // back on the page: loaded again, each listed once, the unticks kept, a new contact ticked
        addContact("Cid", "321");
        // After this resume there must be 4 boxes, not 7: Ann 123, Ann 456 and Bob stay unticked
        // and only the new Cid is ticked.
        page.pause().resume();
        Host.waitFor(() -> views(contacts.findViewById(R.id.groupListView), CheckBox.class).size() == 4);
        assertEquals(1, ticked(contacts));
        for (QMUICommonListItemView row : views(contacts.findViewById(R.id.groupListView), QMUICommonListItemView.class)) {
            // Clicking every row toggles again: the three unticked become ticked and Cid becomes
            // unticked, which gives 3.
            row.performClick();
        }
        assertEquals(3, ticked(contacts));
        done.performClick();
        // With some contacts ticked, done starts the scan.
        assertEquals(ScanActivity.class.getName(), next(contacts).getComponent().getClassName());
    }

    /** J17: without camera permission the dialog; a code that is no IPv4 address is refused once. */
    @Test
    public void scanChecksTheAddress() throws Exception {
        ScanActivity denied = open(ScanActivity.class, null);
        Host.tapInDialog("取消");
        // Cancelling the permission dialog closes the scanner.
        assertTrue(denied.isFinishing());

        grant("android.permission.CAMERA");
        // The last group, 256, lies outside 0 to 255, so the code holds no valid IPv4 address.
        cameraSees(CodeUtils.createQRCode("192.168.1.256", 400, Color.BLACK));
        ScanActivity scan = open(ScanActivity.class, null);
        Host.waitFor(() -> "未识别的设备！".equals(ShadowToast.getTextOfLatestToast()));
        Host.idle();
        // Even after further idling, the same code has produced only one toast.
        assertEquals("the code is handled once", 1, ShadowToast.shownToastCount());
        // The page stays open so another code can be scanned.
        assertFalse(scan.isFinishing());
    }

    /** J18: a send where nothing listens fails its row and the batch, and is then over. */
    @Test
    public void sendToNobodyFails() {
        // The intent carries the picks and an address where no connection can succeed, so the send
        // starts from the extras and fails.
        Intent intent = new Intent(app, TransmissionActivity.class).putExtra("transmissionType", 1)
                .putExtra("transmissionData", picks(hostFile("a.jpg", 100))).putExtra("transmissionAddress", NOBODY);
        TransmissionActivity send = open(TransmissionActivity.class, intent);
        Host.waitFor(() -> Host.inDialog("发送失败！请检查两台设备是否在同一网络下！") != null);
        // rowStatus reads the first row's status text.
        assertEquals("传输失败", rowStatus(send));
        Host.tapInDialog("知道了");
        assertTrue(send.isFinishing());
        // no longer running: a reopened page finds no address
        assertTrue(open(TransmissionActivity.class, new Intent(app, TransmissionActivity.class)).isFinishing());
        assertEquals("传输错误！", ShadowToast.getTextOfLatestToast());
    }

    /** J18: reopened during a send, the page shows the running rows from statusMap. */
    @Test
    public void reopenedSendReattaches() {
        TransferState.mediaList.addAll(picks(hostFile("a.jpg", 100)));
        // Static state set as if a send were under way, with no intent extras at all.
        TransferState.targetAddress = NOBODY;
        TransferState.transmissionType = 2;
        // Row 0 takes its status from this entry, marked as succeeded at 100.
        TransferState.statusMap.put(0, new TransmissionStatusModel(TransmissionType.SUCCESS, 100));
        TransmissionActivity send = open(TransmissionActivity.class, new Intent(app, TransmissionActivity.class));
        assertFalse(send.isFinishing());
        assertEquals("传输完成", rowStatus(send));
        // Reattaching must leave the running send's address as it was.
        assertEquals(NOBODY, TransferState.targetAddress);
    }

    /** J19: without permission the dialog; resumed, one network receiver, the 0.0.0.0 notice once, the log back. */
    @Test
    public void waitingPage() {
        WaitingConnectionActivity denied = open(WaitingConnectionActivity.class, null);
        Host.tapInDialog("取消");
        assertTrue(denied.isFinishing());

        grant("android.permission.MANAGE_EXTERNAL_STORAGE");
        // State set as if a receive were under way, with one line already in the log.
        TransferState.receiveState = 1;
        TransferState.receiveLog.append("正在接收：a.jpg\n");
        WaitingConnectionActivity page = open(WaitingConnectionActivity.class, null);
        // Resumes the page just opened a second time, to check that no second network receiver is
        // registered.
        opened.get(opened.size() - 1).pause().resume();
        // Counts only application receivers whose filter has the connectivity action.
        assertEquals("one network receiver", 1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("android.net.conn.CONNECTIVITY_CHANGE")).count());
        // Across all dialogs shown, the connect notice must appear exactly once.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d ->
                Host.findText(d.getWindow().getDecorView(), "请连接发送设备热点或在同一无线网络下，否则无法传输！") != null).count());
        // The log view is filled from receiveLog.
        assertEquals("正在接收：a.jpg\n", ((TextView) page.findViewById(R.id.tv_waiting_connection)).getText().toString());
        assertTrue(TransferState.receiverStarted);
    }

    /** J20: the switch page's busy checks. */
    @Test
    public void switchPageBusyChecks() {
        TransMidActivity page = open(TransMidActivity.class, null);
        TransferState.mediaList.addAll(picks(hostFile("a.jpg", 1)));
        TransferState.targetAddress = NOBODY;
        // A non-empty list and address mean a send is running: receive is refused with a toast,
        // and send reopens the sending page.
        page.findViewById(R.id.btn_receive).performClick();
        assertEquals("正在发送中，请稍后...", ShadowToast.getTextOfLatestToast());
        assertNull(next(page));
        page.findViewById(R.id.btn_send).performClick();
        assertEquals(TransmissionActivity.class.getName(), next(page).getComponent().getClassName());

        TransferState.targetAddress = "";
        // A receiveState of 1 means a receive is running: send is refused, and receive reopens the
        // waiting page.
        TransferState.receiveState = 1;
        page.findViewById(R.id.btn_send).performClick();
        assertEquals("正在接收中，请稍后...", ShadowToast.getTextOfLatestToast());
        assertNull(next(page));
        page.findViewById(R.id.btn_receive).performClick();
        assertEquals(WaitingConnectionActivity.class.getName(), next(page).getComponent().getClassName());
        TransferState.receiveState = 0;
        // With neither running, send opens the send choice page.
        page.findViewById(R.id.btn_send).performClick();
        assertEquals(SendMiddleActivity.class.getName(), next(page).getComponent().getClassName());
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the full start, and the controller is kept so tearDown can end it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static Intent next(Activity activity) {
        // Takes the oldest started intent not yet read, or null when there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the scan the caller started and hands its result back. */
    private void scan(Activity caller) {
        // The scan intent the caller started is reused, so the scanner gets the caller's extras.
        Intent intent = next(caller);
        ScanActivity scan = open(ScanActivity.class, intent);
        // The scanner finishes itself once it has a result, off the main thread.
        Host.waitFor(scan::isFinishing);
        // The code and data are handed back as the caller would get them in onActivityResult.
        shadowOf(caller).receiveResult(intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }

    private void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    private void wifiAt(String ip) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        // The WifiManager then returns this info from getConnectionInfo.
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    private static void cameraSees(Bitmap picture) throws Exception {
        File file = File.createTempFile("camera", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect here.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("camera.picture", file.getAbsolutePath());
    }

    private static File hostFile(String name, int size) {
        byte[] bytes = new byte[size];
        // Seeded by size, so a given size always gives the same bytes; the two 100-byte "a.jpg"
        // files in different tests are identical.
        new Random(size).nextBytes(bytes);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try {
            Files.write(file.toPath(), bytes);
        } catch (java.io.IOException e) {
            // A failed write fails the test rather than leaving a missing file.
            throw new AssertionError(e);
        }
        return file;
    }

    private static ArrayList<MediaModel> picks(File... files) {
        ArrayList<MediaModel> list = new ArrayList<>();
        for (File file : files) {
            MediaModel model = new MediaModel();
            model.setPath(file.getAbsolutePath());
            model.setName(file.getName());
            model.setSizeV(file.length());
            // The size is given both as a number and as text, such as "100B" for 100 bytes.
            model.setSize(file.length() + "B");
            model.setFlag(1);
            list.add(model);
        }
        return list;
    }

    private void addContact(String name, String number) {
        ContentResolver resolver = app.getContentResolver();
        // An empty raw contact is inserted first; its id, parsed from the returned URI, links the
        // name row and the phone row.
        long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        for (String[] row : new String[][]{{StructuredName.CONTENT_ITEM_TYPE, name}, {Phone.CONTENT_ITEM_TYPE, number}}) {
            ContentValues values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, id);
            values.put(Data.MIMETYPE, row[0]);
            // Both the name and the number go into DATA1, told apart by MIMETYPE.
            values.put(Data.DATA1, row[1]);
            resolver.insert(Data.CONTENT_URI, values);
        }
    }

    private int phones(String name, String number) {
        int count = 0;
        // With a null projection, columns come in the provider's order; column 0 is read as the
        // name and column 1 as the number.
        try (Cursor cursor = app.getContentResolver().query(Phone.CONTENT_URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                if (name.equals(cursor.getString(0)) && number.equals(cursor.getString(1))) {
                    count++;
                }
            }
        }
        return count;
    }

    private static <V extends View> List<V> views(View view, Class<V> type) {
        List<V> found = new ArrayList<>();
        // The search stops at a matching view and does not look inside it; asking for list rows
        // returns the rows, not their children.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    private static long ticked(Activity contacts) {
        // Counts only the checked boxes in the contact list.
        return views(contacts.findViewById(R.id.groupListView), CheckBox.class).stream().filter(CheckBox::isChecked).count();
    }

    private static String rowStatus(Activity send) {
        RecyclerView list = send.findViewById(R.id.recycler_transmission);
        // Idling first lets the list bind its rows before row 0's status is read.
        Host.idle();
        return ((TextView) list.getChildAt(0).findViewById(R.id.tv_item1)).getText().toString();
    }
}
