/*
 * Turns device event codes from KaluConstant into calls on the main activity: connection ready,
 * track changed, volume changed and play state changed. The payload type depends on the code, and
 * every code, known or not, is answered with a success Response.
 */
package com.norretia.device.kalu;

import com.norretia.device.NorretiaDeviceCallback;
import com.norretia.device.NorretiaDeviceException;
import com.norretia.device.Parameter;
import com.norretia.device.Response;
import com.norretia.kalu.R;
import com.norretia.kalu.activity.MainOptActivity;
import com.norretia.kalu.bean.AudioEntry;

public class KaluCallback implements NorretiaDeviceCallback {

    private MainOptActivity activity = null;

    public KaluCallback(MainOptActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public Response action(Parameter parameter) throws NorretiaDeviceException {
        // The payload is cast according to the code, so a payload of another type throws
        // ClassCastException before any activity call.
        switch (parameter.getActionCode()) {
            case KaluConstant.CALLBACK_INIT_FINISH:
                initFinish();
                break;
            case KaluConstant.CALLBACK_MUSIC_CHANGED:
                musicChanged((AudioEntry) parameter.getParamObject());
                break;
            case KaluConstant.CALLBACK_VOLUME_CHANGED:
                volumeChanged((String) parameter.getParamObject());
                break;
            case KaluConstant.CALLBACK_MUSIC_STATE_CHANGED:
                musicStateChanged((String) parameter.getParamObject());
                break;
            case KaluConstant.CALLBACK_FAVORITE_OP_FINISH:
                favoriteOpFinish();
                break;
            // Unknown codes are ignored but still answered with success below.
            default:
                break;
        }
        return Response.success();
    }

    /**
     * Accepts the favorite-finished event without doing anything with it.
     */
    private void favoriteOpFinish() {
    }

    private void musicStateChanged(String state) {
        // Only the exact string "T" means true; null or any other text reports false.
        activity.musicStateChanged("T".equals(state));
    }

    private void volumeChanged(String volume) {
        // Only the part before the first underscore is parsed, so "12_30" gives 12. A string with
        // no underscore is parsed whole, and non-numeric text throws NumberFormatException.
        activity.volumeChanged(Integer.parseInt(volume.split("_")[0]));
    }

    /**
     * Marks the app as connected in the title and status, in that order, and only then runs the
     * activity's post-sync processing.
     */
    private void initFinish() {
        // 设置已经连接到设备
        activity.updateTitleStatus(activity.getResources().getString(R.string.device_connected));
        activity.updateAppStatus(MainOptActivity.APP_STATUS_CONNECTED);
        activity.processDataSyncComplete();
    }

    private void musicChanged(AudioEntry ae) {
        activity.musicChanged(ae);
    }

}
