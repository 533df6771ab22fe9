// Stand-in for the MobTech SMS SDK (not served by any registry): the error of a request the user broke off.
package cn.smssdk;

public class UserInterruptException extends Exception {
}
