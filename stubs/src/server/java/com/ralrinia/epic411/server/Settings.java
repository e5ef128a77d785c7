/* Stand-in for the settings part of Epic411's web service (see Epic411Server). */
package com.ralrinia.epic411.server;

class Settings {
	static void register() {
	}
}
