// Stand-in for the MobTech SMS SDK (not served by any registry): receives the outcome of each SMS request.
package cn.smssdk;

public abstract class EventHandler {

    public abstract void afterEvent(int event, int result, Object data);
}
