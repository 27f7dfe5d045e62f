/*
 * Turns replies to custom commands into controller calls. List replies become int arrays handed to
 * the mode util's array callback, keyed by the reply command. The mark-for-update reply becomes a
 * flag passed to the controller, and any other command is ignored.
 */
package com.norretia.device.kalu.listener;

import com.actions.ibluz.manager.BluzManagerData;
import com.norretia.device.BytesTransUtil;
import com.norretia.device.NorretiaDeviceCallback;
import com.norretia.device.kalu.KaluConstant;
import com.norretia.device.kalu.KaluController;

public class KaluOnCustomCommandListener implements BluzManagerData.OnCustomCommandListener {

    private KaluController controller;
    private NorretiaDeviceCallback callback;

    public KaluOnCustomCommandListener(KaluController controller) {
        this.controller = controller;
        this.callback = controller.getCallback();
    }

    @Override
    public void onReady(int command, int status, int length, byte[] data) {

        //1.1 获取列表的回调
        short[] list = null;
        if (KaluConstant.COMMAND_KEY_LIST_ARRAY_INDEX_RESPONSE == command || KaluConstant.COMMAND_KEY_LIST_ARRAY_JINGXUAN_RESPONSE == command || KaluConstant.COMMAND_KEY_LIST_ARRAY_FAVORITE_RESPONSE == command) {
            // The three list replies carry their data as shorts, decoded by BytesTransUtil.
            list = BytesTransUtil.getInstance().getShortArray(data, false);
            getArrayFinish(command, list);

            // 1.2 获取某个目录下得所有文件列表
        } else if (KaluConstant.COMMAND_KEY_LIST_ARRAY_JINGXUAN_DIRECTORY_NAME_RESPONSE == command) {
            // A null payload becomes an empty list, so the callback still fires with zero items.
            if (data == null) {
                data = new byte[0];
            }
            list = new short[data.length];
            for (int i = 0; i < data.length; i++) {
                // Each byte becomes one entry with its sign extended, so byte 0xFF gives -1, not
                // 255.
                list[i] = (short) data[i];
            }
            getArrayFinish(command, list);
            // 1.3 获取mark for update的情况
        } else if (KaluConstant.COMMAND_KEY_GET_MARK_FOR_UPDATE_RESPONSE == command) {
            boolean needToUpdate = false;
            // Only status 0 means an update is needed; any other status reports false.
            if (0 == status) {
                needToUpdate = true;
            }
            controller.checkMarkForUpdateCallback(needToUpdate);
        }
    }

    private void getArrayFinish(int command, short[] list) {
        // Widens each short to an int with its sign kept, so -2 stays -2.
        int[] intArr = new int[list.length];
        for (int i = 0; i < list.length; i++) {
            intArr[i] = list[i];
        }
        controller.getModeUtil().getArrayCallback(command, intArr);
    }

}
