/*
 * Lists large files with a name, a size and a check button, and tracks checked items in
 * selectedItems. The check button toggles one item and reports through OnSelectionChangedListener
 * whether all rows are now checked. selectAll fills or empties the list and rebinds. A tap
 * elsewhere on a row opens a bottom sheet with the file's name and path, because the adapter
 * registers itself as its own item click listener.
 */
package com.data.rabbit.two.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.data.rabbit.two.R;
import com.data.rabbit.two.entity.LargeFileModel;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

import java.util.ArrayList;
import java.util.List;

public class LargeFileAdapter extends BaseQuickAdapter<LargeFileModel,BaseViewHolder> implements OnItemClickListener {
    private final ArrayList<LargeFileModel> selectedItems = new ArrayList<>();
    private OnSelectionChangedListener selectionListener;

    public interface OnSelectionChangedListener {
        /**
         * 文件选择状态改变
         * @param isAllSelected 是否全选
         */
        void onSelectionChanged(boolean isAllSelected);
    }

    public LargeFileAdapter(List<LargeFileModel> data) {
        super(R.layout.item_large_file, data);
        // Registers this adapter's onItemClick, so row taps open the detail sheet without any
        // outside setup.
        setOnItemClickListener(this);
    }

    @Override
    protected void convert(BaseViewHolder holder, LargeFileModel item) {
        //大文件名字
        holder.setText(R.id.tv_item1,item.getName());
        //大文件大小
        holder.setText(R.id.tv_item2,item.getSize());
        //大文件选择状态
        QMUIAlphaImageButton qibCheck=holder.getView(R.id.qib_item);
        // The icon comes from list membership, so the rebind after selectAll redraws every check
        // state.
        qibCheck.setImageResource(selectedItems.contains(item) ? R.mipmap.ic_large_file_check_t : R.mipmap.ic_large_file_check_f);
        qibCheck.setOnClickListener(v -> toggleSelection(item, qibCheck, v));
    }

    /**
     * 切换选中状态
     */
    private void toggleSelection(LargeFileModel item, QMUIAlphaImageButton btn, View v) {
        // The icon is changed in place rather than through notify calls, so the row is not
        // rebound.
        boolean isSelected = selectedItems.contains(item);
        if (isSelected) {
            selectedItems.remove(item);
            btn.setImageResource(R.mipmap.ic_large_file_check_f);
            if (selectionListener != null) {
                // Removing any item means not everything is selected, so false is reported without
                // counting.
                selectionListener.onSelectionChanged(false);
            }
        } else {
            selectedItems.add(item);
            btn.setImageResource(R.mipmap.ic_large_file_check_t);
            if (selectionListener != null) {
                // True only when the list size reaches getItemCount; e.g. with 5 rows and 4
                // checked, checking the fifth reports true.
                selectionListener.onSelectionChanged(selectedItems.size() == getItemCount());
            }
        }
    }

    /**
     * 文件全选/取消全选
     * @param selectAll 是否全选
     */
    public void selectAll(boolean selectAll) {
        // Clearing first keeps duplicates out when everything is selected twice. This path does
        // not call selectionListener.
        selectedItems.clear();
        if (selectAll) {
            selectedItems.addAll(getData());
        }
        notifyDataSetChanged();
    }

    /**
     * 获取选中的文件
     * @return 选中的文件
     */
    public ArrayList<LargeFileModel> getSelectedItems() {
        return selectedItems;
    }

    /**
     * 设置文件选择监听器
     * @param listener 选择监听器
     * @return 当前适配器
     */
    public LargeFileAdapter setSelectionListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
        // Returns the adapter so the call can be chained after construction.
        return this;
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        LargeFileModel item = getItem(position);
        BottomSheetDialog bottomSheetDialog=new BottomSheetDialog(getContext(), R.style.CustomDialog);
        bottomSheetDialog.setContentView(R.layout.dialog_large_file);
        TextView tvName=bottomSheetDialog.findViewById(R.id.tv_name);
        // findViewById on the dialog may return null, so each view is checked before use.
        if(tvName != null)tvName.setText(item.getName());
        TextView tvPath=bottomSheetDialog.findViewById(R.id.tv_path);
        if(tvPath != null){
            // The label is set first and the path appended after it, which puts the path on its
            // own line.
            tvPath.setText("路径：\n");
            tvPath.append(item.getPath());
        }
        TextView tvKnow=bottomSheetDialog.findViewById(R.id.tv_know);
        if(tvKnow != null)tvKnow.setOnClickListener(v -> bottomSheetDialog.dismiss());
        bottomSheetDialog.show();
    }
}
