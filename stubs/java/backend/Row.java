/* Backend stand-in (see Backend): one record of a table, field name to text; an absent field reads "". */
package backend;

import java.util.LinkedHashMap;

public class Row extends LinkedHashMap<String, String> {

    @Override
    public String get(Object key) {
        String v = super.get(key);
        return v == null ? "" : v;
    }

    /** Sets fields from pairs: name, value, name, value... */
    public Row with(String... pairs) {
        for (int i = 0; i + 1 < pairs.length; i += 2) put(pairs[i], pairs[i + 1]);
        return this;
    }

    public boolean is(String key, String value) {
        return get(key).equalsIgnoreCase(value);
    }
}
