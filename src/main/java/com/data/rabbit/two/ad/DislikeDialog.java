/*
 * Supplies a custom reason picker for the ad SDK's dislike flow. The ad's filter words are
 * flattened into one list and shown in the list view from dlg_dislike_custom. The tapped word is
 * passed to a FilterListener after the dialog closes. AdManager attaches it to banners, so that
 * any choice clears the banner container.
 */
package com.data.rabbit.two.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.data.rabbit.two.R;

import java.util.ArrayList;
import java.util.List;

public class DislikeDialog extends TTDislikeDialogAbstract {
    final DislikeInfo dislikeInfo;
    final List<FilterWord> filterWords;
    final PersonalizationPrompt personalizationPrompt;
    private FilterListener listener;

    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
        // dislikeInfo must be non-null; the word list is flattened once here, and the adapter
        // reads that fixed list.
        this.filterWords = flattenFilterWords(dislikeInfo.getFilterWords());
        this.personalizationPrompt = dislikeInfo.getPersonalizationPrompt();
    }

    /**
     * Depth-first flattening that replaces each word having second options by its leaf options,
     * keeping order: [A, B{B1, B2}, C] becomes [A, B1, B2, C]. A null input gives an empty list,
     * never null.
     */
    private List<FilterWord> flattenFilterWords(List<FilterWord> filterWords) {
        List<FilterWord> wordList = new ArrayList<>();
        if (filterWords != null) {
            for (FilterWord filterWord : filterWords) {
                if (filterWord.hasSecondOptions()) {
                    wordList.addAll(flattenFilterWords(filterWord.getOptions()));
                }
                else {
                    wordList.add(filterWord);
                }
            }
        }

        return wordList;
    }

    public void setFilterListener(FilterListener listener) {
        this.listener = listener;
    }

    public void setPromptListener(PromptListener listener) {
        // 暂不实现
    }

    public interface FilterListener {
        void onFilterSelected(FilterWord filterWord);
    }

    public interface PromptListener {
    }

    /**
     * 返回不喜欢弹窗布局文件的id
     */
    @Override
    public int getLayoutId() {
        return R.layout.dlg_dislike_custom;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        // Must name the same list view that onCreate looks up below.
        return new int[]{R.id.lv_dislike_custom};
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TTDislikeListView filter = (TTDislikeListView) findViewById(R.id.lv_dislike_custom);
        // The adapter yields one row per flattened word, in list order.
        filter.setAdapter(new FilterAdapter());
        filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the listener runs; if reading the item fails, the
                // listener is still called, with null.
                dismiss();
                // 返回接口
                if (listener != null) {
                    FilterWord filterWord = null;
                    try {
                        filterWord = (FilterWord) parent.getAdapter().getItem(position);
                    } catch (Throwable ignore) {
                    }
                    listener.onFilterSelected(filterWord);
                }
            }
        });
    }

    class FilterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, matching the fixed order of the flattened list.
            return position;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            FilterWord filterWord = (FilterWord) getItem(i);

            // Each row is a fresh TextView with 40-pixel padding on every side, showing the word's
            // name as centered black text.
            TextView content = new TextView(getContext());
            content.setPadding(40, 40, 40, 40);
            content.setTextColor(Color.BLACK);
            content.setGravity(Gravity.CENTER);
            content.setText(filterWord.getName());
            return content;
        }
    }
}
