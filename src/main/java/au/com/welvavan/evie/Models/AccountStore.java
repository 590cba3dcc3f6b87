package au.com.welvavan.evie.Models;

import android.content.Context;

/**
 * The signed-in account as the app keeps it. Sign-in is a service outside the app: the account is
 * the configured user.
 */
public class AccountStore {

    public final String publicId;
    public final String token;

    private AccountStore(String publicId, String token) {
        this.publicId = publicId;
        this.token = token;
    }

    public static AccountStore load(Context context) {
        return new AccountStore(AppConfig.getInstance(context).getValue("publicId"), AppConfig.getAuthToken(context));
    }
}
