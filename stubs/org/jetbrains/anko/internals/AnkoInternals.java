// Stand-in for Anko's AnkoInternals: starts an activity with the given pairs as Intent extras.
package org.jetbrains.anko.internals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.Pair;

public final class AnkoInternals {
    private AnkoInternals() {
    }

    public static void internalStartActivity(Context ctx, Class<? extends Activity> activity, Pair<String, ?>[] params) {
        Intent intent = new Intent(ctx, activity);
        if (params != null) {
            for (Pair<String, ?> param : params) {
                putExtra(intent, param.getFirst(), param.getSecond());
            }
        }
        // Anko adds no flag here; this stub adds FLAG_ACTIVITY_NEW_TASK for any non-Activity
        // context, so such a start does not fail for lack of that flag.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    private static void putExtra(Intent intent, String key, Object value) {
        if (value == null) {
            intent.putExtra(key, (Serializable) null);
        } else if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value instanceof Long) {
            intent.putExtra(key, (Long) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (Boolean) value);
        } else if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof CharSequence) {
            intent.putExtra(key, (CharSequence) value);
        } else if (value instanceof ArrayList && allParcelable((ArrayList<?>) value)) {
            intent.putParcelableArrayListExtra(key, (ArrayList<? extends Parcelable>) value);
        } else if (value instanceof Parcelable) {
            intent.putExtra(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            intent.putExtra(key, (Serializable) value);
        } else {
            // Anko throws its own AnkoException for an unsupported type, not
            // IllegalArgumentException.
            throw new IllegalArgumentException("Intent extra " + key + " has wrong type " + value.getClass().getName());
        }
    }

    /** An empty list counts as a list of Parcelables, so it reads back with either getter. */
    private static boolean allParcelable(ArrayList<?> list) {
        for (Object item : list) {
            if (!(item instanceof Parcelable)) {
                return false;
            }
        }
        return true;
    }
}
