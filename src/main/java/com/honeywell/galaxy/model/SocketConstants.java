/*
 * Shared socket settings: a port number, two timeouts, a period and integer connection-state codes
 * from 0 to 3.
 */
package com.honeywell.galaxy.model;

public interface SocketConstants {
	int PORT_NO = 10001;
	int SOCK_CONN_TIMEOUT = 30000;
	public long PERIOD = 20000;
	public static final int SOCKET_TIMEOUT = 50;
	public static final int   NOT_CONNECTED=0,CONNECTED =1, SOCKET_FAIL = 2, CONNECTION_BROKEN=3;

}
