/*
 * Consent screen where accepting asks the system for fine location permission and declining just
 * finishes the activity. The answer arrives in onRequestPermissionsResult. MainActivity opens only
 * when every requested permission was granted; otherwise the activity finishes and its task is
 * removed.
 */
package com.ws.WinCam;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.ws.WinCam.utils.SysLog;
import com.ws.WinCam.utils.Sysutils;

public class PrivacyPolicyActivity extends AppCompatActivity {
    TextView tv_accept, tv_cancel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        Sysutils.HideNavigationBar(getWindow().getDecorView());
        tv_accept = (TextView) findViewById(R.id.tv_ppn_accept);
        tv_accept.setOnClickListener(acceptClickListener);

        tv_cancel = (TextView) findViewById(R.id.tv_ppn_deny);
        tv_cancel.setOnClickListener(cancelClickListener);
    }

    private View.OnClickListener acceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // onRequestPermissionsResult matches request code 123 to recognise this answer, so the
            // two values must stay equal.
            ActivityCompat.requestPermissions(PrivacyPolicyActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // If request is cancelled, the result arrays are empty.
                int p = 0;
                // Counts the denials. For example, {GRANTED} gives p=0 and opens MainActivity,
                // while {DENIED} gives p=1 and closes the task.
                for (int i=0 ; i<grantResults.length ; i++) {
                    SysLog.e("Permission [" + permissions[i] + "] [" + grantResults[i] + "]");
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) p++;
                }
                // An empty result, from a cancelled request, counts as a refusal.
                if (p == 0 && grantResults.length > 0) {
                    Intent intent = new Intent(PrivacyPolicyActivity.this, MainActivity.class);
                    // This activity is not finished here, so it stays on the back stack behind
                    // MainActivity.
                    PrivacyPolicyActivity.this.startActivity(intent);
                } else {
                    PrivacyPolicyActivity.this.finishAndRemoveTask();
                }
            }

        }
    }

}
