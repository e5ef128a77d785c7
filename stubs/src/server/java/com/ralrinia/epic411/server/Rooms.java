/* Stand-in for the rooms part of Epic411's web service (see Epic411Server). */
package com.ralrinia.epic411.server;

class Rooms {
	static void register() {
	}
}
