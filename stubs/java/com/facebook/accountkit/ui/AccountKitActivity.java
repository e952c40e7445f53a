// Stand-in for the Facebook Account Kit SDK: the phone login screen. "Log in" returns RESULT_OK with
// an access token "AK-<digits of the number>" (RESULT_CANCELED with an error when no digits were
// entered); leaving the screen returns RESULT_CANCELED with an empty result.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText phone = new EditText(this);
        phone.setHint("Phone number");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(phone);
        Button login = new Button(this);
        login.setText("Log in");
        layout.addView(login);
        setContentView(layout);
        setResult(RESULT_CANCELED, result(new AccountKitLoginResult(null, null)));
        login.setOnClickListener(v -> {
            String digits = phone.getText().toString().replaceAll("\\D", "");
            if (digits.isEmpty()) {
                setResult(RESULT_CANCELED, result(new AccountKitLoginResult(null,
                        new AccountKitError(AccountKitError.Type.INVALID_PARAMETER))));
            } else {
                setResult(RESULT_OK, result(new AccountKitLoginResult(new AccessToken("AK-" + digits), null)));
            }
            finish();
        });
    }

    private static Intent result(AccountKitLoginResult result) {
        return new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, result);
    }
}
