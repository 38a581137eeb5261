/*
 * Share screen that adds nothing to the library's BaseShareActivity.
 */
package com.jallalix.video.misc.share;

import com.library.auth.ui.BaseShareActivity;

public class TmShareActivity extends BaseShareActivity {

}
