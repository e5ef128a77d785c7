/*
 * Declares an empty public class with no fields or methods.
 */
package com.ralrinia.epic411.ORBBytesHome;

public class Epic411_VideoMessagesList {
}
