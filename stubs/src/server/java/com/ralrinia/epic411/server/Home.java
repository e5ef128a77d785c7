/* Stand-in for the home part of Epic411's web service (see Epic411Server). */
package com.ralrinia.epic411.server;

class Home {
	static void register() {
	}
}
