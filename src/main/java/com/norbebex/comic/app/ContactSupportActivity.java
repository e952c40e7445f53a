/*
 * Shows the contact screen from activity_contact_support, puts the btn_contact string in the
 * toolbar title and closes the screen when the toolbar's home button is tapped.
 */
package com.norbebex.comic.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Settings screen telling how to reach support.
 */
public class ContactSupportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_support);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.txt_title)).setText(R.string.btn_contact);
        // Only finish is called, so the user goes back to the screen below in the back stack and
        // nothing is saved.
        toolbar.findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
