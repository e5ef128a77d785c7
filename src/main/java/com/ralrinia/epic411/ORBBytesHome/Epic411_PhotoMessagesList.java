/*
 * Declares an empty class with no fields or methods.
 */
package com.ralrinia.epic411.ORBBytesHome;

public class Epic411_PhotoMessagesList{
}
