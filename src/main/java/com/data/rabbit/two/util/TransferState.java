/*
 * Runs both ends of a phone-to-phone TCP transfer through static state that the screens share.
 * sendFiles copies mediaList and, for each file, opens a new connection through connect, streams
 * it with sendFile and waits for readAnswer's single boolean, recording progress in statusMap and
 * posting SendFileEvents. upload does the same for one contacts JSON. receive binds the server
 * socket once on PORT, takes one connection, picks receiveFile or addContacts by its kind string
 * and replies true. Every receiver step goes through log. All of these calls block on the network,
 * so they must run off Android's main thread.
 */
package com.data.rabbit.two.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;

import com.data.rabbit.two.App;
import com.data.rabbit.two.entity.ContactsModel;
import com.data.rabbit.two.entity.MediaModel;
import com.data.rabbit.two.entity.TransmissionStatusModel;
import com.data.rabbit.two.entity.event.ReceiveFileEvent;
import com.data.rabbit.two.entity.event.SendFileEvent;
import com.data.rabbit.two.entity.event.TransmissionType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The phone-to-phone transfer, shared by the screens: the old phone sends the picked files, or the
 * picked contacts, over TCP to the address it scanned; the new phone receives them on PORT.
 * Each connection carries one item: a kind ("file" or "contacts"), then the file's name, length
 * and bytes, or the contacts' JSON; the receiver answers true once it has kept the item.
 */
public class TransferState {
    /** The app's own port on the receiving phone. */
    public static final int PORT = 18600;
    /**
     * Written with writeUTF and compared with equals on the receiving side, so both phones must
     * use exactly these strings.
     */
    private static final String KIND_FILE = "file";
    private static final String KIND_CONTACTS = "contacts";
    /**
     * In milliseconds, and it applies only to connecting. Reads, including the wait for the
     * receiver's answer, have no time limit.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    /** The files being sent; TransmissionAdapter shows this very list. */
    public static final ArrayList<MediaModel> mediaList = new ArrayList<>();
    /** The receiver's address for the send; empty when no send is running. */
    public static volatile String targetAddress = "";
    /** 1 images, 2 videos. */
    public static int transmissionType;
    /** Row position → state of that row's send. */
    public static final Map<Integer, TransmissionStatusModel> statusMap = new ConcurrentHashMap<>();
    public static volatile boolean isIdle = true;
    /** 1 while an item is being received. */
    public static volatile int receiveState;
    public static volatile boolean receiverStarted;
    public static volatile boolean waitingPageClosed = true;
    /** What the waiting page shows, one line an item step. */
    public static final StringBuffer receiveLog = new StringBuffer();
    /** Where the contacts go. */
    public static volatile String ipAddress;

    /**
     * Created by the first receive and then kept open, so later calls reuse the already bound
     * port.
     */
    private static ServerSocket serverSocket;

    /**
     * upload calls onFailure after any IOException and onSuccess only after the receiver's true,
     * both on the thread that ran upload.
     */
    public interface UploadCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Sends every file of mediaList in order to targetAddress, posting each row's progress, then
     * SUCCESS when all went or FAIL when one failed; the send is over afterwards.
     */
    public static void sendFiles() {
        // Clears rows left from an earlier send. Keys are list positions 0 to n-1 of this run.
        statusMap.clear();
        boolean allSent = true;
        // Copies the address and the list first, so later changes to targetAddress or mediaList
        // don't affect a send already running.
        String address = targetAddress;
        List<MediaModel> files = new ArrayList<>(mediaList);
        for (int position = 0; position < files.size(); position++) {
            TransmissionStatusModel status = new TransmissionStatusModel(TransmissionType.SENDING, 0);
            statusMap.put(position, status);
            EventBus.getDefault().post(new SendFileEvent(position));
            try {
                // One failed file does not stop the loop. With three files where the second fails,
                // the rows end SUCCESS, FAIL, SUCCESS and the final event is FAIL.
                sendFile(address, new File(files.get(position).getPath()), status, position);
                status.setType(TransmissionType.SUCCESS);
            } catch (IOException e) {
                e.printStackTrace();
                status.setType(TransmissionType.FAIL);
                allSent = false;
            }
            EventBus.getDefault().post(new SendFileEvent(position, status.getType()));
        }
        targetAddress = "";
        // A summary event with no position follows the per-row events.
        EventBus.getDefault().post(new SendFileEvent(allSent ? TransmissionType.SUCCESS : TransmissionType.FAIL));
    }

