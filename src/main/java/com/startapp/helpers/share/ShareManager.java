package com.startapp.helpers.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a text through the system's share chooser.
 */
public class ShareManager {

    private static ShareManager instance;
    private Activity activity;
    private String text;
    private String subject;
    private String chooserTitle;

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * An empty subject is left out of the share, and an empty title leaves the chooser's own.
     */
    public void initShareManagerForSharingText(Activity activity, String text, String subject, String chooserTitle) {
        this.activity = activity;
        this.text = text;
        this.subject = subject;
        this.chooserTitle = chooserTitle;
    }

    /**
     * The activity is let go once the chooser is open.
     */
    public void shareViaSocialNetworks() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (!subject.isEmpty()) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        activity.startActivity(Intent.createChooser(intent, chooserTitle.isEmpty() ? null : chooserTitle));
        activity = null;
    }
}
