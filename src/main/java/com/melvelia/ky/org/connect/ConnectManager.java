/*
 * Keeps the current connection's type, machine, address, name and connected flag in one shared
 * instance, updated only from EventBus events once registerEventBus() has run. A ConnectRequest
 * records type, machine and address, and Connected adds address and name. The disconnect event
 * clears only the flag, so connect() can later repost a request for the stored address.
 */
package com.melvelia.ky.org.connect;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ConnectManager {	
	private Event.ConnectType connectType = Event.ConnectType.UNKNOWN;
	private Event.ConnectMachine connectMachine = Event.ConnectMachine.D101;
	private String address;
	private String name;
	private boolean connected;
	
	private static ConnectManager instance = new ConnectManager();
	private ConnectManager(){
		
	}
	
	public static ConnectManager getInstance(){
		return instance;
	}
	
	public static void registerEventBus() {
		if (!EventBus.getDefault().isRegistered(instance)) {
			EventBus.getDefault().register(instance);
		}
	}
	
	public Event.ConnectMachine getConnectMachine() {
		return connectMachine;
	}
	
	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	
	public Event.ConnectType getConnectType() {
		return connectType;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isReady(){
		// Name is set only by a Connected event, so a ConnectRequest alone never makes this true.
		return address!=null && name!=null;
	}
	
	// Reconnects to the last known device if not already connected
	public void connect(){
		if (isReady() && !isConnected()){
			// When registered, this manager receives its own request, so onConnectEvent reruns
			// with it.
			EventBus.getDefault().post( new Event.ConnectRequest(address, connectType, true) );
		}
	}
	
	public void unregisterEventBus() {
		if (EventBus.getDefault().isRegistered(instance)) {
			EventBus.getDefault().unregister(instance);
		}
	}
	
	
	public void setConnectMachine(Event.ConnectMachine connectMachine) {
		this.connectMachine = connectMachine;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	@Subscribe
	public void onConnectEvent(Event.ConnectRequest event){
		connectType = event.getConnectType();
		connectMachine = event.getConnectMachine();
		// Other connect types keep whatever address was stored before.
		if (connectType == Event.ConnectType.SPP || connectType == Event.ConnectType.BLE){
			address = event.getAddress();
		}
	}
	
	@Subscribe
	public void onDeviceEvent(Event.Connected event){
		this.address = event.getAddress();
		this.name = event.getName();
		this.connected = true;
	}
	
	@Subscribe
	public void onSpiEvent( Event.SpiConnected event ){
		// SPI sets no address or name, so isReady() depends on earlier events.
		this.connected = true;
		this.connectType = Event.ConnectType.SPI;
	}
	
	@Subscribe
	public void onDisconnectEvent( Event.Disconnected event ){
		this.connected = false;
	}
	
}
