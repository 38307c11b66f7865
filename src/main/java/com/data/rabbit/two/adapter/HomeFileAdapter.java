/*
 * Binds file rows with a name, a time, an icon or thumbnail and an optional detail line, and adds
 * a multi-select mode. In that mode a row tap flips the check image's drawable level and adds or
 * removes the item in selectedItems. Outside that mode, taps and long presses go to the registered
 * ItemActionListener. setSelectionMode empties the selection and rebinds every row, so the levels
 * and the list start out matching.
 */
package com.data.rabbit.two.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.data.rabbit.two.R;
import com.data.rabbit.two.entity.HomeFileModel;

import java.util.ArrayList;
import java.util.List;

public class HomeFileAdapter extends BaseQuickAdapter<HomeFileModel, BaseViewHolder> {
    /**
     * Live selection; getSelectedItems hands out this same list, so callers see later additions,
     * removals and clears.
     */
    private final ArrayList<HomeFileModel> selectedItems = new ArrayList<>();
    private boolean selectionMode;
    private ItemActionListener listener;

    // 接口定义
    public interface ItemActionListener {
        void onItemClick(HomeFileModel item, int position);
        void onItemLongClick(HomeFileModel item, int position);
    }

    /**
     * 公共构造
     * @param list 数据集合
     */
    public HomeFileAdapter(List<HomeFileModel> list) {
        super(R.layout.item_home_file,list);
    }

    @Override
    protected void convert(BaseViewHolder holder, HomeFileModel item) {
        //文件名字
        holder.setText(R.id.tv_item_home_file_name,item.getFileName());
        //文件时间
        holder.setText(R.id.tv_item_home_file_time,item.getTime());
        //文件图标
        ImageView img=holder.getView(R.id.iv_item_home_file);
        // Only flag 9 loads the file itself through Glide, with a center crop and a placeholder
        // color; every other flag shows the item's icon resource.
        if(item.getFlag() != 9) img.setImageResource(item.getIcon());
        else Glide.with(getContext()).load(item.getFile()).placeholder(R.color.default_bg).apply(new RequestOptions().centerCrop()).into(img);
        //其他信息
        TextView tvDes = holder.getView(R.id.tv_item_home_file_des);
        // An empty or null count hides the detail line instead of showing blank text.
        if (TextUtils.isEmpty(item.getCount())) {
            tvDes.setVisibility(View.GONE);
        } else {
            tvDes.setVisibility(View.VISIBLE);
            tvDes.setText(item.getCount());
        }
        // 多选状态处理
        ImageView ivCheck = holder.getView(R.id.iv_item_home_file_check);
        if (selectionMode) {
            ivCheck.setVisibility(View.VISIBLE);
            // Level 2 marks a selected row and level 1 an unselected one; onCheckClick reads these
            // levels back.
            ivCheck.setImageLevel(selectedItems.contains(item) ? 2 : 1);
        } else ivCheck.setVisibility(View.GONE);
        // 事件监听
        holder.getView(R.id.ll_item_home_file).setOnClickListener(v -> onCheckClick(ivCheck, item, v));
        holder.getView(R.id.ll_item_home_file).setOnLongClickListener(v -> onLongClick(item, v));
    }

    // 私有方法
    private void onCheckClick(ImageView ivCheck, HomeFileModel item, View view) {
        if (selectionMode) {
            // The toggle reads the drawable level, not selectedItems, and depends on convert
            // having set the level from the list; e.g. level 1 becomes 2 and the item is added.
            int newLevel = (ivCheck.getDrawable().getLevel() == 1) ? 2 : 1;
            ivCheck.setImageLevel(newLevel);
            if(newLevel == 2) selectedItems.add(item);
            else selectedItems.remove(item);
        } else {
            // With no listener set, taps outside selection mode do nothing.
            if (listener != null) {
                listener.onItemClick(item, getItemPosition(item));
            }
        }
    }

    private boolean onLongClick(HomeFileModel item, View view) {
        if (listener != null) {
            listener.onItemLongClick(item, getItemPosition(item));
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    // 公共方法
    public ArrayList<HomeFileModel> getSelectedItems() {return selectedItems;}

    public void setSelectionMode(boolean isEnabled) {
        selectionMode = isEnabled;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

}
