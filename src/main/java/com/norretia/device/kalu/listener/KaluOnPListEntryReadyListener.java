/*
 * Converts the device's user playlist entries into AudioEntry objects, hands the list to
 * KaluModeUtil, then signals that util with the get-plist-entry message. Each entry keeps its name
 * as code and its index as id. It shows its title as the name when the title is present. Its
 * category is the last known category found in its album, or else the default label.
 */
package com.norretia.device.kalu.listener;

import com.actions.ibluz.manager.BluzManagerData;
import com.norretia.device.kalu.KaluConstant;
import com.norretia.device.kalu.KaluModeUtil;
import com.norretia.kalu.bean.AudioEntry;

import java.util.ArrayList;
import java.util.List;

public class KaluOnPListEntryReadyListener implements BluzManagerData.OnPListEntryReadyListener {

    private KaluModeUtil modeUtil;

    public KaluOnPListEntryReadyListener(KaluModeUtil modeUtil) {
        this.modeUtil = modeUtil;
    }

    /**
     * 返回用户歌曲列表
     *
     * @param entries the result list
     */
    @Override
    public void onReady(List<BluzManagerData.PListEntry> entries) {
        convertAndCallback(entries);
        // The message is sent after the list is delivered, even when the list is empty.
        modeUtil.sendEmptyMessage(KaluConstant.MESSAGE_GET_PLISTENTRY);
    }

    /**
     * 将获取到的数据转换并回调
     *
     * @param entries the result list
     */
    private void convertAndCallback(List<BluzManagerData.PListEntry> entries) {
        List<AudioEntry> list = new ArrayList<AudioEntry>();
        if (entries != null && entries.size() > 0) {
            for (BluzManagerData.PListEntry entry : entries) {

                // A null or blank album is rewritten in place on the library's entry to the
                // default label, which also keeps parseCategory from calling contains on null.
                if (entry.album == null || entry.album.trim().length() == 0) {
                    entry.album = "用户内容库";
                }

                AudioEntry ae = new AudioEntry();
                ae.setCode(entry.name);
                if (entry.title == null || entry.title.trim().length() == 0) {
                    ae.setName(entry.name);
                } else {
                    ae.setName(entry.title);
                }

                ae.setId(entry.index);
                ae.setCategory(parseCategory(entry.album));
                list.add(ae);
            }
        }
        modeUtil.getMusicListBack(list);
    }

    private String parseCategory(String album) {
        String cat = "用户内容库";
        for (String c : KaluModeUtil.getAllAudioCategories()) {
            // Later matches overwrite earlier ones, so when an album holds several category names,
            // the last match in getAllAudioCategories order wins.
            if (album.contains(c)) {
                cat = c;
            }
        }
        return cat;
    }
}
