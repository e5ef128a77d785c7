/* Stand-in for the profiles part of Epic411's web service (see Epic411Server). */
package com.ralrinia.epic411.server;

class Profiles {
	static void register() {
	}
}
