/*
 * Calls TransferState.receive() over and over with no exit, on whichever thread runs it;
 * WaitingConnectionActivity starts one such thread with the shared instance.
 */
package com.data.rabbit.two.activity;

import com.data.rabbit.two.util.TransferState;

/**
 * 持续处理接收连接的后台任务
 */
final class ConnectionLoop implements Runnable {
    public static final ConnectionLoop instance = new ConnectionLoop();

    @Override
    public final void run() {
        while (true) {
            TransferState.receive();
        }
    }
}
