/*
 * Onboarding walkthrough that pages through five fragments in a ViewPager and acts as the
 * interaction listener for every page. The pages report actions as strings through
 * onFragmentInteraction, and only "act_skip" is handled, by opening MainActivity.
 */
package com.ws.WinCam;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ws.WinCam.Navigation.NavigationAdapter;
import com.ws.WinCam.Navigation.Page1Fragment;
import com.ws.WinCam.Navigation.Page2Fragment;
import com.ws.WinCam.Navigation.Page3Fragment;
import com.ws.WinCam.Navigation.Page4Fragment;
import com.ws.WinCam.Navigation.Page5Fragment;
import com.ws.WinCam.utils.Sysutils;

import java.util.ArrayList;
import java.util.List;

public class NavigationActivity extends AppCompatActivity implements Page1Fragment.OnFragmentInteractionListener,Page2Fragment.OnFragmentInteractionListener,Page3Fragment.OnFragmentInteractionListener,Page4Fragment.OnFragmentInteractionListener,Page5Fragment.OnFragmentInteractionListener {
    private ViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        Sysutils.HideNavigationBar(getWindow().getDecorView());

        // 建立 5 個頁面的 Fragment
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new Page1Fragment());
        fragments.add(new Page2Fragment());
        fragments.add(new Page3Fragment());
        fragments.add(new Page4Fragment());
        fragments.add(new Page5Fragment());
        // 建立 ViewPager 與 FragmentPagerAdapter
        NavigationAdapter pagerAdapter = new NavigationAdapter(getSupportFragmentManager(), 0, fragments);
        // Adapter 結合 ViewPager
        viewPager = findViewById(R.id.vp);
        // Swiping between pages is handled by the ViewPager through this adapter; the activity
        // itself tracks no page index.
        viewPager.setAdapter(pagerAdapter);
    }


    @Override
    public void onFragmentInteraction(String action) {

        // Other action strings are ignored; a null action throws NullPointerException here because
        // equals is called on it.
        if (action.equals("act_skip")){
            Intent intent = new Intent(NavigationActivity.this, MainActivity.class);
            // This activity is not finished, so Back from MainActivity returns to the walkthrough.
            startActivity(intent);
        }
    }
}
