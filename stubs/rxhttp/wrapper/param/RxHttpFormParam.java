// Stand-in for RxHttp's RxHttpFormParam: collects form fields and POSTs them (okhttp3.FormBody)
// to the app's "config_server" base address, parsing the JSON answer with Gson.
package rxhttp.wrapper.param;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RxHttpFormParam {
    private static final Gson GSON = new Gson();

    private final String url;
    private final List<String[]> fields = new ArrayList<>();

    RxHttpFormParam(String url) {
        this.url = url;
    }

    public RxHttpFormParam add(String key, Object value) {
        // A null value is left out of the form.
        if (key != null && value != null) {
            fields.add(new String[]{key, String.valueOf(value)});
        }
        return this;
    }

    public <T> Observable<T> asClass(final Class<T> type) {
        final List<String[]> snapshot = new ArrayList<>(fields);
        return Observable.<T>create(emitter -> {
            try {
                // A relative url joins the base address; an absolute one is used as given.
                HttpUrl target = HttpUrl.get(baseAddress()).resolve(url);
                if (target == null) {
                    throw new IllegalArgumentException("bad url " + url);
                }
                FormBody.Builder form = new FormBody.Builder();
                for (String[] field : snapshot) {
                    form.add(field[0], field[1]);
                }
                FormBody body = form.build();
                Request request = new Request.Builder().url(target).post(body).build();
                RxHttp.log("POST " + target + " " + describe(snapshot));
                Call call = RxHttp.client().newCall(request);
                emitter.setCancellable(call::cancel);
                T result;
                try (Response response = call.execute()) {
                    ResponseBody responseBody = response.body();
                    String text = responseBody == null ? "" : responseBody.string();
                    RxHttp.log("<-- " + response.code() + " " + target + " " + text);
                    if (!response.isSuccessful()) {
                        // RxHttp reports a non-2xx answer as HttpStatusCodeException; this stub
                        // throws a plain IOException.
                        throw new IOException("HTTP " + response.code() + " " + response.message() + " for " + target);
                    }
                    result = GSON.fromJson(text, type);
                }
                if (result == null) {
                    throw new IOException("empty response body from " + target);
                }
                emitter.onNext(result);
                emitter.onComplete();
            } catch (Throwable e) {
                // tryOnError: after a dispose the error is dropped instead of reaching the global handler.
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    private static String describe(List<String[]> pairs) {
        StringBuilder sb = new StringBuilder("{");
        for (String[] pair : pairs) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(pair[0]).append('=').append(pair[1]);
        }
        return sb.append('}').toString();
    }

    /** The app's string resource "config_server", read from the current Application. */
    private static String baseAddress() throws Exception {
        Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        if (!(app instanceof Context)) {
            throw new IllegalStateException("no current Application to read config_server from");
        }
        Context context = (Context) app;
        int id = context.getResources().getIdentifier("config_server", "string", context.getPackageName());
        if (id == 0) {
            throw new IllegalStateException("string resource config_server is missing");
        }
        String base = context.getString(id).trim();
        if (base.isEmpty()) {
            throw new IllegalStateException("string resource config_server is empty");
        }
        return base;
    }
}
