/* Stand-in for the messages part of Epic411's web service (see Epic411Server). */
package com.ralrinia.epic411.server;

class Messages {
	static void register() {
	}
}
