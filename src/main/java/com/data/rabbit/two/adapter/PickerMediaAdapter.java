/*
 * Lets the user pick media from a list, up to maxCount items. The constructor routes row taps to
 * onItemClick, which adds or removes the item in selectedMedia and refreshes that row. convert
 * then sets the radio button from list membership and shows the duration for any flag other than
 * 0.
 */
package com.data.rabbit.two.adapter;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.data.rabbit.two.R;
import com.data.rabbit.two.entity.MediaModel;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import java.util.ArrayList;
import java.util.List;

public class PickerMediaAdapter extends BaseQuickAdapter<MediaModel,BaseViewHolder> implements OnItemClickListener {
    private final int maxCount;
    private final ArrayList<MediaModel> selectedMedia=new ArrayList<>();

    public PickerMediaAdapter(List<MediaModel> data,int maxCount) {
        super(R.layout.item_picker_media,data);
        setOnItemClickListener(this);
        this.maxCount=maxCount;
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        //文件图标
        QMUIRadiusImageView2 qiv2=holder.getView(R.id.qiv2_item);
        Glide.with(getContext()).load(item.getPath()).into(qiv2);
        //是否选择
        RadioButton rb=holder.getView(R.id.rb_item);
        rb.clearFocus();
        // The radio button only mirrors selectedMedia; its checked state is rewritten on every
        // bind.
        rb.setChecked(selectedMedia.contains(item));
        //视频时长
        TextView tv=holder.getView(R.id.tv_item);
        if(item.getFlag() == 0)tv.setVisibility(View.GONE);
        else{
            tv.setVisibility(View.VISIBLE);
            tv.setText(item.getDuration());
        }
    }

    /**
     * 获取选中的文件
     * @return 获取选中的文件
     */
    public ArrayList<MediaModel> getSelectedMedia(){return selectedMedia;}

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        MediaModel item = getItem(position);
        // Removing is allowed even when the limit is reached, so a full selection can still
        // shrink.
        if (selectedMedia.contains(item)) selectedMedia.remove(item);
        else {
            // Example: with maxCount 9 and 9 items chosen, tapping an unchosen flag-0 item shows
            // "最多9张图片！" and returns without adding or refreshing; the noun follows the tapped
            // item's flag.
            if(selectedMedia.size() >= maxCount){
                //超出文件选择上限
                String suffix = item.getFlag() == 0 ? "张图片" : "个视频";
                com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder builder = new com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder(getContext());
                builder.setMessage("最多" + maxCount + suffix + "！").addAction("确定", (dialog, index) -> dialog.dismiss());
                builder.show();
                return;
            }
            selectedMedia.add(item);
        }
        notifyItemChanged(position);
    }
}
