/*
 * Empty class with no members or behavior.
 */
package com.welnomex.mail;

public class CynMailListener {
}
