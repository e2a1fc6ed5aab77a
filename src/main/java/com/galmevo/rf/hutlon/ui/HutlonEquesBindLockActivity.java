/*
 * Walks the user through four instruction images before marking the lock as bound. Each tap on the
 * text view advances the image and increments count. The fourth tap saves "equesisbind" = "1" in
 * the private "user" preferences and closes the screen. count is the only state, and it lives only
 * as long as this activity instance.
 */
package com.galmevo.rf.hutlon.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;

public class HutlonEquesBindLockActivity extends Activity {
    private TextView eques_bind_lock_tv;
    private ImageView eques_bind_lock_imv;
    /**
     * Number of taps so far, from 0 to 3. It selects which image comes next or, at 3, triggers the
     * save.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hutlon_eques_bind_lock);
        eques_bind_lock_tv = (TextView) findViewById(R.id.eques_bind_lock_tv);
        eques_bind_lock_imv = (ImageView) findViewById(R.id.eques_bind_lock_imv);


        eques_bind_lock_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (count) {
                    case 0:
                        eques_bind_lock_imv.setImageResource(R.drawable.eques_bind_lock2);
                        count++;
                        break;
                    case 1:
                        eques_bind_lock_imv.setImageResource(R.drawable.eques_bind_lock3);
                        count++;
                        break;
                    case 2:
                        eques_bind_lock_imv.setImageResource (R.drawable.eques_bind_lock4);
                        count++;
                        break;
                    case 3:
                        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                        SharedPreferences.Editor e = sp.edit();
                        e.putString("equesisbind", "1");
                        // commit() writes synchronously, so the flag is stored before finish()
                        // returns control to the previous screen.
                        e.commit();
                        finish();
                        break;
                }
            }
        });

    }


}
