/*
 * Shows the app's about screen, whose four buttons close it, open the phone dialer, start an email
 * and open a web page; every tap except close hands off to another app through an Intent.
 */
package com.valtenia.tecnologia.SICITE.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.valtenia.tecnologia.SICITE.R;

import de.cketti.mailto.EmailIntentBuilder;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity returns to whatever screen started it.
                finish();
            }
        });

        findViewById(R.id.bt_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = "+5500000000000";
                // ACTION_DIAL only fills in the number in the dialer, so the user must still place
                // the call, and no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                startActivity(intent);
            }
        });

        findViewById(R.id.bt_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The builder wraps the address in a mailto intent, and start launches a mail app
                // with it.
                EmailIntentBuilder emailIntentBuilder = EmailIntentBuilder.from(getBaseContext())
                        .to("app@company.example");
                emailIntentBuilder.start();
            }
        });

        findViewById(R.id.bt_informacoes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.company.example/app";
                // ACTION_VIEW with an http URI lets the system pick a browser to open the page.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }
}
