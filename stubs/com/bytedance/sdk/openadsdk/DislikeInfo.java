// Stand-in for the Pangle ad SDK's DislikeInfo: the reasons a user can give for hiding an ad.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface DislikeInfo {
    List<FilterWord> getFilterWords();

    PersonalizationPrompt getPersonalizationPrompt();
}
