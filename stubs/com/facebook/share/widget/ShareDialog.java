// Stand-in for the Facebook SDK's ShareDialog: it can always show, and showing records the
// content in ShareDialog.shown (oldest first) for tests to read; nothing is posted.
package com.facebook.share.widget;

import android.support.v4.app.Fragment;

import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {

    /** Every content shown, oldest first. FacebookSdk.reset() clears it. */
    public static final List<ShareLinkContent> shown = new ArrayList<>();

    public ShareDialog(Fragment fragment) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void show(ShareLinkContent content) {
        shown.add(content);
    }
}
