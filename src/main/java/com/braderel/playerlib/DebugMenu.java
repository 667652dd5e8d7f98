package com.braderel.playerlib;

import android.content.Context;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.braderel.coreplayer.Channel;
import com.braderel.coreplayer.ConfigApp;

/**
 * Context menu of the statistics overlay. Each statistics option group (ConfigApp's DBG_CONTENT_TYPE,
 * DBG_CHANNEL, DBG_DELTA and DBG_OPTIONS) is a menu group of that id whose items have the group's
 * values as ids; the chosen item is stored in ConfigAppUi.m_displayStatisticsOptions.
 */
public class DebugMenu {

    public static void onCreateContextMenu(Context context, ContextMenu menu, View v,
                                           ContextMenu.ContextMenuInfo menuInfo, RichPlayer player) {
        menu.setHeaderTitle("Statistics");

        addItem(menu, ConfigApp.DBG_CONTENT_TYPE, ConfigApp.DBG_CONTENT_TYPE_VIDEO, "Content: video");
        addItem(menu, ConfigApp.DBG_CONTENT_TYPE, ConfigApp.DBG_CONTENT_TYPE_AUDIO, "Content: audio");

        addItem(menu, ConfigApp.DBG_CHANNEL, ConfigApp.DBG_CHANNEL_CURRENT, "Channel: current");
        addItem(menu, ConfigApp.DBG_CHANNEL, ConfigApp.DBG_CHANNEL_ALL, "Channel: all");
        if (player != null) {
            for (Channel channel : player.core().getChannels()) {
                if (channel.getId() > 0)
                    addItem(menu, ConfigApp.DBG_CHANNEL, channel.getId(), "Channel: " + channel.getTitle());
            }
        }

        addItem(menu, ConfigApp.DBG_DELTA, ConfigApp.DBG_DELTA_ALL, "Delta: all");
        addItem(menu, ConfigApp.DBG_DELTA, ConfigApp.DBG_DELTA_1, "Delta: 1");
        addItem(menu, ConfigApp.DBG_DELTA, ConfigApp.DBG_DELTA_10, "Delta: 10");
        addItem(menu, ConfigApp.DBG_DELTA, ConfigApp.DBG_DELTA_100, "Delta: 100");

        addItem(menu, ConfigApp.DBG_OPTIONS, ConfigApp.DBG_OPTIONS_DEFAULT, "Options: default");
        addItem(menu, ConfigApp.DBG_OPTIONS, ConfigApp.DBG_OPTIONS_NO_PERCENT, "Options: no percent");
        addItem(menu, ConfigApp.DBG_OPTIONS, ConfigApp.DBG_OPTIONS_RT, "Options: real time");
        addItem(menu, ConfigApp.DBG_OPTIONS, ConfigApp.DBG_OPTIONS_PACKETLOSS_TIMELINE, "Options: packet loss timeline");

        for (int group = ConfigApp.DBG_CONTENT_TYPE; group <= ConfigApp.DBG_OPTIONS; group++)
            menu.setGroupCheckable(group, true, true);
    }

    private static void addItem(Menu menu, int group, int value, String title) {
        MenuItem item = menu.add(group, value, Menu.NONE, title);
        item.setChecked(ConfigAppUi.m_displayStatisticsOptions[group] == value);
    }

    public static void onContextItemSelected(MenuItem item) {
        ConfigAppUi.m_displayStatisticsOptions[item.getGroupId()] = item.getItemId();
    }
}
