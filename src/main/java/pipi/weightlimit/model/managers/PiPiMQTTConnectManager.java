/*
 * Keeps the chat connection alive from a background thread that the constructor starts. The loop
 * checks PiPiChatMessageManager about every ten seconds. When it is not connected, the loop
 * disconnects, reconnects and waits up to 60 seconds for a connect_success or connect_failed
 * broadcast, which the registered receiver turns into a notify. checkConection ends the ten-second
 * pause early.
 */
package pipi.weightlimit.model.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class PiPiMQTTConnectManager implements Runnable{

	private static PiPiMQTTConnectManager instance = null;
	private static Object lock = new Object();
	
	private Object signal = new Object();
	private Object connectionSignal = new Object();
	
	public static PiPiMQTTConnectManager getInstance(Context context){
		synchronized(lock){
			if(instance == null){
				instance = new PiPiMQTTConnectManager(context);
			}
		}
		return instance;
	}
	
	private PiPiMQTTConnectManager(Context context){
		new Thread(this).start();
		// 注册连接信息广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction("connect_success");
		filter.addAction("connect_failed");
		// Without a context the thread still runs, but no broadcast can end the 60-second wait
		// early.
		if(context != null)
			context.getApplicationContext().registerReceiver(receiver, filter);
	}
	
	@Override
	public void run() {
		while(true){
			if(!PiPiChatMessageManager.getInstance().isConnected()){
				PiPiChatMessageManager.getInstance().disConnect();
				PiPiChatMessageManager.getInstance().connect();
				synchronized(connectionSignal){
					try {
						// A notify sent while the thread is not waiting here is not remembered, so
						// the wait then runs the full 60000 ms.
						connectionSignal.wait(60000);
					} catch (Exception e) {
					}
				}
			}
			synchronized(signal){
				try {
					// Pauses 10 * 1000 ms between checks, and checkConection can wake it sooner.
					signal.wait(10 * 1000);
				} catch (Exception e) {
				}
			}
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("connect_success") 
					|| intent.getAction().equals("connect_failed")){
				try {
					synchronized(connectionSignal){
						connectionSignal.notify();
					}
				} catch (Exception e) {
				}
			}
		}
	};
	
	public void checkConection(){
		try {
			synchronized(signal){
				signal.notify();
			}
		} catch (Exception e) {
		}
	}
}
