/* Stand-in for the calls part of Epic411's web service (see Epic411Server). */
package com.ralrinia.epic411.server;

class Calls {
	static void register() {
	}
}
