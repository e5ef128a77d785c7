/* Stand-in for the walls part of Epic411's web service (see Epic411Server). */
package com.ralrinia.epic411.server;

class Walls {
	static void register() {
	}
}
