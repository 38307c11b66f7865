// Stand-in for the Pangle ad SDK's PersonalizationPrompt (the "why this ad" entry); blank ads have none.
package com.bytedance.sdk.openadsdk;

public class PersonalizationPrompt {
}
