/* Stand-in for the stores part of Epic411's web service (see Epic411Server). */
package com.ralrinia.epic411.server;

class Stores {
	static void register() {
	}
}
