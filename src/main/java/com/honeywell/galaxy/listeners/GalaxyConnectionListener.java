/*
 * Callbacks for integer connection-state codes, poll-response changes, short status values and
 * text messages.
 */
package com.honeywell.galaxy.listeners;

public interface GalaxyConnectionListener {
	public void onConnectionState(int connectionState);

	public void onPollResponseChanges();
	
	public void onStatusChange(short status);
	
	public void onMessage(String message);
	

}
