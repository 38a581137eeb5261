/*
 * Plain holder for the header, confirm and cancel texts that ConfirmDialog shows.
 */
package com.jallalix.video.common.dialog;

public class DialogData {
    public String headerText;
    public String confirmText;
    public String cancelText;
}
