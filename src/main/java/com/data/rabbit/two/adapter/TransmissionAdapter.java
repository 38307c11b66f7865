/*
 * Shows each transfer row with a thumbnail, a progress bar sized to the file, status text, the
 * amount moved, the total size and, for flag 2, the duration. Status is read from
 * TransferState.statusMap at bind time, so a row changes only when it is rebound after that map is
 * updated.
 */
package com.data.rabbit.two.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.data.rabbit.two.R;
import com.data.rabbit.two.entity.MediaModel;
import com.data.rabbit.two.entity.TransmissionStatusModel;
import com.data.rabbit.two.util.FileUtils;
import com.data.rabbit.two.util.TransferState;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

/**
 * Rows come from the shared TransferState.mediaList list, and status from TransferState.statusMap
 * keyed by row position.
 */
public class TransmissionAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    public TransmissionAdapter() {
        super(R.layout.item_transmission_media, TransferState.mediaList);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaModel item) {
        //文件缩略图
        QMUIRadiusImageView2 qiv2=helper.getView(R.id.qiv2_item);
        Glide.with(getContext()).load(item.getPath()).into(qiv2);
        //传输进度
        ProgressBar pb=helper.getView(R.id.pb_item);
        // The bar's maximum is the raw value from getSizeV, so the progress values set below must
        // use the same unit; formatFileSize is applied to that same progress number.
        pb.setMax((int)item.getSizeV());
        //传输状态
        TextView tv_1=helper.getView(R.id.tv_item1);
        TextView tv_2=helper.getView(R.id.tv_item2);
        // The status key is the row's position in the data list, so reordering or removing rows
        // shifts which status each row shows.
        TransmissionStatusModel statusModel=TransferState.statusMap.get(getItemPosition(item));
        if(statusModel != null){
            int progress,result;
            String transferred;
            switch (statusModel.getType()){
                // SENDING and PROGRESS share one branch, with the same text and the reported
                // progress.
                case SENDING:
                case PROGRESS:
                    result=R.string.transmission2;
                    progress=statusModel.getProgress();
                    transferred=FileUtils.formatFileSize(progress);
                    break;
                case SUCCESS:
                    result=R.string.transmission3;
                    // On success the bar is filled to its maximum and the full size text is shown,
                    // whatever progress was last reported.
                    progress=pb.getMax();
                    transferred=item.getSize();
                    break;
                // Any other type keeps the last reported progress but shows a different status
                // text.
                default:
                    result=R.string.transmission4;
                    progress=statusModel.getProgress();
                    transferred=FileUtils.formatFileSize(progress);
                    break;
            }
            //传输状态
            tv_1.setText(result);
            //传输进度
            pb.setProgress(progress);
            tv_2.setText(transferred);
        }else{
            //传输状态
            tv_1.setText(R.string.transmission1);
            //传输进度
            pb.setProgress(0);
            tv_2.setText(R.string._0kb);
        }
        //文件总大小
        TextView tv_3=helper.getView(R.id.tv_item3);
        tv_3.setText(item.getSize());
        //文件时长
        TextView tv_4=helper.getView(R.id.tv_item4);
        if(item.getFlag() == 2){
            tv_4.setVisibility(View.VISIBLE);
            tv_4.setText(item.getDuration());
        }else tv_4.setVisibility(View.GONE);
    }
}
