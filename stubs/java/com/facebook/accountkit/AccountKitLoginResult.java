// Stand-in for the Facebook Account Kit SDK: what the login screen returns, as the Parcelable extra
// RESULT_KEY. A cancelled login carries neither token nor error.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class here, whereas in the Account Kit SDK this is an interface that the SDK implements, with
 * wasCancelled() to mark a cancelled login.
 */
public class AccountKitLoginResult implements Parcelable {
    public static final String RESULT_KEY = "account_kit_log_in_result";

    private final AccessToken accessToken;
    private final AccountKitError error;

    public AccountKitLoginResult(AccessToken accessToken, AccountKitError error) {
        this.accessToken = accessToken;
        this.error = error;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public AccountKitError getError() {
        return error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken == null ? null : accessToken.getToken());
        dest.writeInt(error == null ? -1 : error.getErrorType().ordinal());
    }

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel in) {
            String token = in.readString();
            int type = in.readInt();
            return new AccountKitLoginResult(token == null ? null : new AccessToken(token),
                    type < 0 ? null : new AccountKitError(AccountKitError.Type.values()[type]));
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}
