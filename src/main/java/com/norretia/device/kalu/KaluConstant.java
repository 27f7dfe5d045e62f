/*
 * Integer codes shared by the controller, facade and callback. Action codes in the 100s go to
 * KaluController.action, callback codes in the 200s go to KaluCallback.action, and the custom
 * command keys are built with BluzManager.buildKey for sendCustomCommand.
 */
package com.norretia.device.kalu;

import com.actions.ibluz.manager.BluzManager;

public class KaluConstant {

    /**
     * Action codes handled by KaluController.action. ACTION_NULL has no case in its switch, so it
     * only yields success when the device is connected and in mode 1.
     */
    public static final int ACTION_NULL = 100;
    public static final int ACTION_ADJUST_VOLUME = 101;
    public static final int ACTION_CONTROL_PLAY = 102;
    public static final int ACTION_CONTROL_PAUSE = 103;
    public static final int ACTION_CONTROL_NEXT = 104;
    public static final int ACTION_CONTROL_PREV = 105;
    public static final int ACTION_CONTROL_SELECT = 108;
    public static final int ACTION_CONTROL_ADD_FAVORITE = 109;
    public static final int ACTION_CONTROL_REMOVE_FAVORITE = 110;

    /**
     * Codes that KaluCallback.action switches on. Their range does not overlap the action codes,
     * so a code alone tells which direction it travels.
     */
    public static final int CALLBACK_MUSIC_CHANGED = 200;
    public static final int CALLBACK_INIT_FINISH = 201;
    public static final int CALLBACK_VOLUME_CHANGED = 203;
    public static final int CALLBACK_MUSIC_STATE_CHANGED = 204;
    public static final int CALLBACK_FAVORITE_OP_FINISH = 207;

    public static final int GET_MUSIC_LIST_STEP = 5;
    public static final int MESSAGE_GET_PLISTENTRY = 4;

    // Norretia Custom Command
    public static final int COMMAND_KEY_GET_MARK_FOR_UPDATE = BluzManager.buildKey(3, 133);

    /**
     * FAVORITE_OP takes 1 to add and 0 to remove as its first argument, as addFavorite and
     * removeFavorite send it.
     */
    public static final int COMMAND_KEY_CLEAR_MARK_FOR_UPDATE = BluzManager.buildKey(4, 130);
    public static final int COMMAND_KEY_FAVORITE_OP = BluzManager.buildKey(4, 129);
    public static final int COMMAND_KEY_PLAY_MUSIC = BluzManager.buildKey(4, 131);

    /**
     * Each request key built with first argument 3 has a response key below with first argument 5
     * and the same second argument; the index list, for example, pairs 3,129 with 5,129.
     */
    public static final int COMMAND_KEY_LIST_ARRAY_INDEX = BluzManager.buildKey(3, 129);
    public static final int COMMAND_KEY_LIST_ARRAY_JINGXUAN = BluzManager.buildKey(3, 130);
    public static final int COMMAND_KEY_LIST_ARRAY_JINGXUAN_DIRECTORY_NAME = BluzManager.buildKey(3, 131);
    public static final int COMMAND_KEY_LIST_ARRAY_FAVORITE = BluzManager.buildKey(3, 132);

    public static final int COMMAND_KEY_LIST_ARRAY_INDEX_RESPONSE = BluzManager.buildKey(5, 129);
    public static final int COMMAND_KEY_LIST_ARRAY_JINGXUAN_RESPONSE = BluzManager.buildKey(5, 130);
    public static final int COMMAND_KEY_LIST_ARRAY_JINGXUAN_DIRECTORY_NAME_RESPONSE = BluzManager.buildKey(5, 131);
    public static final int COMMAND_KEY_LIST_ARRAY_FAVORITE_RESPONSE = BluzManager.buildKey(5, 132);

    /**
     * Paired with COMMAND_KEY_GET_MARK_FOR_UPDATE, the query that fetchIDCallback sends.
     */
    public static final int COMMAND_KEY_GET_MARK_FOR_UPDATE_RESPONSE = BluzManager.buildKey(5, 133);

}
