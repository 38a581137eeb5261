package com.getui.service;

import com.igexin.sdk.PushService;

/**
 * The app's Getui push service.
 */
public class GetuiPushService extends PushService {
}
