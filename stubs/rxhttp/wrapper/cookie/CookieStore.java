// Stand-in for RxHttp's CookieStore: an okhttp3.CookieJar that keeps cookies per host in memory
// and persists them to a file, one line per cookie: "<host>\t<Set-Cookie form of the cookie>".
package rxhttp.wrapper.cookie;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieStore implements CookieJar {
    private final File file;
    private final Map<String, List<Cookie>> cookiesByHost = new LinkedHashMap<>();

    public CookieStore(File file) {
        this.file = file;
        load();
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> stored = cookiesByHost.computeIfAbsent(url.host(), host -> new ArrayList<>());
        for (Cookie cookie : cookies) {
            // A new cookie replaces the one with the same name, domain and path.
            stored.removeIf(old -> old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                    && old.path().equals(cookie.path()));
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                stored.add(cookie);
            }
        }
        save();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> stored = cookiesByHost.get(url.host());
        if (stored == null) {
            return result;
        }
        long now = System.currentTimeMillis();
        boolean expired = false;
        Iterator<Cookie> it = stored.iterator();
        while (it.hasNext()) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() <= now) {
                it.remove();
                expired = true;
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        if (expired) {
            save();
        }
        return result;
    }

    private void load() {
        if (file == null || !file.isFile()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            long now = System.currentTimeMillis();
            while ((line = reader.readLine()) != null) {
                int tab = line.indexOf('\t');
                if (tab <= 0) {
                    continue;
                }
                String host = line.substring(0, tab);
                HttpUrl url = HttpUrl.parse("http://" + host + "/");
                Cookie cookie = url == null ? null : Cookie.parse(url, line.substring(tab + 1));
                if (cookie == null || cookie.expiresAt() <= now) {
                    continue;
                }
                cookiesByHost.computeIfAbsent(host, h -> new ArrayList<>()).add(cookie);
            }
        } catch (IOException | RuntimeException e) {
            // An unreadable file just means no saved cookies.
        }
    }

    private void save() {
        if (file == null) {
            return;
        }
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return;
        }
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
            for (Map.Entry<String, List<Cookie>> entry : cookiesByHost.entrySet()) {
                for (Cookie cookie : entry.getValue()) {
                    // Session cookies are kept for this run only, as a browser would.
                    if (!cookie.persistent()) {
                        continue;
                    }
                    writer.write(entry.getKey());
                    writer.write('\t');
                    writer.write(cookie.toString());
                    writer.newLine();
                }
            }
        } catch (IOException e) {
            // Cookies stay in memory even when the file cannot be written.
        }
    }
}
