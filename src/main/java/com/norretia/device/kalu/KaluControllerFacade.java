/*
 * Static entry point for the Kalu device. init builds a single KaluController, registers a
 * KaluCallback bound to the activity, and initializes the controller. Every command method except
 * changeToCardMode first checks that init has run, then wraps its arguments in a Parameter with
 * the matching action code and reduces the Response to a boolean or an exception.
 */
package com.norretia.device.kalu;

import android.bluetooth.BluetoothDevice;

import com.norretia.device.NorretiaDeviceControllerFacade;
import com.norretia.device.NorretiaDeviceException;
import com.norretia.device.Parameter;
import com.norretia.device.Response;
import com.norretia.kalu.activity.MainOptActivity;
import com.norretia.kalu.bean.AudioEntry;

public class KaluControllerFacade extends NorretiaDeviceControllerFacade {

    /**
     * Shared by all the static methods; null before init and after destroy.
     */
    private static KaluController controller = null;

    public static boolean init(MainOptActivity activity, BluetoothDevice device) throws NorretiaDeviceException {
        // Each init replaces the field with a new controller, so musicManagerInit and other
        // per-instance state start fresh.
        controller = new KaluController();
        // The callback is registered before init because init builds the music listeners from it.
        controller.registerCallback(new KaluCallback(activity));
        return controller.init(activity, device);
    }

    public static void destroy() {
        // A NorretiaDeviceException thrown during teardown is swallowed, and the field is cleared
        // either way.
        try {
            if (controller != null) {
                controller.destroy();
            }
        } catch (NorretiaDeviceException e) {
            // Ignore
        }
        // Later calls fail at assertInit instead of reaching a released device.
        controller = null;
    }

    /**
     * Guards every command method against a null controller by throwing with an init-first
     * message.
     */
    private static void assertInit() throws NorretiaDeviceException {
        if (controller == null) {
            throw new NorretiaDeviceException("请先调用init方法进行初始化.");
        }
    }

    public static boolean isConnect2Device() throws NorretiaDeviceException {
        assertInit();
        return controller.isConnect2Device();
    }

    /**
     * Unlike the other commands, failure throws instead of returning false. On success, the
     * requested value is echoed back rather than one read from the device.
     */
    public static int adjustVolume(int volumeValue) throws NorretiaDeviceException {
        assertInit();

        Parameter p = new Parameter(KaluConstant.ACTION_ADJUST_VOLUME, volumeValue);
        Response res = controller.action(p);

        if (!res.isSuccess()) {
            throw new NorretiaDeviceException("调节音量失败.");
        }

        return volumeValue;
    }

    public static boolean play() throws NorretiaDeviceException {
        assertInit();

        Parameter p = new Parameter(KaluConstant.ACTION_CONTROL_PLAY);
        Response res = controller.action(p);

        return res.isSuccess();
    }

    public static boolean next() throws NorretiaDeviceException {
        assertInit();

        Parameter p = new Parameter(KaluConstant.ACTION_CONTROL_NEXT);
        Response res = controller.action(p);

        return res.isSuccess();
    }

    public static boolean prev() throws NorretiaDeviceException {
        assertInit();

        Parameter p = new Parameter(KaluConstant.ACTION_CONTROL_PREV);
        Response res = controller.action(p);

        return res.isSuccess();
    }

    public static boolean play(int musicId, String category) throws NorretiaDeviceException {
        assertInit();

        // Packs id and category as Object[]{Integer, String}, the order KaluController expects for
        // SELECT.
        Parameter p = new Parameter(KaluConstant.ACTION_CONTROL_SELECT, new Object[]{
                musicId, category
        });
        Response res = controller.action(p);

        return res.isSuccess();
    }

    public static boolean pause() throws NorretiaDeviceException {
        assertInit();

        Parameter p = new Parameter(KaluConstant.ACTION_CONTROL_PAUSE);
        Response res = controller.action(p);

        return res.isSuccess();
    }

    public static boolean addFavorite(AudioEntry audioEntry) throws NorretiaDeviceException {
        assertInit();

        Parameter p = new Parameter(KaluConstant.ACTION_CONTROL_ADD_FAVORITE, audioEntry);
        Response res = controller.action(p);

        return res.isSuccess();
    }

    public static boolean removeFavorite(AudioEntry audioEntry) throws NorretiaDeviceException {
        assertInit();

        Parameter p = new Parameter(KaluConstant.ACTION_CONTROL_REMOVE_FAVORITE, audioEntry);
        Response res = controller.action(p);

        return res.isSuccess();
    }

    /**
     * Does nothing when not initialized rather than throwing. Mode 1 is the mode that
     * KaluController.action requires before it dispatches anything.
     */
    public static void changeToCardMode() {
        if (controller != null) {
            controller.changeMode(1);
        }
    }

}
