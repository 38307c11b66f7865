/*
 * Binds video rows with a thumbnail and duration, and shows a compression status line on at most
 * one row at a time. updateProgress records which row is compressing and its progress, then
 * refreshes rows so that convert redraws the status from those two fields.
 */
package com.data.rabbit.two.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.data.rabbit.two.R;
import com.data.rabbit.two.entity.MediaModel;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import java.util.List;

public class CompressVideoAdapter extends BaseQuickAdapter<MediaModel,BaseViewHolder> {
    /**
     * Index of the row whose status line is shown; -1 matches no row, so every status line starts
     * hidden.
     */
    private int compressingPosition = -1;
    private int compressProgress;

    public CompressVideoAdapter(List<MediaModel> data) {
        super(R.layout.item_compress_vid, data);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void convert(BaseViewHolder holder, MediaModel item) {
        QMUIRadiusImageView2 qiv2=holder.getView(R.id.qiv2_item);
        Glide.with(getContext()).load(item.getPath()).into(qiv2);
        //时长
        holder.setText(R.id.tv_item1,item.getDuration());
        int index=getItemPosition(item);
        //进度状态
        TextView tv_2=holder.getView(R.id.tv_item2);
        if(index == compressingPosition){
            tv_2.setVisibility(View.VISIBLE);
            // Progress 100 shows the done text and -100 the failure text; any other value shows a
            // percentage, e.g. 40 gives "压缩中 40%".
            tv_2.setText(compressProgress == 100 ? "压缩完成~" : (compressProgress == -100 ? "压缩失败！" : "压缩中 "+compressProgress+"%"));
        }else{
            tv_2.setVisibility(View.GONE);
        }
    }

    /**
     * 压缩进度
     * @param position 条目
     * @param progress 进度
     */
    public void updateProgress(int position,int progress){
        // Calling this for a new row moves the status line off the old row, so both rows are
        // redrawn.
        int oldPosition = compressingPosition;
        compressingPosition = position;
        compressProgress = progress;
        // Example: row 1 reached 100, then updateProgress(3, 5) redraws row 1 with its line hidden
        // and row 3 showing 5%.
        if (oldPosition != position && oldPosition >= 0) {
            notifyItemChanged(oldPosition);
        }
        notifyItemChanged(position);
    }
}
