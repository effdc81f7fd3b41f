/*
 * Launch screen with three choices: skip to the NavigationActivity walkthrough, start BTService2
 * and continue, or open the website in a browser. Each onResume requests the storage permissions
 * when write access is missing and records whether fine location is already granted. The start
 * button uses that flag to pick MainActivity or PrivacyPolicyActivity. Denying any requested
 * storage permission closes the app's task.
 */
package com.ws.WinCam;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.ws.WinCam.utils.BTService2;
import com.ws.WinCam.utils.SysLog;
import com.ws.WinCam.utils.Sysutils;

public class LogoActivity extends AppCompatActivity {
    int MaxCount = 2;
    Handler handler;
    Intent intent;
    /**
     * Refreshed on every onResume and read by the start button; it stays false until onResume
     * finds location granted.
     */
    private boolean bLocation = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        Sysutils.HideNavigationBar(getWindow().getDecorView());

        TextView skip = findViewById(R.id.tv_navi);
        skip.setOnClickListener(new TextView.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Assigns the shared intent field rather than a local variable, then finishes so
                // Back does not return here.
                intent = new Intent(LogoActivity.this, NavigationActivity.class);
                startActivity(intent);
                finish();
            }
        });

        TextView start = findViewById(R.id.tv_start);
        start.setOnClickListener(new TextView.OnClickListener(){
            @Override
            public void onClick(View v) {
                // BTService2 is started before the destination is chosen, so it runs on both
                // paths.
                Intent intent=new Intent(LogoActivity.this, BTService2.class);
                startService(intent);
                // This activity never requests location itself, so without the grant the user is
                // sent to PrivacyPolicyActivity instead of MainActivity.
                if (bLocation==true){
                    intent = new Intent(LogoActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    intent = new Intent(LogoActivity.this, PrivacyPolicyActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });

        TextView website = findViewById(R.id.tv_website);
        website.setOnClickListener(new TextView.OnClickListener(){
            @Override
            public void onClick(View v) {
                String url = getResources().getString(R.string.wst_website);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://"+url));
                startActivity(intent);
            }
        });

        ImageView logo = findViewById(R.id.iv_logo);

        if (Sysutils.isLanguageZH()==true){
            website.setVisibility(View.VISIBLE);
            logo.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the views' layout space, so the screen arrangement is the same in
            // every language.
            website.setVisibility(View.INVISIBLE);
            logo.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        String[] needPermissions = {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
        };
        String[] SDPermissions = {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        String[] GPSPermissions = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
        };
        // Only WRITE_EXTERNAL_STORAGE is checked, but both storage permissions are requested under
        // code 123. Since this runs on each resume, the prompt repeats until write access is
        // granted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            SysLog.d("No get permission");
            ActivityCompat.requestPermissions(this,SDPermissions,123);
        }
        else
        {
            SysLog.d("Get permission");
        }
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
            SysLog.d("No get permission");
            bLocation = false;
        }
        else
        {
            SysLog.d("Get permission");
            bLocation = true;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Counts denials in the result. For example, {GRANTED, DENIED} gives Fail 1 and the task
        // is closed, while an empty grantResults from a cancelled prompt gives 0 and the app
        // stays.
        int Fail = 0;
        switch(requestCode)
        {
            case 123:
            {
                for (int i=0;i<grantResults.length;i++)
                {
                    SysLog.e("Permission ["+permissions[i]+"] ["+grantResults[i]+"]");
                    if (grantResults[i]== PackageManager.PERMISSION_DENIED)
                    {
                        Fail++;
                    }
                }
                if (Fail!=0)
                {
                    finishAndRemoveTask();
                }
                break;
            }
            default: break;
        }
    }

    Runnable runCount = new Runnable(){
        public void run(){
            SysLog.d("Count ["+MaxCount+"]");
            if (MaxCount>0){
                MaxCount--;
                handler.postDelayed(runCount,1000);
            }else{
                startActivity(intent);
                finish();
            }
        }
    };
}
