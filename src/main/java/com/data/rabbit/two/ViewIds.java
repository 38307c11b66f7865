/*
 * Copies each R.id constant into a public static int of the same name, so the screens can reach
 * their view ids through this one class. It has no logic and no state beyond these copies, and
 * being final it cannot be extended. A field here only compiles while some resource still declares
 * that id; deleting the id from every layout breaks this class's build.
 */
package com.data.rabbit.two;

/**
 * The view ids the screens look up by name; each is the R.id value of the same name.
 */
public final class ViewIds {
    /**
     * bannerView, banner_container and fl_banner are three separate ids. A findViewById with one
     * of them never returns a view declared under another.
     */
    public static final int bannerView = R.id.bannerView;
    public static final int banner_container = R.id.banner_container;
    public static final int btn_receive = R.id.btn_receive;
    public static final int btn_send = R.id.btn_send;
    /**
     * emptyView and empty_view are two distinct resource ids, not aliases. Use the spelling the
     * inflated layout actually declares, or the lookup returns null.
     */
    public static final int emptyView = R.id.emptyView;
    public static final int empty_view = R.id.empty_view;
    public static final int fl_banner = R.id.fl_banner;
    public static final int groupListView = R.id.groupListView;
    public static final int iv_back = R.id.iv_back;
    public static final int iv_home_delete = R.id.iv_home_delete;
    public static final int iv_home_sort = R.id.iv_home_sort;
    public static final int iv_home_zip = R.id.iv_home_zip;
    public static final int iv_item_delete = R.id.iv_item_delete;
    public static final int iv_item_rename = R.id.iv_item_rename;
    public static final int iv_item_share = R.id.iv_item_share;
    public static final int iv_item_suffix = R.id.iv_item_suffix;
    public static final int iv_pic = R.id.iv_pic;
    public static final int iv_qr_code = R.id.iv_qr_code;
    public static final int ll_home_file_op = R.id.ll_home_file_op;
    public static final int ll_waiting_connection = R.id.ll_waiting_connection;
    public static final int previewView = R.id.previewView;
    public static final int qib_delete = R.id.qib_delete;
    public static final int qib_play = R.id.qib_play;
    public static final int qib_save = R.id.qib_save;
    public static final int qtv_all_check = R.id.qtv_all_check;
    public static final int recycler_compress_vid = R.id.recycler_compress_vid;
    public static final int recycler_home = R.id.recycler_home;
    public static final int recycler_large_file = R.id.recycler_large_file;
    public static final int recycler_mine = R.id.recycler_mine;
    public static final int rg_format = R.id.rg_format;
    public static final int rg_sort = R.id.rg_sort;
    public static final int rl_home_sort = R.id.rl_home_sort;
    public static final int rl_root = R.id.rl_root;
    public static final int sb_pixel = R.id.sb_pixel;
    public static final int sb_quality = R.id.sb_quality;
    public static final int sb_video = R.id.sb_video;
    public static final int sl_waiting_connection = R.id.sl_waiting_connection;
    /**
     * topBar and topbar differ only in letter case, yet they name separate ids, the same as the
     * empty-view pair above.
     */
    public static final int topBar = R.id.topBar;
    public static final int topbar = R.id.topbar;
    public static final int tv_app_version = R.id.tv_app_version;
    public static final int tv_compress_pic_index = R.id.tv_compress_pic_index;
    public static final int tv_compress_pic_info = R.id.tv_compress_pic_info;
    public static final int tv_compress_vid_info = R.id.tv_compress_vid_info;
    public static final int tv_home_check = R.id.tv_home_check;
    public static final int tv_home_empty = R.id.tv_home_empty;
    public static final int tv_home_folder = R.id.tv_home_folder;
    public static final int tv_pixel = R.id.tv_pixel;
    public static final int tv_quality = R.id.tv_quality;
    public static final int tv_video_time_end = R.id.tv_video_time_end;
    public static final int tv_video_time_start = R.id.tv_video_time_start;
    public static final int tv_waiting_connection = R.id.tv_waiting_connection;
    public static final int video_view = R.id.video_view;
    /**
     * The values are plain ints fixed when the class loads. Comparing a clicked view's getId()
     * against them works like comparing against R.id directly.
     */
    public static final int vp2_compress_pic = R.id.vp2_compress_pic;
    public static final int webView = R.id.webView;
}
