package com.calrovo.utils;

/**
 * A call banner: answer (primary) and decline (secondary) actions, the call's presence id as the
 * primary text, the caller's user id as the secondary text, and its expiry in epoch milliseconds as
 * the id.
 */
public class ActionToast extends Toast2 {
    private final String primaryText;
    private final String secondaryText;
    private final ClickListener primaryCallback;
    private final ClickListener secondaryCallback;
    private final long id;

    private ActionToast(ActionToastBuilder builder) {
        super(builder);
        primaryText = builder.primaryText;
        secondaryText = builder.secondaryText;
        primaryCallback = builder.primaryCallback;
        secondaryCallback = builder.secondaryCallback;
        id = builder.id;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public ClickListener getPrimaryCallback() {
        return primaryCallback;
    }

    public ClickListener getSecondaryCallback() {
        return secondaryCallback;
    }

    public long getId() {
        return id;
    }

    /**
     * The subtitle holds the caller's avatar URL.
     */
    public String getAvatar() {
        return getSubtitle();
    }

    /**
     * The message holds the party members' names.
     */
    public String getPartyMembersNames() {
        return getMessage();
    }

    public static class ActionToastBuilder extends ToastBuilder {
        private String primaryText;
        private String secondaryText;
        private ClickListener primaryCallback;
        private ClickListener secondaryCallback;
        private long id;

        public void setPrimaryText(String primaryText) {
            this.primaryText = primaryText;
        }

        public void setSecondaryText(String secondaryText) {
            this.secondaryText = secondaryText;
        }

        public void setPrimaryCallback(ClickListener primaryCallback) {
            this.primaryCallback = primaryCallback;
        }

        public void setSecondaryCallback(ClickListener secondaryCallback) {
            this.secondaryCallback = secondaryCallback;
        }

        public void setId(long id) {
            this.id = id;
        }

        @Override
        public ActionToast build() {
            return new ActionToast(this);
        }
    }
}
