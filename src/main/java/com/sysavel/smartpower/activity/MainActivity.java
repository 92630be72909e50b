/*
 * Shows one connected battery on five swiped pages. onCreate reads the BatteryEntity from the
 * "device" extra, builds the pager over a fixed array of page fragments, then opens the Bluetooth
 * dialog. Each BLE notification goes to the base class first. SmartPowerUtil then parses it into
 * that same entity, and every page gets the entity when the parse reports a change.
 */
package com.sysavel.smartpower.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.sysavel.smartpower.R;
import com.sysavel.smartpower.entity.BatteryEntity;
import com.sysavel.smartpower.fragment.BaseFragment;
import com.sysavel.smartpower.fragment.BasicInfoFragment;
import com.sysavel.smartpower.fragment.BuyFragment;
import com.sysavel.smartpower.fragment.EventsFragment;
import com.sysavel.smartpower.fragment.NotifiFragment;
import com.sysavel.smartpower.fragment.UTCFragment;
import com.sysavel.smartpower.utils.SmartPowerUtil;

/**
 * The connected battery's readings on five swiped pages. All pages stay alive, so each one gets
 * every reading.
 */
public class MainActivity extends BaseActivity {

    /**
     * Built with the activity and returned by position, so page order is array order and the pager
     * gets the same instance each time.
     */
    private final BaseFragment[] fragments = {new BasicInfoFragment(), new NotifiFragment(),
            new EventsFragment(), new UTCFragment(), new BuyFragment()};

    private BatteryEntity batteryEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // getParcelableExtra gives null when the extra is missing, and that null is what
        // onNotification would pass to handleMessage.
        batteryEntity = getIntent().getParcelableExtra("device");
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(fragments.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        openBluetoothDialog();
    }

    @Override
    public void onNotification(byte[] data) {
        super.onNotification(data);
        // The pages receive the same batteryEntity object that was given to handleMessage, and
        // only when it returns true.
        if (SmartPowerUtil.handleMessage(SmartPowerUtil.broadcastUpdate(data), batteryEntity)) {
            for (BaseFragment fragment : fragments) {
                fragment.activityNotifiDataChange(batteryEntity);
            }
        }
    }
}
