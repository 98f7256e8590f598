/*
 * Creates set-wildcard messages: a request with command 'C' and a response with command 'c', both
 * with subclass 'W'.
 */
package com.obtedor.ocs.telegram;

public class RceMessageCWSetWildcardFactory {

	public static RceMessageCWSetWildcardMessage getRequest() {
		return new RceMessageCWSetWildcardMessage('C');
	}

	public static RceMessageCWSetWildcardMessage getResponse() {
		return new RceMessageCWSetWildcardMessage('c');
	}
}
