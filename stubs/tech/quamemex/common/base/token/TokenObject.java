// Stand-in for the maker's shared token library, which no registry serves: only what the 3.x validator calls.
package tech.quamemex.common.base.token;

import org.json.JSONObject;

/**
 * token中的字段，取自token的JSON载荷
 */
public class TokenObject {

    private final JSONObject fields;

    TokenObject(JSONObject fields) {
        this.fields = fields;
    }

    /**
     * 字段值，token中没有该字段时为null
     */
    public String getStringValue(String name) {
        return fields.optString(name, null);
    }

    /**
     * 字段值，token中没有该字段时为0
     */
    public long getLongValue(String name) {
        return fields.optLong(name, 0L);
    }
}
