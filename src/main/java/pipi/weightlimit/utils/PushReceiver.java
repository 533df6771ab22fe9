/*
 * Subclasses the push SDK's MessageReceiver without overriding anything, so it uses the base
 * behavior as is.
 */
package pipi.weightlimit.utils;

import com.alibaba.sdk.android.push.MessageReceiver;

public class PushReceiver extends MessageReceiver {
}
