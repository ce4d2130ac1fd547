package app.common.resources;

import com.dravanex.checklist.R;

/** Raw resource ids, as aapt assigns them in the generated R. */
public final class RawResources {

    private RawResources() {
    }

    public static final int auth_config_single_account = R.raw.auth_config_single_account;
}
