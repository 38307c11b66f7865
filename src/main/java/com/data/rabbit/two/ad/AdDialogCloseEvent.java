package com.data.rabbit.two.ad;

/**
 * 广告弹窗关闭事件
 *
 */
public class AdDialogCloseEvent {
}
