/*
 * Receives uhost, line-in and card plug events from the device library and drops all three, as
 * each method body is empty.
 */
package com.norretia.device.kalu.listener;

import com.actions.ibluz.manager.BluzManagerData;

public class KaluOnHotplugChangedListener implements BluzManagerData.OnHotplugChangedListener {

    @Override
    public void onUhostChanged(boolean in) {
    }

    @Override
    public void onLineinChanged(boolean in) {
    }

    @Override
    public void onCardChanged(boolean in) {
    }

}
