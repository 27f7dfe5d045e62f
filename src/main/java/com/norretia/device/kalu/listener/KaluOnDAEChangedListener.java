/*
 * Receives DAE mode and option changes from the device library and drops both, as each method body
 * is empty.
 */
package com.norretia.device.kalu.listener;

import com.actions.ibluz.manager.BluzManagerData;

public class KaluOnDAEChangedListener implements BluzManagerData.OnDAEChangedListener {

    @Override
    public void onDAEModeChanged(int daemode) {
    }

    @Override
    public void onDAEOptionChanged(int daeoption) {
    }

}
