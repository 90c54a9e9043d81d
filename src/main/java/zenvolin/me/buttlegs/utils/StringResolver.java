package zenvolin.me.buttlegs.utils;

import android.content.Context;

/**
 * Resolves a string resource by its name.
 */
public class StringResolver {
    private static final StringResolver instance = new StringResolver();

    public static StringResolver getInstance() {
        return instance;
    }

    /**
     * The string resource named key, or key itself when there is none.
     */
    public String resolve(String key, Context context) {
        // getIdentifier gives 0 when no string has that name, and the key itself is then returned.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? key : context.getString(id);
    }
}
