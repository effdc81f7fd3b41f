/*
 * Connection screen that switches between a Bluetooth page and a Wi-Fi page sharing one container,
 * and also opens MainActivity. onCreate builds both fragments and adds them to R.id.fl_connect. It
 * then wires three buttons: two swap which page shows by hiding one and showing the other, and the
 * third launches MainActivity. Last, onCreate starts BTService.
 */
package com.ws.WinCam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.ws.WinCam.ConnectFragment.BTConnectFragment;
import com.ws.WinCam.ConnectFragment.WifiConnectFragment;
import com.ws.WinCam.utils.BTService;
import com.ws.WinCam.utils.Sysutils;

public class ConnectActivity extends AppCompatActivity {
    BTConnectFragment btConnectFragment;
    WifiConnectFragment wifiConnectFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        Sysutils.HideNavigationBar(getWindow().getDecorView());

        //Set View
        btConnectFragment = BTConnectFragment.newInstance("123","321");
        wifiConnectFragment = WifiConnectFragment.newInstance("123","321");
        // Both pages are added here, so the buttons below can hide and show them.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_connect, btConnectFragment).add(R.id.fl_connect, wifiConnectFragment).commit();

        // Until a button is pressed neither fragment is hidden, so both sit visible in the
        // container with the Wi-Fi one added last, on top.
        Button btn1 = findViewById(R.id.btn_1);
        btn1.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View view){
                // Hide and show only affect fragments already added to this activity.
                getSupportFragmentManager().beginTransaction().hide(wifiConnectFragment).show(btConnectFragment).commit();
            }
        });

        Button btn2 = findViewById(R.id.btn_2);
        btn2.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View view){
                getSupportFragmentManager().beginTransaction().hide(btConnectFragment).show(wifiConnectFragment).commit();
            }
        });

        Button btn3 = findViewById(R.id.btn_3);
        btn3.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View view){
                // This activity is not finished, so it stays beneath MainActivity and Back returns
                // here.
                Intent intent = new Intent(ConnectActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        // This runs on every onCreate, for example after a rotation recreates the activity.
        // startService on a running service sends it another start request rather than creating a
        // second instance.
        Intent intent=new Intent(this, BTService.class);
        startService(intent);
    }
}