    private static void sendFile(String address, File file, TransmissionStatusModel status, int position) throws IOException {
        try (Socket socket = connect(address);
             InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            out.writeUTF(KIND_FILE);
            out.writeUTF(file.getName());
            // The receiver reads exactly this many bytes after the name, so the length sent here
            // frames the file on the wire.
            out.writeLong(file.length());
            byte[] buffer = new byte[64 * 1024];
            // Progress is a running byte count, not a percent. A 200 KB file typically posts about
            // four PROGRESS events, one per 64 KB read.
            int sent = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                sent += len;
                status.setType(TransmissionType.PROGRESS);
                status.setProgress(sent);
                EventBus.getDefault().post(new SendFileEvent(position, TransmissionType.PROGRESS));
            }
            // The flush is needed before waiting. Without it the buffered tail would never leave,
            // and both sides would block, each waiting for the other.
            out.flush();
            readAnswer(socket);
        }
    }

    /** Sends the contacts' JSON to ipAddress. */
    public static void upload(String json, UploadCallback callback) {
        try (Socket socket = connect(ipAddress)) {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            out.writeUTF(KIND_CONTACTS);
            // An int length prefix is used instead of writeUTF, which caps at 65535 bytes. It
            // counts UTF-8 bytes, not characters.
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
            readAnswer(socket);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure();
            return;
        }
        callback.onSuccess();
    }

    private static Socket connect(String address) throws IOException {
        Socket socket = new Socket();
        try {
            // A failed connect closes the socket before rethrowing, so nothing is left open on the
            // error path.
            socket.connect(new InetSocketAddress(address, PORT), CONNECT_TIMEOUT);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }

    private static void readAnswer(Socket socket) throws IOException {
        // The receiver sends its true only after keeping the item. A refusal or a closed stream
        // (readBoolean then throws EOFException) reaches the caller as an IOException.
        if (!new DataInputStream(socket.getInputStream()).readBoolean()) {
            throw new IOException("not kept by the receiver");
        }
    }

    /**
     * Takes one incoming connection and keeps what it carries: a file goes to the download folder
     * under its sent name, contacts go to the address book. Each step is logged.
     */
    public static void receive() {
        try {
            if (serverSocket == null) {
                // setReuseAddress must come before bind to allow rebinding a port still held by a
                // recently closed connection. The field is assigned only after a successful bind,
                // so a failed bind leaves it null and the next call tries again.
                ServerSocket server = new ServerSocket();
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(PORT));
                serverSocket = server;
            }
            // Handles exactly one connection per call; the next item needs another call to
            // receive.
            try (Socket socket = serverSocket.accept()) {
                // Marks that a connection is being handled; the finally block resets it to 0 on
                // every path.
                receiveState = 1;
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                String kind = in.readUTF();
                if (KIND_FILE.equals(kind)) {
                    receiveFile(in);
                } else if (KIND_CONTACTS.equals(kind)) {
                    byte[] bytes = new byte[in.readInt()];
                    in.readFully(bytes);
                    addContacts(new String(bytes, StandardCharsets.UTF_8));
                } else {
                    // An unknown kind gets no reply, so the sender's readAnswer ends in an
                    // exception.
                    throw new IOException("unknown item " + kind);
                }
                OutputStream out = socket.getOutputStream();
                // Sent only after the file is fully written or the contacts inserted.
                new DataOutputStream(out).writeBoolean(true);
                out.flush();
            }
        } catch (Exception e) {
            log("接收失败：" + e.getMessage());
            // A null socket here means binding failed, so the method waits a second before
            // returning.
            if (serverSocket == null) {
                sleep();
            }
        } finally {
            receiveState = 0;
        }
    }

    private static void receiveFile(DataInputStream in) throws IOException {
        // getName drops any directory part of the sent name, so the file lands directly in the
        // download folder. An existing file with that name is overwritten.
        String name = new File(in.readUTF()).getName();
        long length = in.readLong();
        log("正在接收：" + name);
        File file = new File(App.getContext().getDownloadDir(), name);
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            byte[] buffer = new byte[64 * 1024];
            long left = length;
            while (left > 0) {
                // Never reads past this item's bytes. For a length of 100000, at most 65536 is
                // requested and then at most 34464.
                int len = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                // The stream ended early. No true is sent, and the partly written file stays on
                // disk.
                if (len == -1) {
                    throw new IOException("connection closed");
                }
                out.write(buffer, 0, len);
                left -= len;
            }
        }
        log("接收完成：" + file.getAbsolutePath());
    }

    private static void addContacts(String json) {
        // The JSON object maps a display name to its rows. Each key becomes one raw contact
        // holding a name row plus one data row per list entry; ContactsModel's own name field is
        // not used here.
        Map<String, List<ContactsModel>> contacts = new Gson().fromJson(json,
                new TypeToken<Map<String, List<ContactsModel>>>() {
                }.getType());
        ContentResolver resolver = App.getContext().getContentResolver();
        for (Map.Entry<String, List<ContactsModel>> entry : contacts.entrySet()) {
            ContentValues raw = new ContentValues();
            Uri rawUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw);
            // The new raw contact's id is the last path segment of the URI the insert returns.
            long rawId = Long.parseLong(rawUri.getLastPathSegment());
            ContentValues name = new ContentValues();
            name.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
            name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            name.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, entry.getKey());
            resolver.insert(ContactsContract.Data.CONTENT_URI, name);
            for (ContactsModel model : entry.getValue()) {
                ContentValues data = new ContentValues();
                data.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
                // The mimetype arrives as sent and decides how the address book reads DATA1.
                data.put(ContactsContract.Data.MIMETYPE, model.getMimeType());
                data.put(ContactsContract.Data.DATA1, model.getContent());
                resolver.insert(ContactsContract.Data.CONTENT_URI, data);
            }
            log("已添加联系人：" + entry.getKey());
        }
    }

    private static void log(String line) {
        String info = line + "\n";
        // The same line goes to the buffer and to the event, so the waiting page can rebuild from
        // the whole log or append live lines.
        receiveLog.append(info);
        EventBus.getDefault().post(new ReceiveFileEvent(info));
    }

    private static void sleep() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag that Thread.sleep cleared, so the caller can still see
            // the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
