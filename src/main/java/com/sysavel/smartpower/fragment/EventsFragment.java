/*
 * Turns each battery update into time-stamped lines in an event list, reporting a condition once
 * when it starts and, for most conditions, once when it ends. A 12-slot flag array remembers which
 * conditions were active at the previous update. Comparing those flags with the new SOC, AFE
 * status and status bits finds the changes. The list view and its adapter are built in
 * onViewCreated, and every line reaches the adapter through showEvent, so updates are drawn into
 * the list built there.
 */
package com.sysavel.smartpower.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sysavel.smartpower.R;
import com.sysavel.smartpower.adapter.EvensAdapter;
import com.sysavel.smartpower.entity.BatteryEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventsFragment extends BaseFragment {

    private ListView listEvens;
    private EvensAdapter mEvensAdapter;
    /**
     * Edge flags: indices 0–7 mirror bits 0–7 of getmStatus, 8 and 9 the low and full SOC bands,
     * and 10 bit 5 of getAfe_status. A flag stays true while its condition lasts, which keeps a
     * lasting condition from adding a line on every update.
     */
    private boolean[] system_status = new boolean[12];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with every condition marked inactive, so the first update reports each condition
        // that is already present.
        for (int i = 0; i < system_status.length; i++) {
            system_status[i] = false;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // The adapter is created only here, and showEvent writes every line into it.
        mEvensAdapter = new EvensAdapter(getActivity());
        listEvens = view.findViewById(R.id.list_evens);
        listEvens.setAdapter(mEvensAdapter);
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_events, null);
    }

    protected void showEvent(String event) {
        // Every event line passes through here and is handed to the adapter's add with position 0.
        mEvensAdapter.add(0, event);
    }

    @Override
    public void activityNotifiDataChange(BatteryEntity batteryEntity) {

        // A null update is ignored and leaves all flags unchanged.
        if (batteryEntity != null) {
            // HH is the 24-hour field, so 14:05:09 prints as 14:05:09. Every line from one update
            // shares this time.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
            String time = sDateFormat.format(new Date());
            //电池容量
            if (batteryEntity.getmSoc() < 10) {
                // Flag 8 is set for SOC below 10 and cleared at 10 or more; flag 9 is set only
                // above 90, so 90 itself clears it. Entering either band adds one line.
                if (!system_status[8]) {
                    system_status[8] = true;
                    showEvent(time + ":Battery low.");
                }
            } else {
                system_status[8] = false;
            }

            if (batteryEntity.getmSoc() > 90) {
                if (!system_status[9]) {
                    system_status[9] = true;
                    showEvent(time + ":Battery full.");
                }
            } else {
                system_status[9] = false;
            }

            //系统宕机，电池没电
            if ((batteryEntity.getAfe_status() & 1 << 5) == 1<<5) {
                if (!system_status[10]) {
                    system_status[10] = true;
                    showEvent(time + getString(R.string.energy_short));
                }
            } else {
                // Only a flag that was set produces the recovery line, so updates with bit 5 clear
                // from the start add nothing here.
                if (system_status[10]) {
                    system_status[10] = false;
                    showEvent(time + getString(R.string.energy_short_to_normal));
                }
            }

            // Bit i of getmStatus drives flag i. For mStatus 65 (bits 0 and 6) on a fresh
            // fragment, the first update adds "Hi-Temp when charging." and "Low voltage."; when
            // bit 0 later clears, one "Temp returned to normal." line follows.
            for (int i = 0; i < 8; i++) {
                if ((batteryEntity.getmStatus() & 1 << i) == 1 << i) {

                    // Bits 0–3 are temperature, 4–5 current and 6–7 voltage. NotifiFragment lights
                    // lamp 7 - i for the same bit, so bit 0 here is its HTC lamp and bit 7 its HV
                    // lamp.
                    switch (i) {
                        case 0:
                            if (!system_status[i]) {
                                system_status[i] = true;
                                showEvent(time + ":Hi-Temp when charging.");
                            }
                            break;
                        case 1:
                            if (!system_status[i]) {
                                system_status[i] = true;
                                showEvent(time + ":Hi-Temp when discharging.");
                            }
                            break;
                        case 2:
                            if (!system_status[i]) {
                                system_status[i] = true;
                                showEvent(time + ":Low-Temp when charging.");
                            }
                            break;
                        case 3:
                            if (!system_status[i]) {
                                system_status[i] = true;
                                showEvent(time + ":Low-Temp when discharging.");
                            }
                            break;
                        case 4:
                            if (!system_status[i]) {
                                system_status[i] = true;
                                showEvent(time + ":Over current when discharging.");
                            }
                            break;
                        case 5:
                            if (!system_status[i]) {
                                system_status[i] = true;
                                showEvent(time + ":Over current when charging.");
                            }
                            break;
                        case 6:
                            if (!system_status[i]) {
                                system_status[i] = true;
                                showEvent(time + ":Low voltage.");
                            }
                            break;
                        case 7:
                            if (!system_status[i]) {
                                system_status[i] = true;
                                showEvent(time + ":High voltage.");
                            }
                            break;
                    }
                } else {

                    // Recovery lines name only the kind of fault: bits 0–3 share one temperature
                    // message, 4–5 one current message and 6–7 one voltage message. Two
                    // temperature faults clearing in the same update therefore add two identical
                    // lines.
                    switch (i) {
                        case 0:
                            if (system_status[i]) {
                                system_status[i] = false;
                                showEvent(time + ":Temp returned to normal.");
                            }
                            break;
                        case 1:
                            if (system_status[i]) {
                                system_status[i] = false;
                                showEvent(time + ":Temp returned to normal.");
                            }
                            break;
                        case 2:
                            if (system_status[i]) {
                                system_status[i] = false;
                                showEvent(time + ":Temp returned to normal.");
                            }
                            break;
                        case 3:
                            if (system_status[i]) {
                                system_status[i] = false;
                                showEvent(time + ":Temp returned to normal.");
                            }
                            break;
                        case 4:
                            if (system_status[i]) {
                                system_status[i] = false;
                                showEvent(time + ":Current returned to normal.");
                            }
                            break;
                        case 5:
                            if (system_status[i]) {
                                system_status[i] = false;
                                showEvent(time + ":Current returned to normal.");
                            }
                            break;
                        case 6:
                            if (system_status[i]) {
                                system_status[i] = false;
                                showEvent(time + ":Voltage returned to normal.");
                            }
                            break;
                        case 7:
                            if (system_status[i]) {
                                system_status[i] = false;
                                showEvent(time + ":Voltage returned to normal.");
                            }
                            break;
                    }
                }
            }
        }
    }

}
