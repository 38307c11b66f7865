// Stand-in for the Pangle ad SDK's FilterWord: one dislike reason, optionally with second-level options.
package com.bytedance.sdk.openadsdk;

import java.util.ArrayList;
import java.util.List;

public class FilterWord {
    private final String id;
    private final String name;
    private final List<FilterWord> options = new ArrayList<>();

    public FilterWord(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean hasSecondOptions() {
        return !options.isEmpty();
    }

    public List<FilterWord> getOptions() {
        return options;
    }

    public void addOption(FilterWord option) {
        if (option != null) {
            options.add(option);
        }
    }

    @Override
    public String toString() {
        return "FilterWord{" + id + ", " + name + (options.isEmpty() ? "" : ", " + options) + "}";
    }
}
