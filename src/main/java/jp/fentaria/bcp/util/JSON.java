/*
 * Static helpers that turn objects into JSON and back using Jackson. Each call builds a fresh
 * ObjectMapper, so no mapper settings or state carry over between calls. Decoding disables
 * FAIL_ON_UNKNOWN_PROPERTIES, while encoding keeps the defaults. The OrNull variants catch every
 * exception and return null, but only encodeOrNull logs it.
 */
package jp.fentaria.bcp.util;

import com.eaglesakura.lib.android.game.util.LogUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JSON {

    public static void encode(OutputStream os, Object obj) throws JsonProcessingException, IOException {
        ObjectMapper mapper = new ObjectMapper();
        mapper.writeValue(os, obj);
    }

    public static String encode(Object obj) throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.writeValueAsString(obj);
    }

    public static String encodeOrNull(Object obj) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            return mapper.writeValueAsString(obj);

        } catch (Exception e) {
            LogUtil.log(e);
            return null;
        }
    }

    public static <T> T decode(String json, Class<T> cls) throws JsonProcessingException, IOException {
        // Fields with no matching property are skipped; for example, decoding {"a":1,"b":2} into a
        // class with only a field a sets a to 1 and ignores b.
        return new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(json, cls);
    }

    public static <T> T decodeOrNull(String json, Class<T> cls) {
        try {
            return new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T decode(InputStream inputStream, Class<T> cls) throws JsonProcessingException, IOException {
        return new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .readValue(inputStream, cls);
    }
}
