package app.user.data.store;

import android.content.Context;

/**
 * Data kept for the signed-in user in its own preference file; cleared when the user logs out.
 */
public class UserDataStore {

    private static final String FILE_NAME = "user_data";

    public static void clear(Context context) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
