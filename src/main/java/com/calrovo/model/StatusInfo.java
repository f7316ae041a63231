/*
 * Copies a channel's id into label and its unread-messages flag into enabled.
 */
package com.calrovo.model;

import com.calrovo.DashboardQuery;

public class StatusInfo {

    public String label;
    public Boolean enabled;

    public StatusInfo(DashboardQuery.Channel channel) {
        this.label = channel.id();
        this.enabled = channel.hasUnreadMessages();
    }
}
