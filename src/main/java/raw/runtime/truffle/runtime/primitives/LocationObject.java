package raw.runtime.truffle.runtime.primitives;

import com.oracle.truffle.api.interop.TruffleObject;

import java.util.Map;

/**
 * Where data is read from: a URL plus the settings of the request (http-method, http-body, and
 * one http-header-NAME entry a header).
 */
public final class LocationObject implements TruffleObject {

    private final String url;
    private final Map<String, String> settings;

    public LocationObject(String url, Map<String, String> settings) {
        this.url = url;
        this.settings = settings;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getSettings() {
        return settings;
    }

    @Override
    public String toString() {
        return url;
    }
}
