/*
 * Empty public class in the global package, with no members.
 */
package com.torriren.global;

public class GlobalCode {
}
