/*
 * Shows rows of images in which each data item is a drawable resource id, set directly on the
 * row's iv_item image view.
 */
package com.data.rabbit.two.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.data.rabbit.two.R;

import java.util.List;

public class MineAdapter extends BaseQuickAdapter<Integer,BaseViewHolder> {
    public MineAdapter(List<Integer> data) {
        super(R.layout.item_mine,data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer item) {
        holder.setImageResource(R.id.iv_item,item);
    }
}
